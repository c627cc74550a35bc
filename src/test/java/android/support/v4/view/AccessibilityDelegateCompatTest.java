/*
 * Robolectric tests that drive real framework views with a compat delegate attached. They check
 * that each view callback reaches the matching override in order, that node providers pass through
 * in both directions with null kept as null, and that overrides calling super reach the framework
 * defaults. The class sits in the compat package so it can read the package-private bridge field.
 * Recorder logs each callback into calls, so one list assertion checks both which overrides ran
 * and their order.
 */
package android.support.v4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityDelegateCompatTest {

    /** Records which override each framework callback reached; optionally calls super. */
    static class Recorder extends AccessibilityDelegateCompat {
        final List<String> calls = new ArrayList<>();
        /**
         * When false, each override returns a fixed answer instead: true for populate dispatch and
         * for actions, false for send requests, and the provider field for the provider.
         */
        final boolean callSuper;
        AccessibilityNodeProviderCompat provider;
        /**
         * The raw framework node info seen by the last initInfo call, kept so tests can check it
         * is the same object the view built.
         */
        Object info;

        Recorder(boolean callSuper) {
            this.callSuper = callSuper;
        }

        public void sendAccessibilityEvent(View host, int eventType) {
            calls.add("send " + eventType);
            if (callSuper) super.sendAccessibilityEvent(host, eventType);
        }

        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            calls.add("sendUnchecked");
            if (callSuper) super.sendAccessibilityEventUnchecked(host, event);
        }

        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            calls.add("dispatchPopulate");
            return callSuper ? super.dispatchPopulateAccessibilityEvent(host, event) : true;
        }

        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            calls.add("populate");
            if (callSuper) super.onPopulateAccessibilityEvent(host, event);
        }

        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            calls.add("initEvent");
            if (callSuper) super.onInitializeAccessibilityEvent(host, event);
        }

        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            calls.add("initInfo");
            // Stores the unwrapped object, which lets the test compare it by identity with what
            // the view returns.
            this.info = info.getInfo();
            if (callSuper) super.onInitializeAccessibilityNodeInfo(host, info);
        }

        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            calls.add("requestSend");
            return callSuper ? super.onRequestSendAccessibilityEvent(host, child, event) : false;
        }

        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
            calls.add("provider");
            return callSuper ? super.getAccessibilityNodeProvider(host) : provider;
        }

        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            calls.add("action " + action);
            return callSuper ? super.performAccessibilityAction(host, action, args) : true;
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static AccessibilityEvent event() {
        return new AccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private static void attach(View view, AccessibilityDelegateCompat compat) {
        // Installs the instance's bridge as the view's framework delegate, so view callbacks
        // travel through the bridge to the Recorder override.
        view.setAccessibilityDelegate((View.AccessibilityDelegate) compat.bridge);
    }

    @Test
    public void eachViewEntryPointReachesItsOwnOverride() {
        FrameLayout parent = new FrameLayout(context());
        FrameLayout group = new FrameLayout(context());
        View child = new View(context());
        // group needs a parent because the framework's request-send path returns false without
        // one, before the delegate is asked.
        parent.addView(group);
        group.addView(child);
        Recorder rec = new Recorder(false);
        attach(group, rec);

        group.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        group.sendAccessibilityEventUnchecked(event());
        assertTrue(group.dispatchPopulateAccessibilityEvent(event()));
        group.onInitializeAccessibilityEvent(event());
        group.onPopulateAccessibilityEvent(event());
        // The false comes from the override, showing that the delegate's answer decides the
        // request.
        assertFalse(group.requestSendAccessibilityEvent(child, event()));
        assertTrue(group.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        // Building node info asks the delegate for a provider first and, finding none, for the
        // info, which gives the last two entries.
        AccessibilityNodeInfo info = group.createAccessibilityNodeInfo();

        // "send 1" and "action 16" record the values of TYPE_VIEW_CLICKED and ACTION_CLICK.
        assertEquals(Arrays.asList("send 1", "sendUnchecked", "dispatchPopulate", "initEvent",
                "populate", "requestSend", "action 16", "provider", "initInfo"), rec.calls);
        // Same object, not a copy: the compat wrapper carried the view's own node info to the
        // override.
        assertSame(info, rec.info);
    }

    @Test
    public void nodeProviderPassesThroughAndNullStaysNull() {
        View view = new View(context());
        Recorder rec = new Recorder(false);
        attach(view, rec);

        // rec.provider is still null, and the bridge returns null rather than unwrapping it.
        assertNull(view.getAccessibilityNodeProvider());
        AccessibilityNodeProvider provider = new AccessibilityNodeProvider() { };
        rec.provider = new AccessibilityNodeProviderCompat(provider);
        // The view gets the framework provider from inside the wrapper, not the wrapper itself.
        assertSame(provider, view.getAccessibilityNodeProvider());

        // The other direction: the framework default gives no provider, and none is wrapped.
        assertNull(new AccessibilityDelegateCompat().getAccessibilityNodeProvider(view));
    }

    @Test
    public void callingSuperReachesTheFrameworkDefaults() {
        TextView view = new TextView(context());
        view.setText("Platform 3");
        final boolean[] clicked = new boolean[1];
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        Recorder rec = new Recorder(true);
        attach(view, rec);

        // With callSuper true, the view's own text still reaches the node info through the default
        // delegate.
        AccessibilityNodeInfo info = view.createAccessibilityNodeInfo();
        assertEquals("Platform 3", info.getText().toString());

        AccessibilityEvent init = event();
        view.onInitializeAccessibilityEvent(init);
        // The default initialization stamps the view's class name on the event.
        assertEquals(TextView.class.getName(), init.getClassName().toString());

        // Default dispatch calls back into the populate override, which adds the text.
        AccessibilityEvent populated = event();
        view.dispatchPopulateAccessibilityEvent(populated);
        assertEquals("[Platform 3]", populated.getText().toString());

        // The default action handling performs the click, so the listener flag flips.
        assertTrue(view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        assertTrue(clicked[0]);

        FrameLayout group = new FrameLayout(context());
        // Called directly on the Recorder, not through a view, so it appears last; super gives the
        // framework default, true.
        assertTrue(rec.onRequestSendAccessibilityEvent(group, view, event()));
        // The default click also sends TYPE_VIEW_CLICKED, which comes back through the bridge.
        assertEquals(Arrays.asList("provider", "initInfo", "initEvent", "dispatchPopulate",
                "populate", "action 16", "send 1", "requestSend"), rec.calls);
    }
}
