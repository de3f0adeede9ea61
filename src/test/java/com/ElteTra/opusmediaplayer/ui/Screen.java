package com.ElteTra.opusmediaplayer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.opusmediaplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host's part: starts MainActivity as the launcher does, over a shared storage folder. */
final class Screen {

    /** The last started activity's lifecycle. */
    static ActivityController<MainActivity> controller;

    static MainActivity start(File storage, boolean allowStorage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // the storage scan runs as soon as it is asked for; its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        if (allowStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller.get();
    }

    /** Runs what the main thread has due, layout included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Each row the list shows: "name | date | size". */
    static List<String> rows(RecyclerView list) {
        settle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.title) + " | " + text(row, R.id.date) + " | " + text(row, R.id.size));
        }
        return rows;
    }

    /** The drawable resource that an image shows. */
    static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Copies the test's audio file of that name (two.opus: 2 s, five.opus: 5 s) to file. */
    static File opus(String audio, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream in = Screen.class.getResourceAsStream("/audio/" + audio)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }
}
