// Stand-in for the support library's accessibility delegate bridge for SDK 16+: adds the node
// provider and perform-action callbacks of View.AccessibilityDelegate to the
// AccessibilityDelegateCompatIcs bridge.
package android.support.v4.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * Subclasses Bridge so the two extra callbacks also reach the listener; the provider the listener
 * returns as Object is cast to AccessibilityNodeProvider, so another non-null type throws.
 */
public class AccessibilityDelegateCompatJellyBean {

    /** Adds getAccessibilityNodeProvider and performAccessibilityAction. */
    public interface AccessibilityDelegateBridgeJellyBean extends AccessibilityDelegateCompatIcs.AccessibilityDelegateBridge {
        Object getAccessibilityNodeProvider(View host);

        boolean performAccessibilityAction(View host, int action, Bundle args);
    }

    public static Object newAccessibilityDelegateBridge(final AccessibilityDelegateBridgeJellyBean listener) {
        return new AccessibilityDelegateCompatIcs.Bridge(listener) {
            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
                return (AccessibilityNodeProvider) listener.getAccessibilityNodeProvider(host);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                return listener.performAccessibilityAction(host, action, args);
            }
        };
    }

    public static Object getAccessibilityNodeProvider(Object delegate, View host) {
        return ((View.AccessibilityDelegate) delegate).getAccessibilityNodeProvider(host);
    }

    public static boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args) {
        return ((View.AccessibilityDelegate) delegate).performAccessibilityAction(host, action, args);
    }
}
