/*
 * Wraps the AccessibilityNodeInfo that a VirtualViewHelper fills; info is the wrapped node.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * An accessibility node being filled.
 */
public final class NodeInfo {
    public final AccessibilityNodeInfo info;

    public NodeInfo(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public final void addAction(NodeAction action) {
        this.info.addAction(action.action);
    }
}
