package com.jalvodor.web;

/**
 * Named Html character entities used by HtmlUtility: &quot; &amp; &lt; &gt; &nbsp;.
 */
public class HtmlEntity {

    private static final String[] NAMES = {"quot", "amp", "lt", "gt", "nbsp"};
    private static final char[] CHARS = {'"', '&', '<', '>', '\u00a0'};

    /**
     * Entity name of ch without '&' and ';', or null if ch needs none.
     */
    public static String name(char ch) {
        for (int i = 0; i < CHARS.length; ++i) {
            if (CHARS[i] == ch) {
                return NAMES[i];
            }
        }
        return null;
    }

    /**
     * Character code of an entity name, or -1 if the name is unknown.
     */
    public static int value(String name) {
        for (int i = 0; i < NAMES.length; ++i) {
            if (NAMES[i].equals(name)) {
                return CHARS[i];
            }
        }
        return -1;
    }
}
