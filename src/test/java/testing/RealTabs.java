/*
 * Each nested class is a shadow: Host, Spec, Group and Tabs declare no @Implementation, so the
 * real TabHost, TabSpec, ActivityGroup and TabActivity code runs, while Group and Tabs still
 * extend ShadowActivity. Only Manager overrides methods: it keeps its own map from tab id to
 * started activity, plus the activity shown last, and getCurrentActivity and getActivity read them
 * back. A test must list all of these classes in its @Config shadows, because any one left out
 * keeps Robolectric's default shadow.
 */
package testing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own TabActivity hands out a detached TabHost that lists tabs but shows none and
 * starts no tab activity. These shadows, named in a test's @Config(shadows = ...), replace it and
 * add nothing, so the framework's real tab host runs with the layout's tabs and indicators. The
 * framework's LocalActivityManager cannot start an activity in Robolectric's process; Manager
 * starts a tab's activity as Robolectric starts any, with the tab host's activity as its parent,
 * and hands back its window, whose decor view the tab host shows as the tab's content.
 */
public final class RealTabs {
    /**
     * A holder only, never instantiated.
     */
    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        /**
         * The real LocalActivityManager, read for its mParent field.
         */
        @RealObject
        private LocalActivityManager real;
        /**
         * Keyed by tab id, with one activity per id for the manager's life.
         */
        private final Map<String, Activity> started = new HashMap<>();
        /**
         * The activity that startActivity handed out last; null before the first tab opens.
         */
        private Activity current;

        /**
         * The tab's activity, started once with the tab host's activity as its parent and its
         * window inside the host's; it is resumed but not made visible, as its window's decor view
         * goes into the tab content.
         */
        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // Returning to a tab reuses its activity and ignores the new intent.
            current = started.get(id);
            if (current == null) {
                // The activity the manager was built for, which hosts the tabs.
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                // Loaded through the parent's class loader so the class comes from the same loader
                // as the app's activities; asSubclass throws if the component is not an Activity.
                Class<? extends Activity> type = ReflectionHelpers.loadClass(parent.getClassLoader(), intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
                current = controller.get();
                // The parent is set on both the shadow and the real fields, so code that reads
                // either finds the tab host's activity and the tab id.
                Shadows.shadowOf(current).setParent(parent);
                ReflectionHelpers.setField(Activity.class, current, "mParent", parent);
                ReflectionHelpers.setField(Activity.class, current, "mEmbeddedID", id);
                // Set before create so the child's window content is nested in the host's window.
                current.getWindow().setContainer(parent.getWindow());
                // visible() is left out because the tab host shows the decor view itself.
                controller.create().start().postCreate(null).resume();
                started.put(id, current);
            }
            return current.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Null for ids that were never started.
            return started.get(id);
        }
    }
}
