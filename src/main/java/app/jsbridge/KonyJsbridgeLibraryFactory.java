/*
 * Gives the host a new KonyJsbridgeLibrary on each call, so every instance starts with no grid.
 */
package app.jsbridge;

import com.solvavo.libintf.Library;

public class KonyJsbridgeLibraryFactory {

    public static Library createLibrary() {
        return new KonyJsbridgeLibrary();
    }
}
