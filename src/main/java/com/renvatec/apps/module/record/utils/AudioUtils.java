package com.renvatec.apps.module.record.utils;

import java.util.Locale;

public class AudioUtils {

    /**
     * A length in milliseconds as minutes and seconds, e.g. 65000 gives "01:05". Negative lengths
     * count as 0.
     */
    public static String getRecordingString(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
