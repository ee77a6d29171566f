/*
 * Reacts to the outcome of an asynchronous font load by routing on kind. Kind 0 treats the target
 * as a Chip and, on success, re-applies its text and forces layout and redraw. Any other kind
 * treats the target as a text drawable helper: it marks the helper's text width dirty and, if the
 * helper's delegate reference still returns an object, has that ChipContentDrawable recompute its
 * text size and invalidate itself. Each branch casts the target without checking, so the target's
 * type must match kind.
 */
package app.chip;

import android.graphics.Typeface;

import callback.CallbackBase;

import com.google.android.material.chip.Chip;

import textdrawable.TextDrawableDelegate;
import textdrawable.TextDrawableHelper;

/**
 * A callback handler for font loading.
 * Kind 0 updates a Chip; any other kind updates a text drawable helper.
 */
public final class ChipFontCallback extends CallbackBase {
    // Identifier to determine the type of callback.
    public final int kind;
    // The target object: a Chip for kind 0, otherwise a text drawable helper.
    public final Object target;

    /**
     * Constructs a ChipFontCallback with the specified kind and target.
     *
     * @param kind The type of callback, used to differentiate between different callback behaviors.
     * @param target The target object associated with this callback.
     */
    public ChipFontCallback(int kind, Object target) {
        // kind and target are fixed at construction, so every call on one instance takes the same
        // branch.
        super(0);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Handles the failure case when loading a font.
     *
     * @param error The error code indicating the type of failure.
     */
    @Override
    public final void onFontRetrievalFailed(int error) {
        // Kind 0 ignores failures and leaves the Chip's current text and typeface as they are.
        switch (this.kind) {
            case 0:
                // No action for a Chip.
                break;
            default:
                // Mark the helper's text as needing a new measurement.
                TextDrawableHelper helper = (TextDrawableHelper) this.target;
                // The dirty flag is set whether or not a delegate is still present.
                helper.textWidthDirty = true;

                // Retrieve the delegate held by the helper.
                TextDrawableDelegate delegate = helper.delegate.get();
                if (delegate != null) {
                    // If the delegate is available, update and redraw the drawable.
                    ChipContentDrawable drawable = (ChipContentDrawable) delegate;
                    // The size update runs before invalidateSelf, so the redraw follows the
                    // recomputed text size.
                    drawable.onTextSizeChange();
                    drawable.invalidateSelf();
                }
                break;
        }
    }

    /**
     * Handles the success case when loading a font.
     *
     * @param typeface The loaded Typeface instance.
     * @param isFallback For kinds other than 0, no update is made when this is true.
     */
    @Override
    public final void onFontRetrieved(Typeface typeface, boolean isFallback) {
        switch (this.kind) {
            case 0:
                // Update the Chip's text and layout when the font is loaded successfully.
                Chip chip = (Chip) this.target;
                // chipDrawable is the Chip's ChipContentDrawable, and its shouldDrawText flag decides
                // which text is applied.
                ChipContentDrawable chipDrawable = chip.chipDrawable;
                // Take the drawable's text if it draws text, else keep the Chip's own text.
                chip.setText(chipDrawable.shouldDrawText ? chipDrawable.text : chip.getText());
                // The new typeface can change the text width, so layout is requested before the
                // view is invalidated.
                chip.requestLayout();
                chip.invalidate();
                break;
            // A true isFallback leaves both the helper and the drawable untouched, so a fallback
            // typeface triggers no re-measurement here; kind 0 does not look at the flag at all.
            default:
                // Update the helper and refresh the drawable only when the flag is false.
                if (!isFallback) {
                    TextDrawableHelper helper = (TextDrawableHelper) this.target;
                    helper.textWidthDirty = true;

                    // Retrieve the delegate held by the helper.
                    TextDrawableDelegate delegate = helper.delegate.get();
                    if (delegate != null) {
                        // Update and redraw the drawable.
                        ChipContentDrawable drawable = (ChipContentDrawable) delegate;
                        drawable.onTextSizeChange();
                        drawable.invalidateSelf();
                    }
                }
                break;
        }
    }
}
