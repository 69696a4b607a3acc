/*
 * Null-safe tests on answer text. isMarkup tells an HTML or XML page from a data body by its first
 * non-blank character.
 */
package com.welvaren.xutils;

/** Checks on an answer's text. */
public final class ResponseText {

    private ResponseText() {
    }

    /** Empty: null or no characters. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Not empty. */
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Not data: markup such as an HTML error page from a proxy or portal. */
    public static boolean isMarkup(String text) {
        // trim() drops leading whitespace first, so "  <html>" counts as markup while "{...}" does
        // not.
        return isNotEmpty(text) && text.trim().startsWith("<");
    }
}
