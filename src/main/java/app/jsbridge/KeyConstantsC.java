/*
 * Supplies one constant int seed through a static method and keeps no state.
 */
package app.jsbridge;

/**
 * A key seed of the hidden strings.
 */
public class KeyConstantsC {

    public static int seed() {
        return 0;
    }
}
