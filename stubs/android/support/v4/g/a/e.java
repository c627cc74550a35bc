// Stand-in for the support library's AccessibilityNodeProvider compat wrapper: holds the framework
// AccessibilityNodeProvider; a() gives it back.
package android.support.v4.g.a;

public class e {
    private final Object provider;

    public e(Object provider) {
        this.provider = provider;
    }

    public Object a() {
        return provider;
    }
}
