/*
 * Formats a byte count as text for display.
 */
package com.nordeza.gkwrong.download.Utils;

import java.util.Locale;

public class Utils {

    /**
     * Bytes as text: 512 gives "512B", 1536 gives "1.50KB", 5 MiB gives "5.00MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Stops at TB, so 2 PiB prints "2048.00TB". Locale.US keeps the decimal separator a dot on
        // every device.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
