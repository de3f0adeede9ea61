package com.ElteTra.opusmediaplayer.ui;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Starts the app under Robolectric, its host, with shared storage at the folder that -Dstorage names and the
 * storage permission allowed, and prints what the Home screen shows. Not part of the plain test run:
 * mvn -q test -Dtest=Start -Dstorage=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Screen.start(new File(System.getProperty("storage")), true);
        for (String row : Screen.rows(activity.opus_recyclerview)) {
            System.out.println(row);
        }
        if (activity.graytext1.getVisibility() == View.VISIBLE) {
            System.out.println(activity.graytext1.getText());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null && alert.isShowing()) {
                System.out.println("Alert: " + org.robolectric.Shadows.shadowOf(alert).getTitle() + ": "
                        + org.robolectric.Shadows.shadowOf(alert).getMessage());
            }
        }
    }
}
