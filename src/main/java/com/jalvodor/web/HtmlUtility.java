package com.jalvodor.web;

import com.jalvodor.common.StringUtility;

import java.awt.Color;
import java.util.Locale;

/**
 * Html功能类
 */
public class HtmlUtility {

    /**
     * 按Html标准对字符串進行编码
     * @param src 源字符串
     * @return 编码后字符串
     */
    public static String htmlEncode(String src) {
        if (src == null || src.isEmpty()) {
            return src;
        }

        int size = src.length();
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; ++i) {
            char ch = src.charAt(i);
            String entity = HtmlEntity.name(ch);
            if (entity == null) {
                sb.append(ch);
            } else {
                sb.append('&');
                sb.append(entity);
                sb.append(';');
            }
        }

        return sb.toString();
    }

    /**
     * 对按Html标准编码过的字符串進行解码
     * @param src 源字符串
     * @return 解码后字符串
     */
    public static String htmlDecode(String src) {
        if (src == null || src.isEmpty()) {
            return src;
        }

        int pos = src.indexOf('&');
        if (-1 == pos) {
            return src;
        }

        int size = src.length();
        StringBuilder sb = new StringBuilder(size);
        int last = 0;
        while (pos != -1) {
            int p = pos + 1;
            int end = src.indexOf(';', p);
            if (end == -1) {
                break;
            }

            int next = src.indexOf('&', p);
            while ((next != -1) && (next < end)) {
                pos = next;
                p = pos + 1;
                next = src.indexOf('&', p);
            }

            if (p == end) {
                pos = next;
                continue;
            }

            int temp;
            if (src.charAt(p) == '#') {
                ++p;
                if (p == end) {
                    pos = next;
                    continue;
                }

                char ch = src.charAt(p);
                try {
                    if ((ch == 'X') || (ch == 'x')) {
                        ++p;
                        if (p == end) {
                            pos = next;
                            continue;
                        }

                        temp = Integer.parseInt(src.substring(p, end), 16);
                    } else {
                        temp = Integer.parseInt(src.substring(p, end), 10);
                    }
                } catch (Exception ignore) {
                    pos = next;
                    continue;
                }
            } else {
                temp = HtmlEntity.value(src.substring(p, end));
                if (-1 == temp) {
                    pos = next;
                    continue;
                }
            }

            if (pos > last) {
                sb.append(src.subSequence(last, pos));
            }

            if (Character.isValidCodePoint(temp)) {
                sb.appendCodePoint(temp);
            } else {
                sb.append((char)temp);
            }
            pos = next;
            last = end + 1;
        }

        if (0 != last) {
            if (last < size) {
                sb.append(src.substring(last));
            }
            src = sb.toString();
        }
        return src;
    }

    /**
     * 按Js标准对字符串進行编码
     * @param src 源字符串
     * @param singleQuote 是否对单引号進行转义
     * @param backSplash 是否对斜杠進行转义
     * @return 编码后字符串
     */
    public static String jsEncode(String src, boolean singleQuote, boolean backSplash) {
        if (src == null || src.isEmpty()) {
            return src;
        }

        int size = src.length();
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; ++i) {
            char ch = src.charAt(i);
            if (ch > 127) {
                sb.append(ch);
                continue;
            }
            if (ch < ' ') {
                switch (ch) {
                case '\b':
                    sb.append('\\');
                    sb.append('b');
                    break;

                case '\f':
                    sb.append('\\');
                    sb.append('f');
                    break;

                case '\n':
                    sb.append('\\');
                    sb.append('n');
                    break;

                case '\r':
                    sb.append('\\');
                    sb.append('r');
                    break;

                case '\t':
                    sb.append('\\');
                    sb.append('t');
                    break;

                default:
                    if (ch > 15) {
                        sb.append("\\u00");
                    } else {
                        sb.append("\\u000");
                    }

                    sb.append(Integer.toHexString(ch).toUpperCase(Locale.ENGLISH));
                    break;
                }
            } else {
                switch (ch) {
                case '"':
                    sb.append('\\');
                    sb.append('"');
                    break;

                case '\'':
                    if (singleQuote) {
                        sb.append('\\');
                    }
                    sb.append('\'');
                    break;

                case '/':
                    if (backSplash) {
                        sb.append('\\');
                    }
                    sb.append('/');
                    break;

                case '\\':
                    sb.append('\\');
                    sb.append('\\');
                    break;

                default:
                    sb.append(ch);
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * 对按Js标准编码过的字符串進行解码
     * @param src 源字符串
     * @return 解码后字符串
     */
    public static String jsDecode(String src) {
        if (src == null || src.isEmpty()) {
            return src;
        }

        int size = src.length();
        StringBuilder sb = new StringBuilder(size);
        StringBuffer su = new StringBuffer(4);
        int pos = 0;
        while (pos < size) {
            char ch = src.charAt(pos++);
            if (ch != '\\') {
                sb.append(ch);
                continue;
            }

            if (pos == size) {
                sb.append('\\');
                break;
            }

            ch = src.charAt(pos++);
            switch (ch) {
            case 'b':
                sb.append('\b');
                break;

            case 'f':
                sb.append('\f');
                break;

            case 'n':
                sb.append('\n');
                break;

            case 'r':
                sb.append('\r');
                break;

            case 't':
                sb.append('\t');
                break;

            case 'u':
                char cu;
                if (pos + 4 <= size) {
                    for (int i = 0; i < 4; ++i) {
                        cu = src.charAt(pos + i);
                        if (((cu >= '0') && (cu <= '9')) || ((cu >= 'a') && (cu <= 'z')) || ((cu >= 'A') && (cu <= 'Z'))) {
                            su.append(cu);
                        }
                        else {
                            break;
                        }
                    }
                }

                boolean success = false;
                int v = 0;
                if (su.length() == 4) {
                    try {
                        v = Integer.parseInt(src.substring(pos, pos + 4), 16);
                        success = true;
                    }
                    catch (Exception ignore) {
                    }
                }

                su.setLength(0);
                if (success) {
                    sb.append((char)v);
                    pos += 4;
                }
                else {
                    sb.append('\\');
                    sb.append('u');
                }
                break;

            default:
                sb.append(ch);
                break;
            }
        }

        return sb.toString();
    }

    /**
     * 按Js/Html标准对字符串進行编码
     * @param src 源字符串
     * @param singleQuote 是否对单引号進行转义
     * @param backSplash 是否对斜杠進行转义
     * @return 编码后字符串
     */
    public static String htmlJsEncode(String src, boolean singleQuote, boolean backSplash)
    {
        return htmlEncode(jsEncode(src, singleQuote, backSplash));
    }

    /**
     * 对按Js/Html标准编码过的字符串進行解码
     * @param src 源字符串
     * @return 解码后字符串
     */
    public static String htmlJsDecode(String src)
    {
        return jsDecode(htmlDecode(src));
    }

    /**
     * 取得编码后颜色
     * @param rgb 颜色值
     * @return 编码后颜色
     */
    public static String colorEncode(int rgb) {
        if ((rgb >= 0) && (rgb <= 0xffffff)) {
            String v = Integer.toHexString(rgb);
            int length = 6 - v.length();
            return (0 == length) ? "#" + v :
                ("#" + StringUtility.duplicate('0', length) + v);
        } else {
            return "";
        }
    }

    /**
     * 取得编码后颜色
     * @param color 源对象
     * @return 编码后颜色
     */
    public static String colorEncode(Color color) {
        return colorEncode(color.getRGB() & 0xffffff);
    }

    /**
     * 取得解码后颜色
     * @param color 编码后颜色
     * @return 解码后颜色
     */
    public static Color colorDecode(String color) {
        if (color != null) {
            color = color.trim();
            if (!color.isEmpty() && (color.charAt(0) == '#')) {
                StringBuilder sb = new StringBuilder(6);
                int length = color.length();
                if (length == 7) {
                    sb.append(color.substring(1));
                } else if (length == 4) {
                    sb.append(color.charAt(1));
                    sb.append(color.charAt(1));
                    sb.append(color.charAt(2));
                    sb.append(color.charAt(2));
                    sb.append(color.charAt(3));
                    sb.append(color.charAt(3));
                }

                if (sb.length() >= 0) {
                    try {
                        return new Color(Integer.parseInt(sb.toString(), 16));
                    } catch (Exception ingnore) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * 转换为单行Html
     * @param src 源字符串
     * @return 转换后字符串
     */
    public static String toSingleHtml(String src) {
        if (src == null || src.isEmpty()) {
            return src;
        }

        int size = src.length();
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; ++i) {
            char ch = src.charAt(i);
            if (ch == ' ') {
                sb.append("&nbsp;");
            } else {
                String entity = HtmlEntity.name(ch);
                if (entity == null) {
                    sb.append(ch);
                } else {
                    sb.append('&');
                    sb.append(entity);
                    sb.append(';');
                }
            }
        }

        return sb.toString();
    }

    /**
     * 转换为多行Html
     * @param src 源字符串
     * @return 转换后字符串
     */
    public static String toMultiplyHtml(String src) {
        if (src == null || src.isEmpty()) {
            return src;
        }

        int size = src.length();
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; ++i) {
            char ch = src.charAt(i);
            if (ch == ' ') {
                sb.append("&nbsp;");
            } else if (ch == '\n') {
                sb.append("<br/>");
            } else if (ch == '\r') {
                if ((i + 1 < size) && (src.charAt(i + 1) == '\n')) {
                    ++i;
                }

                sb.append("<br/>");
            } else {
                String entity = HtmlEntity.name(ch);
                if (entity == null) {
                    sb.append(ch);
                } else {
                    sb.append('&');
                    sb.append(entity);
                    sb.append(';');
                }
            }
        }

        return sb.toString();
    }
}
