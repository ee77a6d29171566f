/*
 * An accessibility delegate that shows a view's parts to accessibility services as virtual views.
 * Its node provider gives the host node with one child per id from getVisibleVirtualViews, and
 * for each id a node that onPopulateNodeForVirtualView fills.
 */
package touch;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import accessibility.NodeInfo;

import java.util.ArrayList;

/**
 * Exposes virtual views of a host view.
 */
public abstract class VirtualViewHelper extends View.AccessibilityDelegate {
    public final View host;

    private final AccessibilityNodeProvider provider = new AccessibilityNodeProvider() {
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            if (virtualViewId == View.NO_ID) {
                AccessibilityNodeInfo node = new AccessibilityNodeInfo(host);
                host.onInitializeAccessibilityNodeInfo(node);
                ArrayList ids = new ArrayList();
                getVisibleVirtualViews(ids);
                for (Object id : ids) {
                    node.addChild(host, (Integer) id);
                }
                return node;
            }
            AccessibilityNodeInfo node = new AccessibilityNodeInfo(host, virtualViewId);
            node.setPackageName(host.getContext().getPackageName());
            node.setClassName(host.getClass().getName());
            node.setParent(host);
            onPopulateNodeForVirtualView(virtualViewId, new NodeInfo(node));
            return node;
        }
    };

    public VirtualViewHelper(View host) {
        this.host = host;
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        return this.provider;
    }

    // Adds the id of each virtual view that shows now.
    public abstract void getVisibleVirtualViews(ArrayList virtualViewIds);

    public abstract void onPopulateNodeForVirtualView(int virtualViewId, NodeInfo node);
}
