// Stand-in for the support library's accessibility delegate bridge for SDK 16+: adds the node
// provider and perform-action callbacks of View.AccessibilityDelegate to the c bridge.
package android.support.v4.g;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

public class d {

    /** Adds a(View) getAccessibilityNodeProvider and a(View, int, Bundle) performAccessibilityAction. */
    public interface a_2 extends c.a_2 {
        Object a(View host);

        boolean a(View host, int action, Bundle args);
    }

    public static Object a(final a_2 listener) {
        return new c.Bridge(listener) {
            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
                return (AccessibilityNodeProvider) listener.a(host);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                return listener.a(host, action, args);
            }
        };
    }

    public static Object a(Object delegate, View host) {
        return ((View.AccessibilityDelegate) delegate).getAccessibilityNodeProvider(host);
    }

    public static boolean a(Object delegate, View host, int action, Bundle args) {
        return ((View.AccessibilityDelegate) delegate).performAccessibilityAction(host, action, args);
    }
}
