/*
 * Declares a boolean query and a no-argument padding step for implementing widgets to supply;
 * neither has a default body.
 */
package jsbridge;

/**
 * A widget whose padding may be given as a percentage of its original values.
 */
public interface PaddingCapable {
    boolean isPaddingInPixels();

    void determinePadding();
}
