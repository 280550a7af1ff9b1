/*
 * Forces a hex string to an exact width with zeros: leftPad("1f", 4) gives "001f" and keeps the
 * rightmost characters, while rightPad("ab", 4) gives "ab00" and keeps the leftmost.
 */
package com.melvorix.modulesdk.encoding;

public final class ZeroPadding {
    private static String zeros(int n) {
        String zeroString = "";
        for (int i = 0; i < n; i++) {
            zeroString += "0";
        }
        return zeroString;
    }

    public static String leftPad(String hex, int desiredLength) {
        hex = zeros(desiredLength) + hex;
        return hex.substring(hex.length() - desiredLength);
    }

    public static String rightPad(String hex, int desiredLength) {
        hex += zeros(desiredLength);
        return hex.substring(0, desiredLength);
    }
}
