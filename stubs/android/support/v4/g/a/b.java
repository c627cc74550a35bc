// Stand-in for the support library's AccessibilityNodeInfo compat wrapper: holds the framework
// AccessibilityNodeInfo; a() gives it back.
package android.support.v4.g.a;

public class b {
    private final Object info;

    public b(Object info) {
        this.info = info;
    }

    public Object a() {
        return info;
    }
}
