package com.welvaren.xutils;

/** Checks on an answer's text. */
public final class e_2 {

    private e_2() {
    }

    /** Empty: null or no characters. */
    public static boolean a(String text) {
        return text == null || text.length() == 0;
    }

    /** Not empty. */
    public static boolean b(String text) {
        return !a(text);
    }

    /** Not data: markup such as an HTML error page from a proxy or portal. */
    public static boolean c(String text) {
        return b(text) && text.trim().startsWith("<");
    }
}
