/*
 * Describes a Chip to accessibility services as at most two virtual views: id 0 for the chip body
 * and id 1 for its close icon. getVisibleVirtualViews decides which ids exist. It always adds 0
 * and adds 1 only when the chip has a close icon and its drawable, close-icon visibility and
 * close-icon listener all allow it. onPopulateNodeForVirtualView then fills each node. Id 1 gets a
 * label, bounds, a click action and the chip's enabled state, and every other id gets an empty
 * description and fixed bounds.
 */
package app.chip;

import accessibility.NodeAction;
import accessibility.NodeInfo;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
import com.prinoto.app.R;

import java.util.ArrayList;

import touch.VirtualViewHelper;

/**
 * A helper class to provide accessibility support for Chip views.
 * It exposes the Chip and its close icon as virtual views.
 */
public final class ChipAccessibilityHelper extends VirtualViewHelper {

    // Reference to the Chip associated with this accessibility helper.
    public final Chip chip;

    /**
     * Constructs a ChipAccessibilityHelper with the specified Chip and view.
     *
     * @param chip The Chip for which accessibility support is provided.
     * @param view The view passed to the base helper.
     */
    public ChipAccessibilityHelper(Chip chip, Chip view) {
        // The two arguments are kept apart: view goes to the base helper, while chip is the one
        // both overrides read.
        super(view);
        this.chip = chip;
    }

    /**
     * Adds virtual view IDs that represent the accessibility nodes for this Chip.
     *
     * @param virtualViewIds A list to populate with virtual view IDs.
     */
    @Override
    public final void getVisibleVirtualViews(ArrayList virtualViewIds) {
        // Add the main Chip virtual view ID (0).
        virtualViewIds.add(0);

        Chip chipView = this.chip;
        // When hasCloseIcon() is false the list holds only id 0, whatever the drawable's state.
        if (chipView.hasCloseIcon()) {
            ChipContentDrawable chipDrawable = chipView.chipDrawable;
            // If the Chip drawable exists, shows its close icon, and the Chip has a listener, add the close icon ID (1).
            if (chipDrawable != null && chipDrawable.closeIconVisible && chipView.onCloseIconClickListener != null) {
                virtualViewIds.add(1);
            }
        }
    }

    /**
     * Provides accessibility information for the specified virtual view ID.
     *
     * @param virtualViewId The virtual view ID for which to provide information.
     * @param node The node to populate with information.
     */
    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfo node) {
        // Plain setters go to the wrapped AccessibilityNodeInfo, while the click action is added
        // through the NodeInfo wrapper itself.
        AccessibilityNodeInfo nodeInfo = node.info;

        // Check if the virtual view ID corresponds to the close icon.
        if (virtualViewId == 1) {
            Chip chipView = this.chip;

            // Retrieve the content description for the close icon.
            CharSequence closeIconContentDescription = chipView.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                // Set the close icon's content description if available.
                nodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                // Fallback to a general close description if specific content is missing.
                CharSequence text = chipView.getText();
                // This path runs only when no close-icon description is set. It formats a string
                // resource with the chip text, or with an empty string when that text is null or
                // empty, and the result is trimmed of leading and trailing whitespace before use.
                String closeDescription = chipView.getContext().getString(
                        R.string.chip_close_icon_content_description,
                        TextUtils.isEmpty(text) ? "" : text // Default to empty if no text is present.
                );
                nodeInfo.setContentDescription(closeDescription.trim());
            }

            // Set the bounds of the close icon within the parent.
            nodeInfo.setBoundsInParent(chipView.getCloseIconTouchBoundsInt());

            // Add the click action for the close icon.
            node.addAction(NodeAction.ACTION_CLICK);

            // Set the enabled state based on the Chip view's enabled state.
            nodeInfo.setEnabled(chipView.isEnabled());
            // Returning here keeps the close-icon node from being overwritten by the empty
            // description and bounds given to other ids.
            return;
        }

        // Any other virtual view gets an empty content description.
        nodeInfo.setContentDescription("");

        // Every id other than 1, including the chip body id 0, gets the same bounds, taken from
        // Chip.EMPTY_BOUNDS.
        nodeInfo.setBoundsInParent(Chip.EMPTY_BOUNDS);
    }
}
