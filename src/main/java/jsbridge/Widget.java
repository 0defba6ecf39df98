package jsbridge;

/**
 * Marks the native widgets that JavaScript drives.
 */
public interface Widget {
}
