package com.jalvodor.common;

/**
 * 字符串功能类
 */
public class StringUtility {

    /**
     * The character ch repeated count times: duplicate('0', 3) gives "000".
     */
    public static String duplicate(char ch, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; ++i) {
            sb.append(ch);
        }
        return sb.toString();
    }
}
