package com.cyvania.kernel;

/**
 * Text helpers.
 */
public class SaTextTools {
    /**
     * The text with its first character upper-cased.
     */
    public String getFirstUpper(String text) {
        if (text == null || text.length() == 0) return "";
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
