// Stand-in for the support library's accessibility delegate bridge (SDK 14+): builds a framework
// View.AccessibilityDelegate that forwards each callback to a listener, and calls the framework's
// default behaviour on a given delegate object.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a listener in a framework View.AccessibilityDelegate whose callbacks all forward to it,
 * with the node info reaching the listener typed as Object; the static methods cast an Object
 * delegate back to View.AccessibilityDelegate and run its own method, so a delegate of any other
 * type throws ClassCastException.
 */
public class AccessibilityDelegateCompatIcs {

    /**
     * Listener methods are named after the View.AccessibilityDelegate callback each receives.
     */
    public interface AccessibilityDelegateBridge {
        boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event);

        void onInitializeAccessibilityEvent(View host, AccessibilityEvent event);

        void onInitializeAccessibilityNodeInfo(View host, Object info);

        void onPopulateAccessibilityEvent(View host, AccessibilityEvent event);

        boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event);

        void sendAccessibilityEvent(View host, int eventType);

        void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event);
    }

    /** Framework delegate that hands every callback to the listener. */
    static class Bridge extends View.AccessibilityDelegate {
        final AccessibilityDelegateBridge bridge;

        Bridge(AccessibilityDelegateBridge listener) {
            this.bridge = listener;
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            return bridge.dispatchPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            bridge.onInitializeAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            bridge.onInitializeAccessibilityNodeInfo(host, (Object) info);
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            bridge.onPopulateAccessibilityEvent(host, event);
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            return bridge.onRequestSendAccessibilityEvent(host, child, event);
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            bridge.sendAccessibilityEvent(host, eventType);
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            bridge.sendAccessibilityEventUnchecked(host, event);
        }
    }

    public static Object newAccessibilityDelegateDefaultImpl() {
        return new View.AccessibilityDelegate();
    }

    public static Object newAccessibilityDelegateBridge(AccessibilityDelegateBridge listener) {
        return new Bridge(listener);
    }

    public static boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).dispatchPopulateAccessibilityEvent(host, event);
    }

    public static void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityEvent(host, event);
    }

    public static void onInitializeAccessibilityNodeInfo(Object delegate, View host, Object info) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityNodeInfo(host, (AccessibilityNodeInfo) info);
    }

    public static void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onPopulateAccessibilityEvent(host, event);
    }

    public static boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).onRequestSendAccessibilityEvent(host, child, event);
    }

    public static void sendAccessibilityEvent(Object delegate, View host, int eventType) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEvent(host, eventType);
    }

    public static void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEventUnchecked(host, event);
    }
}
