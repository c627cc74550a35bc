// Stand-in for the support library's AccessibilityNodeInfo compat wrapper: holds the framework
// AccessibilityNodeInfo; getInfo() gives it back.
package android.support.v4.view.accessibility;

/**
 * The support library class also exposes the node's properties and actions, while this stub only
 * keeps the object and returns it.
 */
public class AccessibilityNodeInfoCompat {
    private final Object info;

    public AccessibilityNodeInfoCompat(Object info) {
        this.info = info;
    }

    public Object getInfo() {
        return info;
    }
}
