/*
 * Shifts ASCII letters 13 places within their own case and leaves every other character unchanged,
 * so applying it twice returns the input. For example, 'a' becomes 'n' and 'N' becomes 'A'. Null
 * input throws.
 */
package com.dravovo.yunvd.utils;

public class Rot13Util {
    public static String rot13(String input) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= 'a' && c <= 'm') {
                c += 13;
            } else if (c >= 'n' && c <= 'z') {
                c -= 13;
            } else if (c >= 'A' && c <= 'M') {
                c += 13;
            } else if (c >= 'N' && c <= 'Z') {
                c -= 13;
            }
            output.append(c);
        }
        return output.toString();
    }
}
