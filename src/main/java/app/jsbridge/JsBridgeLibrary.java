/*
 * Forwards named actions to one shared Library built by a factory, and supplies a namespace string
 * decoded from constant seeds.
 */
package app.jsbridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class JsBridgeLibrary extends JSLibrary {

  /**
   * Static, so every instance shares the Library made by the first constructor call.
   */
  private static Library delegate = null;
  // Decoded at runtime from an empty seed and two XOR-masked keys
  public static final String namespace = StringDecoder.decode(
      "",
      (char)(KeyConstantsA.seed() ^ 0xcfc29d9f),
      (char)(KeyConstantsB.seed() ^ 0x15966c63)
  );

  public JsBridgeLibrary() {
        // Later instances reuse the existing delegate instead of building another.
        if (delegate != null) return;
        delegate = KonyJsbridgeLibraryFactory.createLibrary();
    }

    public String getNameSpace() {
        // Decodes the name again on each call, using separate key sources from the field.
        return StringDecoder.decode(
            "", 
            (char)(KeyConstantsC.seed() ^ 0xed8ceed0), 
            (char)(KeyConstantsD.seed() ^ 0x3d043adb)
        );
    }

    public final Object[] execute(String actionName, Object[] params) {
        // The action name is interned before being passed on.
        actionName = actionName.intern();
        return delegate.execute(actionName, params);
    }
    
}
