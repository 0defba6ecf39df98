/*
 * Exposes one static call that takes a string and two chars and returns the same string reference.
 */
package app.jsbridge;

/**
 * Holds the strings that the code hides. It decodes nothing: each string is handed back as it
 * is stored, and the keys are not used.
 */
public class StringDecoder {

    public static String decode(final String encoded, final char key1, final char key2) {
        return encoded;
    }
}
