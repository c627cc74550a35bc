package android.support.v4.g;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Compat wrapper that routes accessibility callbacks through one of three implementations chosen
 * by SDK level. Subclasses override the public methods below.
 */
public class b_2 {
    private static b b;
    private static final Object c_3;
    final Object a;

    /**
     * Every method takes the object returned by a() or a(b_2) as its first argument.
     * Implementations must accept null, since d returns null for both.
     */
    interface b {
        Object a();

        Object a(b_2 delegate);

        void a(Object state, View virtualView, int event);

        void a(Object delegator, View host, android.support.v4.g.a.b info);

        boolean a(Object delegator, View host, int action, Bundle args);

        boolean a(Object state, View virtualView, AccessibilityEvent event);

        boolean a(Object state, ViewGroup viewGroup, View virtualView, AccessibilityEvent event);

        void b(Object state, View virtualView, AccessibilityEvent event);

        void c(Object state, View virtualView, AccessibilityEvent event);

        void d(Object state, View virtualView, AccessibilityEvent event);

        android.support.v4.g.a.e a(Object state, View virtualView);
    }

    /**
     * Used on SDK 14 and 15. It forwards every call to c, unwrapping the info wrapper with
     * info.a() first.
     */
    static class a_2 extends d {
        a_2() {
        }

        public Object a() {
            return android.support.v4.g.c.a();
        }

        /**
         * The method letters do not line up with the listener's: bridge b goes to listener d,
         * bridge d goes to listener a(View, AccessibilityEvent), and bridge a(View,
         * AccessibilityEvent) goes to listener b. Keep this mapping when adding callbacks.
         */
        public Object a(final b_2 listener) {
            return android.support.v4.g.c.a(new android.support.v4.g.c.a_2() {
                public boolean a(View host, AccessibilityEvent event) {
                    return listener.b(host, event);
                }

                public void b(View host, AccessibilityEvent event) {
                    listener.d(host, event);
                }

                public void a(View host, Object info) {
                    listener.a(host, new android.support.v4.g.a.b(info));
                }

                public void c(View host, AccessibilityEvent event) {
                    listener.c(host, event);
                }

                public boolean a(ViewGroup host, View child, AccessibilityEvent event) {
                    return listener.a(host, child, event);
                }

                public void a(View host, int eventType) {
                    listener.a(host, eventType);
                }

                public void d(View host, AccessibilityEvent event) {
                    listener.a(host, event);
                }
            });
        }

        public boolean a(Object delegate, View host, AccessibilityEvent event) {
            return android.support.v4.g.c.a(delegate, host, event);
        }

        public void b(Object delegate, View host, AccessibilityEvent event) {
            android.support.v4.g.c.b(delegate, host, event);
        }

        public void a(Object delegate, View host, android.support.v4.g.a.b info) {
            android.support.v4.g.c.a(delegate, host, info.a());
        }

        public void c(Object delegate, View host, AccessibilityEvent event) {
            android.support.v4.g.c.c(delegate, host, event);
        }

        public boolean a(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return android.support.v4.g.c.a(delegate, host, child, event);
        }

        public void a(Object delegate, View host, int eventType) {
            android.support.v4.g.c.a(delegate, host, eventType);
        }

        public void d(Object delegate, View host, AccessibilityEvent event) {
            android.support.v4.g.c.d(delegate, host, event);
        }
    }

    /**
     * Used on SDK 16 and up. It adds the provider and perform-action callbacks on top of a_2.
     */
    static class c extends a_2 {
        c() {
        }

        public Object a(final b_2 listener) {
            return android.support.v4.g.d.a(new android.support.v4.g.d.a_2() {
                public boolean a(View host, AccessibilityEvent event) {
                    return listener.b(host, event);
                }

                public void b(View host, AccessibilityEvent event) {
                    listener.d(host, event);
                }

                public void a(View host, Object info) {
                    listener.a(host, new android.support.v4.g.a.b(info));
                }

                public void c(View host, AccessibilityEvent event) {
                    listener.c(host, event);
                }

                public boolean a(ViewGroup host, View child, AccessibilityEvent event) {
                    return listener.a(host, child, event);
                }

                public void a(View host, int eventType) {
                    listener.a(host, eventType);
                }

                public void d(View host, AccessibilityEvent event) {
                    listener.a(host, event);
                }

                public Object a(View host) {
                    android.support.v4.g.a.e provider = listener.a(host);
                    // A null provider is passed on as null instead of calling a() on it.
                    return provider != null ? provider.a() : null;
                }

                public boolean a(View host, int action, Bundle args) {
                    return listener.a(host, action, args);
                }
            });
        }

        public android.support.v4.g.a.e a(Object delegate, View host) {
            Object provider = android.support.v4.g.d.a(delegate, host);
            // The same rule applies in the other direction: null is never wrapped.
            return provider != null ? new android.support.v4.g.a.e(provider) : null;
        }

        public boolean a(Object delegate, View host, int action, Bundle args) {
            return android.support.v4.g.d.a(delegate, host, action, args);
        }
    }

    /**
     * Fallback below SDK 14. Every method does nothing and returns null or false, except the
     * ViewGroup request method, which returns true.
     */
    static class d implements b {
        d() {
        }

        public Object a() {
            return null;
        }

        public boolean a(Object delegate, View host, AccessibilityEvent event) {
            return false;
        }

        public void b(Object delegate, View host, AccessibilityEvent event) {
        }

        public void a(Object delegate, View host, android.support.v4.g.a.b info) {
        }

        public void c(Object delegate, View host, AccessibilityEvent event) {
        }

        public boolean a(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return true;
        }

        public void a(Object delegate, View host, int eventType) {
        }

        public void d(Object delegate, View host, AccessibilityEvent event) {
        }

        public Object a(b_2 listener) {
            return null;
        }

        public android.support.v4.g.a.e a(Object delegate, View host) {
            return null;
        }

        public boolean a(Object delegate, View host, int action, Bundle args) {
            return false;
        }
    }

    static {
        // b must be assigned before c_3 below, which is built from it. Checks run from the highest
        // level down, so newer devices get the implementation with the most callbacks.
        if (Build.VERSION.SDK_INT >= 16) {
            b = new c();
        } else if (Build.VERSION.SDK_INT >= 14) {
            b = new a_2();
        } else {
            b = new d();
        }
        // One shared object for all instances; it is null under d.
        c_3 = b.a();
    }

    Object a() {
        return this.a;
    }

    public b_2() {
        // Each instance gets its own bridge that calls back into its public methods; it is null
        // under d.
        this.a = b.a(this);
    }

    /**
     * The public methods pass the shared c_3 rather than this instance's a. A subclass that calls
     * super therefore reaches the shared object, not its own bridge.
     */
    public void a(View host, int eventType) {
        b.a(c_3, host, eventType);
    }

    public void a(View host, AccessibilityEvent event) {
        b.d(c_3, host, event);
    }

    public boolean b(View host, AccessibilityEvent event) {
        return b.a(c_3, host, event);
    }

    public void c(View host, AccessibilityEvent event) {
        b.c(c_3, host, event);
    }

    public void d(View host, AccessibilityEvent event) {
        b.b(c_3, host, event);
    }

    public void a(View host, android.support.v4.g.a.b info) {
        b.a(c_3, host, info);
    }

    public boolean a(ViewGroup host, View child, AccessibilityEvent event) {
        return b.a(c_3, host, child, event);
    }

    public android.support.v4.g.a.e a(View host) {
        return b.a(c_3, host);
    }

    public boolean a(View host, int action, Bundle args) {
        return b.a(c_3, host, action, args);
    }
}
