/*
 * Implemented by a drawable whose text a TextDrawableHelper measures.
 */
package textdrawable;

/**
 * Told when the measured text size may have changed.
 */
public interface TextDrawableDelegate {
    void onTextSizeChange();
}
