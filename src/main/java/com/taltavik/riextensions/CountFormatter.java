/*
 * Turns a raw count into a millions figure for display, dropping trailing zeros.
 */
package com.taltavik.riextensions;

public abstract class CountFormatter {
    // Divides by one million, formats with grouping separators and trims trailing zeros.
    public static String formatCount(long x) {
        double xInMillions = ((double) x) / 1000000.0d;
        String fString = "" + xInMillions;
        if (xInMillions % 1.0d == 0.0d) {
            fString = " " + ((int) xInMillions);
            try { fString = "" + String.format("%,d", new Object[]{Integer.valueOf((int) xInMillions)}); } catch (Exception e2) {}
        } else {
            try { fString = "" + String.format("%,f", new Object[]{Double.valueOf(xInMillions)}); } catch (Exception e3) { }
        }

        // Example in an English locale: 2500000 becomes 2.5, formatted as 2.500000, trimmed to
        // 2.5; 3000000 takes the integer branch and gives 3, and 1234000000 gives 1,234.
        if (xInMillions % 1.0d != 0.0d && fString.contains(".")) {
            String temp = fString;
            for (int i = temp.length() - 1; i > 0 && temp.charAt(i) == '0'; i--) {
                temp = fString.substring(0, i);
            }
            fString = temp;
        }
        return fString;
    }
}
