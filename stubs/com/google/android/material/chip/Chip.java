/*
 * Stand-in for Material Components' Chip view, which this build does not have: only the members
 * that app.chip calls, and the host's part. It creates its ChipContentDrawable and its
 * ChipAccessibilityHelper, and holds the ChipFontCallbacks that a font load of its text (kind 0)
 * or of its drawable's text reports to. It is not the library's code.
 */
package com.google.android.material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;

import app.chip.ChipAccessibilityHelper;
import app.chip.ChipContentDrawable;
import app.chip.ChipFontCallback;

/**
 * A chip with text and an optional close icon.
 */
public class Chip extends CheckBox {
    // Bounds given to virtual views that have none of their own.
    public static final Rect EMPTY_BOUNDS = new Rect();

    // The chip's drawable.
    public final ChipContentDrawable chipDrawable = new ChipContentDrawable();
    // The close icon's click listener.
    public View.OnClickListener onCloseIconClickListener;
    public CharSequence closeIconContentDescription;
    public final ChipFontCallback textFontCallback = new ChipFontCallback(0, this);
    public final ChipFontCallback drawableFontCallback = new ChipFontCallback(1, chipDrawable.textDrawableHelper);

    public Chip(Context context) {
        super(context);
        setAccessibilityDelegate(new ChipAccessibilityHelper(this, this));
    }

    // Whether the chip has a close icon.
    public boolean hasCloseIcon() {
        return chipDrawable.closeIconVisible;
    }

    // The close icon's bounds: a square at the chip's end.
    public Rect getCloseIconTouchBoundsInt() {
        return new Rect(getWidth() - getHeight(), 0, getWidth(), getHeight());
    }

    public CharSequence getCloseIconContentDescription() {
        return closeIconContentDescription;
    }
}
