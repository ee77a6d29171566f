/*
 * The content drawable of a Chip: its text, drawn when shouldDrawText is set, and whether its
 * close icon shows. Its TextDrawableHelper measures the text; onTextSizeChange takes the new
 * width.
 */
package app.chip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import textdrawable.TextDrawableDelegate;
import textdrawable.TextDrawableHelper;

/**
 * Draws a Chip's text and tracks its close icon.
 */
public final class ChipContentDrawable extends Drawable implements TextDrawableDelegate {
    public final TextDrawableHelper textDrawableHelper = new TextDrawableHelper(this);
    public boolean closeIconVisible;
    public boolean shouldDrawText;
    public CharSequence text;
    // The text width that the last onTextSizeChange measured.
    public float textWidth;

    @Override
    public final void onTextSizeChange() {
        this.textWidth = this.textDrawableHelper.getTextWidth(this.text);
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.shouldDrawText && this.text != null) {
            canvas.drawText(this.text, 0, this.text.length(), getBounds().left, getBounds().bottom, this.textDrawableHelper.textPaint);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        this.textDrawableHelper.textPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.textDrawableHelper.textPaint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
