/*
 * Shows the player for one file: onCreate reads the path extra, records it in Recent, starts the
 * shared OpusPlayer on it and fills in the total time and seek bar range. After that, updatePlayer
 * reposts itself on the main handler every second to copy the position and playing state onto the
 * screen. The play button toggles between pause and play(path) between ticks.
 */
package com.ElteTra.opusmediaplayer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ElteTra.opusmediaplayer.R;
import com.ElteTra.opusmediaplayer.db.DatabaseAccess;
import com.ElteTra.opusmediaplayer.utils.util;

import top.oply.opuslib.OpusPlayer;

/**
 * Plays the file given as the "path" extra and records it in Recent.
 */
public class OpusPlayerActivity extends AppCompatActivity {

    OpusPlayer opusPlayer;
    String path;
    TextView title, start_duration, duration;
    SeekBar seekBar;
    ImageView img_play;
    Handler handler = new Handler();
    // Refreshes the screen every 1000 ms while the activity lives.
    final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updatePlayer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opus_player);
        path = getIntent().getStringExtra("path");
        title = findViewById(R.id.title);
        start_duration = findViewById(R.id.start_duration);
        duration = findViewById(R.id.duration);
        seekBar = findViewById(R.id.seekbar);
        img_play = findViewById(R.id.play);
        // Shows the part after the last slash: music/two.opus shows two.opus, and a path with no
        // slash shows whole because lastIndexOf gives -1.
        title.setText(path.substring(path.lastIndexOf("/") + 1));

        // Opened and closed around the one write, as the class doc of DatabaseAccess asks.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        databaseAccess.insertRecent(path);
        databaseAccess.close();

        opusPlayer = OpusPlayer.getInstance();
        opusPlayer.play(path);
        duration.setText(util.geTimeDisplay(opusPlayer.getDuration()));
        // The duration is in seconds, so the seek bar counts seconds too: a 5 s file gets max 5,
        // on the same scale as the position set in updatePlayer.
        seekBar.setMax((int) opusPlayer.getDuration());
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opusPlayer.isWorking()) {
                    opusPlayer.pause();
                } else {
                    // Any state that is not working, paused or finished, goes through play(path)
                    // with this screen's file.
                    opusPlayer.play(path);
                }
                updatePlayer();
            }
        });
        updatePlayer();
    }

    void updatePlayer() {
        int currentPosition = (int) opusPlayer.getPosition();
        start_duration.setText(util.geTimeDisplay(currentPosition));
        seekBar.setProgress(currentPosition);
        img_play.setImageResource(opusPlayer.isWorking() ? R.drawable.pause : R.drawable.play);
        // Removing first keeps a single pending tick; without it, each button tap would start
        // another once-a-second loop.
        handler.removeCallbacks(updater);
        handler.postDelayed(updater, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the loop so no tick runs after the views are gone.
        handler.removeCallbacks(updater);
        super.onDestroy();
    }
}
