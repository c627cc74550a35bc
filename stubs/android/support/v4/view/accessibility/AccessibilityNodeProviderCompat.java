// Stand-in for the support library's AccessibilityNodeProvider compat wrapper: holds the framework
// AccessibilityNodeProvider; getProvider() gives it back.
package android.support.v4.view.accessibility;

/**
 * The support library class also has a no-argument constructor and overridable provider callbacks,
 * while this stub only wraps a given object.
 */
public class AccessibilityNodeProviderCompat {
    private final Object provider;

    public AccessibilityNodeProviderCompat(Object provider) {
        this.provider = provider;
    }

    public Object getProvider() {
        return provider;
    }
}
