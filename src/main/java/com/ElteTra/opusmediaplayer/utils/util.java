package com.ElteTra.opusmediaplayer.utils;

import java.util.Locale;

public class util {

    /**
     * Shows a time in seconds, as OpusPlayer reports it, as minutes and seconds: 75 gives "01:15".
     */
    public static String geTimeDisplay(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
