/*
 * Robolectric tests of the three file lists: Home's storage scan with its date and size columns
 * and empty state, favourites toggled by the heart, Recent filled by the player screen, and each
 * row's inline play strip. The short Opus files that Screen copies play on the player's own
 * thread. Tests therefore poll until playback ends and then idle the main looper for the
 * one-second screen refresh. Rows are read as name, date and size text through Screen.rows, which
 * settles the main looper first.
 */
package com.ElteTra.opusmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.opusmediaplayer.R;
import com.ElteTra.opusmediaplayer.db.DatabaseAccess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import top.oply.opuslib.OpusPlayer;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Creates a file of exactly that many bytes without writing data, making parent folders as
     * needed, and sets its modification time to one fixed day so the date column is predictable.
     */
    private File sized(String name, long bytes) throws Exception {
        File file = new File(storage.getRoot(), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05").getTime());
        return file;
    }

    @Test
    public void homeListsEveryOpusFileWithDateAndSize() throws Exception {
        sized("a.opus", 1023);
        sized("music/deep/b.opus", 1024 * 1024);
        sized("c.opus", 1025 * 1024);
        sized("d.opus", 3_000_000);
        sized("e.opus.bak", 10);
        sized("F.OPUS", 10);
        sized("notes.txt", 10);
        MainActivity activity = Screen.start(storage.getRoot(), true);

        List<String> rows = Screen.rows(activity.opus_recyclerview);
        // Sorted so the check does not depend on the order in which the scan finds files.
        Collections.sort(rows);
        // Expected sizes: 1023 bytes rounds down to 0 KB, exactly 1024 KB still shows in KB, 1025
        // KB switches to 1 MB, and 3,000,000 / 1,048,576 gives 2.86 MB. Only names ending in
        // lower-case .opus count, nested folders included.
        assertEquals(Arrays.asList(
                "a.opus | 05-March-2024 | 0  KB",
                "b.opus | 05-March-2024 | 1024  KB",
                "c.opus | 05-March-2024 | 1  MB",
                "d.opus | 05-March-2024 | 2.86  MB"), rows);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(View.GONE, activity.graytext1.getVisibility());

        // a rescan leaves the shown list as it is until its result comes back to the main thread
        new File(storage.getRoot(), "a.opus").delete();
        // The adapter is saved before the tap; the scan runs at once but delivers through the main
        // looper, so it still holds 4 rows until Screen.rows settles and the list shows 3.
        RecyclerView.Adapter<?> shown = activity.opus_recyclerview.getAdapter();
        activity.home.performClick();
        assertEquals(4, shown.getItemCount());
        assertEquals(3, Screen.rows(activity.opus_recyclerview).size());
    }

    @Test
    public void emptyStorageShowsPlaceholdersAndNotFound() {
        MainActivity activity = Screen.start(storage.getRoot(), true);

        assertFalse(activity.progressDialog.isShowing());
        assertEquals(View.GONE, activity.opus_recyclerview.getVisibility());
        assertEquals(View.VISIBLE, activity.grayicon1.getVisibility());
        assertEquals(View.VISIBLE, activity.graytext1.getVisibility());
        // An empty scan also opens a Not Found alert while the grey placeholder texts show.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.VISIBLE, activity.graytext2.getVisibility());
        assertEquals(View.VISIBLE, activity.graytext3.getVisibility());

        // closed while a scan runs: its dialog goes with the screen, and the result shows nothing
        List<Runnable> scans = new ArrayList<>();
        // Scans now queue instead of running, so the activity can be destroyed with one still
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        activity.home.performClick();
        assertTrue(activity.progressDialog.isShowing());
        Screen.controller.pause().stop().destroy();
        assertFalse(activity.progressDialog.isShowing());
        // Running the held scan after destroy must open no new dialog: the latest alert stays the
        // dismissed progress dialog.
        scans.get(0).run();
        Screen.settle();
        assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void heartTogglesFavourite() throws Exception {
        File file = Screen.opus("two.opus", new File(storage.getRoot(), "two.opus"));
        MainActivity activity = Screen.start(storage.getRoot(), true);
        // favr1 is the empty heart and favr2 the filled one; the first Home row is the only file.
        ImageView heart = activity.opus_recyclerview.getChildAt(0).findViewById(R.id.fav);
        assertEquals(R.drawable.favr1, Screen.drawable(heart));

        heart.performClick();
        assertEquals(R.drawable.favr2, Screen.drawable(heart));
        // The heart's change is stored, so the Favourites tab lists the file with a filled heart.
        activity.favriouts.performClick();
        assertEquals(View.VISIBLE, activity.favrioutslayout.getVisibility());
        assertEquals(1, Screen.rows(activity.favriouts_recyclerview).size());
        View row = activity.favriouts_recyclerview.getChildAt(0);
        assertEquals(R.drawable.favr2, Screen.drawable(row.findViewById(R.id.fav)));
        row.findViewById(R.id.title).performClick();
        // A tap on a favourite's title opens the player screen with the file's path as its path
        // extra.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpusPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getPath(), player.getStringExtra("path"));

        // The Home row's heart is still in place after switching tabs; a second tap removes the
        // favourite, and the tab then shows its empty text.
        heart.performClick();
        assertEquals(R.drawable.favr1, Screen.drawable(heart));
        activity.favriouts.performClick();
        assertEquals(View.GONE, activity.favriouts_recyclerview.getVisibility());
        assertEquals(View.VISIBLE, activity.graytext3.getVisibility());
    }

    @Test
    public void playerScreenPlaysTheRowAndRecentListsItNewestFirst() throws Exception {
        Screen.opus("two.opus", new File(storage.getRoot(), "two.opus"));
        Screen.opus("five.opus", new File(storage.getRoot(), "five.opus"));
        MainActivity activity = Screen.start(storage.getRoot(), true);
        activity.recent.performClick();
        assertEquals(View.VISIBLE, activity.graytext2.getVisibility());

        // Opens row 0, row 1, then row 0 again; Recent must hold two rows, the last one opened
        // first and the other next, so reopening a file moves it instead of adding a copy.
        List<String> opened = Arrays.asList(open(activity, 0), open(activity, 1), open(activity, 0));
        activity.recent.performClick();

        List<String> recent = Screen.rows(activity.recent_recyclerview);
        assertEquals(2, recent.size());
        assertTrue(recent.get(0).startsWith(opened.get(2) + " |"));
        assertTrue(recent.get(1).startsWith(opened.get(1) + " |"));
        activity.recent_recyclerview.getChildAt(1).findViewById(R.id.title).performClick();
        // Recent rows send type a2 to the player, while Home rows send a1.
        assertEquals("a2", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    /** Taps Home row i, starts the player screen it asks for, checks what it shows; returns the name. */
    private String open(MainActivity activity, int i) throws Exception {
        activity.home.performClick();
        Screen.rows(activity.opus_recyclerview);
        activity.opus_recyclerview.getChildAt(i).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("a1", intent.getStringExtra("type"));
        // setup() runs onCreate, which records the path in Recent and starts playback.
        OpusPlayerActivity player = Robolectric.buildActivity(OpusPlayerActivity.class, intent).setup().get();
        String name = new File(intent.getStringExtra("path")).getName();
        assertEquals(name, player.title.getText().toString());
        // Totals come from geTimeDisplay on whole seconds: 2 s shows 00:02 and 5 s shows 00:05.
        String total = name.equals("two.opus") ? "00:02" : "00:05";
        assertEquals(total, player.duration.getText().toString());
        waitForEnd();
        // At the end, the last refresh shows the position equal to the total.
        assertEquals(total, player.start_duration.getText().toString());
        player.finish();
        return name;
    }

    private static void waitForEnd() throws InterruptedException {
        // Polls the player, which runs on its own thread, for up to 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && OpusPlayer.getInstance().isWorking(); i++) {
            Thread.sleep(50);
        }
        assertFalse(OpusPlayer.getInstance().isWorking());
        // One second of main-looper time lets a pending one-second refresh run and show the final
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void playButtonPlaysTheTappedRowAndEveryFifthTapShowsAnAd() throws Exception {
        Screen.opus("two.opus", new File(storage.getRoot(), "two.opus"));
        Screen.opus("five.opus", new File(storage.getRoot(), "five.opus"));
        // count is static, so it is set to 0 to make the fifth tap below the ad tap.
        MainActivity.count = 0;
        MainActivity activity = Screen.start(storage.getRoot(), true);
        RecyclerView list = activity.opus_recyclerview;
        Screen.rows(list);
        // row 0 is not the row bound last
        View row = list.getChildAt(0);
        String total = Screen.text(row, R.id.title).equals("two.opus") ? "00:02" : "00:05";
        View strip = row.findViewById(R.id.lay_for_player);
        View play = row.findViewById(R.id.play);

        // The first tap plays the row: the strip shows, the icon turns to pause and the total is
        // filled in.
        play.performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(R.drawable.pause, Screen.drawable(play));
        assertEquals(total, Screen.text(row, R.id.duration));
        waitForEnd();
        SeekBar seekBar = row.findViewById(R.id.seekbar);
        // The seek bar counts seconds: 00:05 gives the substring 05, so max is 5, and progress
        // reaches max at the end.
        assertEquals(Integer.parseInt(total.substring(3)), seekBar.getMax());
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        assertEquals(total, Screen.text(row, R.id.start_duration));

        // Taps two, three and four alternately hide and show the strip.
        play.performClick();
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(R.drawable.play, Screen.drawable(play));
        play.performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        play.performClick();
        assertEquals(View.GONE, strip.getVisibility());
        // the fifth tap shows an interstitial instead
        play.performClick();
        assertEquals(View.GONE, strip.getVisibility());
        // After the ad tap, the counter is back to 0.
        assertEquals(0, MainActivity.count);
    }

    @Test
    public void aPlayTapOnAnotherRowWhileOnePlaysStartsThatRowInEachList() throws Exception {
        File two = Screen.opus("two.opus", new File(storage.getRoot(), "two.opus"));
        File five = Screen.opus("five.opus", new File(storage.getRoot(), "five.opus"));
        MainActivity activity = Screen.start(storage.getRoot(), true);
        // Both files go straight into Favourites and Recent, so each of the three lists has two
        // rows.
        DatabaseAccess db = DatabaseAccess.getInstance(activity);
        db.open();
        for (File file : new File[]{two, five}) {
            db.insertFav(file.getPath());
            db.insertRecent(file.getPath());
        }
        db.close();
        MainActivity.count = 0;
        for (View tab : new View[]{activity.home, activity.recent, activity.favriouts}) {
            tab.performClick();
            // Settling lets the tab's list load before its rows are read.
            Screen.settle();
            RecyclerView list = tab == activity.home ? activity.opus_recyclerview
                    : tab == activity.recent ? activity.recent_recyclerview : activity.favriouts_recyclerview;
            Screen.rows(list);
            View first = list.getChildAt(0);
            View second = list.getChildAt(1);
            first.findViewById(R.id.play).performClick();
            // Tapping the second row while the first plays must move playback there and reset the
            // first row's strip and icon.
            second.findViewById(R.id.play).performClick();
            assertEquals(View.VISIBLE, second.findViewById(R.id.lay_for_player).getVisibility());
            assertEquals(R.drawable.pause, Screen.drawable(second.findViewById(R.id.play)));
            assertTrue(OpusPlayer.getInstance().isWorking());
            assertEquals(View.GONE, first.findViewById(R.id.lay_for_player).getVisibility());
            assertEquals(R.drawable.play, Screen.drawable(first.findViewById(R.id.play)));
            // A tap on the playing row stops it, leaving the player idle for the next tab.
            second.findViewById(R.id.play).performClick();
            assertFalse(OpusPlayer.getInstance().isWorking());
        }
    }
}
