/*
 * Measures a drawable's text with its own paint and keeps the width until textWidthDirty marks it
 * stale, for instance after a font load. The delegate is held weakly.
 */
package textdrawable;

import android.graphics.Paint;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

/**
 * Paint and cached text width of a text drawable.
 */
public final class TextDrawableHelper {
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final WeakReference<TextDrawableDelegate> delegate;
    public boolean textWidthDirty = true;
    private float textWidth;

    public TextDrawableHelper(TextDrawableDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    // The width of text in textPaint, measured again only when it is marked dirty.
    public float getTextWidth(CharSequence text) {
        if (this.textWidthDirty) {
            this.textWidth = text == null ? 0f : this.textPaint.measureText(text, 0, text.length());
            this.textWidthDirty = false;
        }
        return this.textWidth;
    }
}
