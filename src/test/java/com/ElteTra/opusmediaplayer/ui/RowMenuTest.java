/*
 * Robolectric tests of the Home row menu on one two-second file in a music subfolder: sharing,
 * renaming and deleting. choose opens the first row's menu, fires an item and returns the latest
 * alert dialog. press clicks a dialog button and settles the main looper so the result shows.
 */
package com.ElteTra.opusmediaplayer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ElteTra.opusmediaplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RowMenuTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private File file;
    private MainActivity activity;

    @Before
    public void startWithOneFile() throws Exception {
        file = Screen.opus("two.opus", new File(storage.getRoot(), "music/two.opus"));
        activity = Screen.start(storage.getRoot(), true);
    }

    /** Chooses that item from the first Home row's menu and returns the dialog it opens, if any. */
    private AlertDialog choose(int item) {
        // Settles first so the row exists before its menu button is tapped.
        Screen.rows(activity.opus_recyclerview);
        activity.opus_recyclerview.getChildAt(0).findViewById(R.id.menu_btn).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // For items that open no dialog, this is whatever alert came last, and the caller ignores
        // it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Screen.settle();
    }

    @Test
    public void shareOffersTheFileAsAudio() {
        choose(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // receiving apps read the file through this app's provider
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void renameKeepsOpusInTheFilesFolder() throws Exception {
        // a name that another file has is refused, and that file is kept
        File taken = new File(file.getParentFile(), "taken.opus");
        Files.write(taken.toPath(), new byte[]{7});
        // The dialog's view is the name field; the typed name gets .opus added to it.
        AlertDialog dialog = choose(R.id.rename);
        ((EditText) shadowOf(dialog).getView()).setText("taken");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(file.exists());
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(taken.toPath()));
        // Both files stay as they were, and a failure toast shows.
        assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
        taken.delete();
        // Refresh rebuilds the list once taken is removed.
        activity.Refresh();

        dialog = choose(R.id.rename);
        EditText title = (EditText) shadowOf(dialog).getView();
        // The field starts with the file name without its extension.
        assertEquals("two", title.getText().toString());

        title.setText(" new name ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(file.exists());
        // Spaces around the typed name are dropped, and the file stays in music/.
        assertTrue(new File(file.getParentFile(), "new name.opus").exists());
        assertTrue(Screen.rows(activity.opus_recyclerview).get(0).startsWith("new name.opus |"));
    }

    @Test
    public void deleteAsksThenDeletesAndTheListForgetsIt() {
        // Cancelling keeps the file.
        press(choose(R.id.delete), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());

        press(choose(R.id.delete), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals("Delete Done", ShadowToast.getTextOfLatestToast());
        // After a confirmed delete, the file is gone, a Delete Done toast shows and Home has no
        // rows.
        assertEquals(Collections.emptyList(), Screen.rows(activity.opus_recyclerview));
    }

    @Test
    public void deleteOfAFileAlreadyGoneShowsNoToast() {
        AlertDialog dialog = choose(R.id.delete);
        // The file vanishes while the dialog is open, so confirming then shows no toast at all.
        file.delete();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
