/*
 * Formats milliseconds as minutes and padded seconds, dropping leftover milliseconds, so 1999
 * gives "0:01" and an hour gives "60:00".
 */
package com.ixlerel.dev529041.app730842;

import java.util.Locale;

final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as minutes and seconds: 61000 gives "1:01".
     */
    static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
