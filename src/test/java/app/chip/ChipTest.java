/*
 * Builds a Chip with the text "Pi", laid out at 200 by 50, and checks the virtual views that its
 * accessibility node provider reports. It also checks how its two font callbacks react when a font
 * loads or fails to load.
 */
package app.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.google.android.material.chip.Chip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import textdrawable.TextDrawableHelper;

@RunWith(RobolectricTestRunner.class)
public class ChipTest {
    private Chip chip;

    @Before
    public void setUp() {
        chip = new Chip(RuntimeEnvironment.getApplication());
        chip.setText("Pi");
        chip.layout(0, 0, 200, 50);
    }

    @Test
    public void accessibilityShowsTheCloseIconOnlyWithAListener() {
        chip.chipDrawable.closeIconVisible = true;
        AccessibilityNodeProvider provider = chip.getAccessibilityNodeProvider();
        // With the icon visible but no click listener, only one child is expected.
        assertEquals(1, provider.createAccessibilityNodeInfo(View.NO_ID).getChildCount());

        chip.onCloseIconClickListener = view -> { };
        assertEquals(2, provider.createAccessibilityNodeInfo(View.NO_ID).getChildCount());

        // Virtual view 1 is the close icon; its node is filled through NodeInfo.
        AccessibilityNodeInfo close = provider.createAccessibilityNodeInfo(1);
        assertEquals("Remove Pi", close.getContentDescription());
        Rect bounds = new Rect();
        close.getBoundsInParent(bounds);
        // The expected bounds are the right 50 pixels of the 200-wide chip, at its full height.
        assertEquals(new Rect(150, 0, 200, 50), bounds);
        assertTrue(close.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK));
        assertTrue(close.isEnabled());

        chip.closeIconContentDescription = "Forget the Pi";
        assertEquals("Forget the Pi", provider.createAccessibilityNodeInfo(1).getContentDescription());

        AccessibilityNodeInfo body = provider.createAccessibilityNodeInfo(0);
        // Virtual view 0, the body, is expected to have no description and empty bounds.
        assertEquals("", body.getContentDescription());
        body.getBoundsInParent(bounds);
        assertTrue(bounds.isEmpty());
    }

    @Test
    public void aFontLoadReappliesTheChipsText() {
        chip.chipDrawable.shouldDrawText = true;
        chip.chipDrawable.text = "Raspberry Pi";
        // A loaded text font is expected to keep the text and request a new layout.
        chip.textFontCallback.onFontRetrieved(Typeface.MONOSPACE, false);
        assertEquals("Raspberry Pi", chip.getText().toString());
        assertTrue(chip.isLayoutRequested());
    }

    @Test
    public void aFontLoadRemeasuresTheDrawableTextUnlessItIsAFallback() {
        TextDrawableHelper helper = chip.chipDrawable.textDrawableHelper;
        chip.chipDrawable.text = "Pi";
        // textWidthDirty starts true, so this call measures "Pi" and clears the flag.
        chip.chipDrawable.onTextSizeChange();
        float shortWidth = chip.chipDrawable.textWidth;

        chip.chipDrawable.text = "Raspberry Pi";
        chip.drawableFontCallback.onFontRetrieved(Typeface.MONOSPACE, true);
        // A fallback font is expected to leave the width of "Pi" in place, even though the text
        // changed.
        assertEquals(shortWidth, chip.chipDrawable.textWidth, 0f);

        // getTextWidth measures only while the flag is dirty, so a real load must mark it dirty
        // before remeasuring; the flag is clear again afterwards.
        chip.drawableFontCallback.onFontRetrieved(Typeface.MONOSPACE, false);
        assertFalse(helper.textWidthDirty);
        assertTrue(chip.chipDrawable.textWidth > shortWidth);

        chip.chipDrawable.text = "Pi";
        chip.drawableFontCallback.onFontRetrievalFailed(1);
        // A failed load is expected to bring the width back to the first "Pi" measurement.
        assertEquals(shortWidth, chip.chipDrawable.textWidth, 0f);
    }
}
