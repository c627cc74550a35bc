// Stand-in for the support library's accessibility delegate bridge (SDK 14+): builds a framework
// View.AccessibilityDelegate that forwards each callback to a listener, and calls the framework's
// default behaviour on a given delegate object.
package android.support.v4.g;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class c {

    /**
     * Listener letters: a(View, AccessibilityEvent) dispatchPopulateAccessibilityEvent,
     * b onInitializeAccessibilityEvent, a(View, Object) onInitializeAccessibilityNodeInfo,
     * c onPopulateAccessibilityEvent, a(ViewGroup, View, AccessibilityEvent)
     * onRequestSendAccessibilityEvent, a(View, int) sendAccessibilityEvent,
     * d sendAccessibilityEventUnchecked.
     */
    public interface a_2 {
        boolean a(View host, AccessibilityEvent event);

        void b(View host, AccessibilityEvent event);

        void a(View host, Object info);

        void c(View host, AccessibilityEvent event);

        boolean a(ViewGroup host, View child, AccessibilityEvent event);

        void a(View host, int eventType);

        void d(View host, AccessibilityEvent event);
    }

    /** Framework delegate that hands every callback to the listener. */
    static class Bridge extends View.AccessibilityDelegate {
        final a_2 a;

        Bridge(a_2 listener) {
            this.a = listener;
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            return a.a(host, event);
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            a.b(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            a.a(host, (Object) info);
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            a.c(host, event);
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            return a.a(host, child, event);
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            a.a(host, eventType);
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            a.d(host, event);
        }
    }

    public static Object a() {
        return new View.AccessibilityDelegate();
    }

    public static Object a(a_2 listener) {
        return new Bridge(listener);
    }

    public static boolean a(Object delegate, View host, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).dispatchPopulateAccessibilityEvent(host, event);
    }

    public static void b(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityEvent(host, event);
    }

    public static void a(Object delegate, View host, Object info) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityNodeInfo(host, (AccessibilityNodeInfo) info);
    }

    public static void c(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onPopulateAccessibilityEvent(host, event);
    }

    public static boolean a(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).onRequestSendAccessibilityEvent(host, child, event);
    }

    public static void a(Object delegate, View host, int eventType) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEvent(host, eventType);
    }

    public static void d(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEventUnchecked(host, event);
    }
}
