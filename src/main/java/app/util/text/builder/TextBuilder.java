/*
 * Static helpers that start StringBuilders or join strings, plus a wrapper for debug logging. The
 * five one-argument builders all do the same thing. startWith and the three-argument join build
 * the same builder, while concat and the other joins return finished Strings.
 */
package app.util.text.builder;

import android.util.Log;

/**
 * Small string helpers. Most callers only build log texts.
 */
public final class TextBuilder {

    /**
     * Private, so no instances can be made.
     */
    private TextBuilder() {
    }

    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder wrap(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startWith(String first, Object middle, String last) {
        // middle is appended as String.valueOf(middle), so null becomes "null".
        return new StringBuilder(first).append(middle).append(last);
    }

    public static String concat(StringBuilder builder, String first, String second) {
        // Appends to the builder passed in and changes it, then returns its full text.
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, Object second) {
        // String concatenation turns a null second into "null".
        return first + second;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static StringBuilder join(String first, Object middle, String last) {
        return new StringBuilder(first).append(middle).append(last);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }
}
