/*
 * Connects framework accessibility callbacks to overridable methods along two paths. Inbound, a
 * view holds an instance's bridge, which IMPL builds in the constructor, and each callback on the
 * bridge calls the matching public method of that instance, so a subclass override runs. Outbound,
 * the public methods forward to IMPL together with the shared DEFAULT_DELEGATE, which supplies the
 * default behaviour. IMPL and DEFAULT_DELEGATE are static, set once in the static block in that
 * order, and shared by every instance; the per-instance bridge is the only instance state.
 */
package android.support.v4.view;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Compat wrapper that routes accessibility callbacks through one of three implementations chosen
 * by SDK level. Subclasses override the public methods below.
 */
public class AccessibilityDelegateCompat {
    /**
     * Chosen once by SDK level in the static block and never reassigned; every constructor and
     * public method goes through it, so the set of working callbacks is fixed for the process.
     */
    private static AccessibilityDelegateImpl IMPL;
    /**
     * Passed as the first argument of every outbound IMPL call made from the public methods.
     */
    private static final Object DEFAULT_DELEGATE;
    /**
     * The object a view is given as its accessibility delegate; it is package-visible, so
     * getBridge and code in this package, the test included, read it directly.
     */
    final Object bridge;

    /**
     * Every method takes the object returned by newAccessibilityDelegateDefaultImpl() or
     * newAccessibilityDelegateBridge(AccessibilityDelegateCompat) as its first argument.
     * Implementations must accept null, since AccessibilityDelegateStubImpl returns null for both.
     */
    interface AccessibilityDelegateImpl {
        Object newAccessibilityDelegateDefaultImpl();

        /**
         * Returns the inbound object for one instance; each callback it receives calls the
         * matching public method of delegate.
         */
        Object newAccessibilityDelegateBridge(AccessibilityDelegateCompat delegate);

        void sendAccessibilityEvent(Object state, View virtualView, int event);

        void onInitializeAccessibilityNodeInfo(Object delegator, View host, AccessibilityNodeInfoCompat info);

        boolean performAccessibilityAction(Object delegator, View host, int action, Bundle args);

        boolean dispatchPopulateAccessibilityEvent(Object state, View virtualView, AccessibilityEvent event);

        boolean onRequestSendAccessibilityEvent(Object state, ViewGroup viewGroup, View virtualView, AccessibilityEvent event);

        void onInitializeAccessibilityEvent(Object state, View virtualView, AccessibilityEvent event);

        void onPopulateAccessibilityEvent(Object state, View virtualView, AccessibilityEvent event);

        void sendAccessibilityEventUnchecked(Object state, View virtualView, AccessibilityEvent event);

        /**
         * Null means no provider; implementations that have no provider callback return null.
         */
        AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object state, View virtualView);
    }

    /**
     * Used on SDK 14 and 15. It forwards every call to AccessibilityDelegateCompatIcs, unwrapping
     * the info wrapper with info.getInfo() first.
     */
    static class AccessibilityDelegateIcsImpl extends AccessibilityDelegateStubImpl {
        AccessibilityDelegateIcsImpl() {
        }

        public Object newAccessibilityDelegateDefaultImpl() {
            return AccessibilityDelegateCompatIcs.newAccessibilityDelegateDefaultImpl();
        }

        public Object newAccessibilityDelegateBridge(final AccessibilityDelegateCompat listener) {
            // The anonymous bridge holds listener and only forwards: every framework callback
            // becomes a call to the listener's public method, and that method's result is returned
            // unchanged.
            return AccessibilityDelegateCompatIcs.newAccessibilityDelegateBridge(new AccessibilityDelegateCompatIcs.AccessibilityDelegateBridge() {
                public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    return listener.dispatchPopulateAccessibilityEvent(host, event);
                }

                public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                    listener.onInitializeAccessibilityEvent(host, event);
                }

                public void onInitializeAccessibilityNodeInfo(View host, Object info) {
                    // Wraps the raw node info so overrides see the compat type; the outbound path
                    // unwraps it again with getInfo(), so the framework receives the very object
                    // it passed in.
                    listener.onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
                }

                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    listener.onPopulateAccessibilityEvent(host, event);
                }

                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    return listener.onRequestSendAccessibilityEvent(host, child, event);
                }

                public void sendAccessibilityEvent(View host, int eventType) {
                    listener.sendAccessibilityEvent(host, eventType);
                }

                public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                    listener.sendAccessibilityEventUnchecked(host, event);
                }
            });
        }

        /**
         * getAccessibilityNodeProvider and performAccessibilityAction are not overridden in this
         * class, so on SDK 14 and 15 they fall through to the stub and give null and false, and
         * the bridge above has no callbacks for them.
         */
        public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return AccessibilityDelegateCompatIcs.dispatchPopulateAccessibilityEvent(delegate, host, event);
        }

        public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompatIcs.onInitializeAccessibilityEvent(delegate, host, event);
        }

        public void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {
            AccessibilityDelegateCompatIcs.onInitializeAccessibilityNodeInfo(delegate, host, info.getInfo());
        }

        public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompatIcs.onPopulateAccessibilityEvent(delegate, host, event);
        }

        public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return AccessibilityDelegateCompatIcs.onRequestSendAccessibilityEvent(delegate, host, child, event);
        }

        public void sendAccessibilityEvent(Object delegate, View host, int eventType) {
            AccessibilityDelegateCompatIcs.sendAccessibilityEvent(delegate, host, eventType);
        }

        public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompatIcs.sendAccessibilityEventUnchecked(delegate, host, event);
        }
    }

    /**
     * Used on SDK 16 and up. It adds the provider and perform-action callbacks on top of
     * AccessibilityDelegateIcsImpl.
     */
    static class AccessibilityDelegateJellyBeanImpl extends AccessibilityDelegateIcsImpl {
        AccessibilityDelegateJellyBeanImpl() {
        }

        /**
         * Only the bridge is replaced; newAccessibilityDelegateDefaultImpl and the seven outbound
         * event and info methods are inherited from AccessibilityDelegateIcsImpl, so
         * DEFAULT_DELEGATE is built the same way on every level from 14 up.
         */
        public Object newAccessibilityDelegateBridge(final AccessibilityDelegateCompat listener) {
            return AccessibilityDelegateCompatJellyBean.newAccessibilityDelegateBridge(new AccessibilityDelegateCompatJellyBean.AccessibilityDelegateBridgeJellyBean() {
                public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    return listener.dispatchPopulateAccessibilityEvent(host, event);
                }

                public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                    listener.onInitializeAccessibilityEvent(host, event);
                }

                public void onInitializeAccessibilityNodeInfo(View host, Object info) {
                    listener.onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
                }

                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    listener.onPopulateAccessibilityEvent(host, event);
                }

                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    return listener.onRequestSendAccessibilityEvent(host, child, event);
                }

                public void sendAccessibilityEvent(View host, int eventType) {
                    listener.sendAccessibilityEvent(host, eventType);
                }

                public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                    listener.sendAccessibilityEventUnchecked(host, event);
                }

                // Asks the listener's override for a provider and hands the framework the object
                // held inside the compat wrapper.
                public Object getAccessibilityNodeProvider(View host) {
                    AccessibilityNodeProviderCompat provider = listener.getAccessibilityNodeProvider(host);
                    // A null provider is passed on as null instead of calling getProvider() on it.
                    return provider != null ? provider.getProvider() : null;
                }

                // Lets an override of performAccessibilityAction handle or refuse an action; its
                // boolean goes back to the view as it is.
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    return listener.performAccessibilityAction(host, action, args);
                }
            });
        }

        /**
         * Reached from the public getAccessibilityNodeProvider with DEFAULT_DELEGATE, so it
         * reports what the default delegate gives for host.
         */
        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host) {
            Object provider = AccessibilityDelegateCompatJellyBean.getAccessibilityNodeProvider(delegate, host);
            // The same rule applies in the other direction: null is never wrapped.
            return provider != null ? new AccessibilityNodeProviderCompat(provider) : null;
        }

        public boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args) {
            return AccessibilityDelegateCompatJellyBean.performAccessibilityAction(delegate, host, action, args);
        }
    }

    /**
     * Fallback below SDK 14. Every method does nothing and returns null or false, except the
     * ViewGroup request method, which returns true.
     */
    static class AccessibilityDelegateStubImpl implements AccessibilityDelegateImpl {
        AccessibilityDelegateStubImpl() {
        }

        public Object newAccessibilityDelegateDefaultImpl() {
            return null;
        }

        public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return false;
        }

        public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        }

        public void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {
        }

        public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        }

        /**
         * True lets the child's request go on so the event is sent; the other methods' false and
         * null mean nothing was handled.
         */
        public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return true;
        }

        public void sendAccessibilityEvent(Object delegate, View host, int eventType) {
        }

        public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
        }

        public Object newAccessibilityDelegateBridge(AccessibilityDelegateCompat listener) {
            return null;
        }

        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(Object delegate, View host) {
            return null;
        }

        public boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args) {
            return false;
        }
    }

    static {
        // IMPL must be assigned before DEFAULT_DELEGATE below, which is built from it. Checks run
        // from the highest level down, so newer devices get the implementation with the most
        // callbacks.
        if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new AccessibilityDelegateJellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new AccessibilityDelegateIcsImpl();
        } else {
            // Below 14 the framework has no accessibility delegate to bridge to, so every call
            // becomes a no-op.
            IMPL = new AccessibilityDelegateStubImpl();
        }
        // One shared object for all instances; it is null under AccessibilityDelegateStubImpl.
        DEFAULT_DELEGATE = IMPL.newAccessibilityDelegateDefaultImpl();
    }

    /**
     * Returns the same object as the bridge field, null under the stub implementation.
     */
    Object getBridge() {
        return this.bridge;
    }

    /**
     * Each call creates a new bridge, so two instances never share one, even when they are of the
     * same subclass.
     */
    public AccessibilityDelegateCompat() {
        // Each instance gets its own bridge that calls back into its public methods; it is null
        // under AccessibilityDelegateStubImpl.
        this.bridge = IMPL.newAccessibilityDelegateBridge(this);
    }

    /**
     * The public methods pass the shared DEFAULT_DELEGATE rather than this instance's bridge. A
     * subclass that calls super therefore reaches the shared object, not its own bridge.
     */
    public void sendAccessibilityEvent(View host, int eventType) {
        IMPL.sendAccessibilityEvent(DEFAULT_DELEGATE, host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        IMPL.sendAccessibilityEventUnchecked(DEFAULT_DELEGATE, host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return IMPL.dispatchPopulateAccessibilityEvent(DEFAULT_DELEGATE, host, event);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.onPopulateAccessibilityEvent(DEFAULT_DELEGATE, host, event);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.onInitializeAccessibilityEvent(DEFAULT_DELEGATE, host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // info stays wrapped here; AccessibilityDelegateIcsImpl unwraps it before the framework
        // call, and the stub drops it.
        IMPL.onInitializeAccessibilityNodeInfo(DEFAULT_DELEGATE, host, info);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return IMPL.onRequestSendAccessibilityEvent(DEFAULT_DELEGATE, host, child, event);
    }

    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        // Only AccessibilityDelegateJellyBeanImpl asks the helper; below SDK 16 this returns null.
        return IMPL.getAccessibilityNodeProvider(DEFAULT_DELEGATE, host);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Likewise false below SDK 16, since only AccessibilityDelegateJellyBeanImpl forwards
        // actions.
        return IMPL.performAccessibilityAction(DEFAULT_DELEGATE, host, action, args);
    }
}
