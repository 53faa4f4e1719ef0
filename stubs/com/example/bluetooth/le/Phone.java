package com.example.bluetooth.le;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: the phone that the app runs on, played by Robolectric (the host), with an HM-10
 * module's stand-in in range. run() starts the manifest's launcher activity, then does the user's
 * steps from -Dtaps one at a time and prints what the phone shows after each. Activities that the
 * app starts come to the front; one that finishes goes and the one below comes back.
 * Steps: a view id's name (click), a device's name on the scan list (tap its row), back, pull,
 * a drawer or options menu item's id name, module:TEXT (the module sends TEXT), drop (the link drops).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Hm10Module module;

    @Test
    public void run() {
        start(new Hm10Module(System.getProperty("module.name", "HM10"),
                System.getProperty("module.address", "00:11:22:33:44:55")));
        System.out.println("start -> " + screen());
        for (String step : System.getProperty("taps", "").split(",")) {
            if (!step.isEmpty()) {
                step(step);
                System.out.println(step + " -> " + screen());
            }
        }
    }

    /** Starts the app from the launcher with the module in range. */
    public void start(Hm10Module module) {
        this.module = module;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher);
        settle();
    }

    public Activity front() {
        return stack.peek().get();
    }

    public void step(String step) {
        Activity front = front();
        if (step.equals("back")) {
            front.onBackPressed();
        } else if (step.equals("pull")) {
            pull(front.findViewById(R.id.swipe));
        } else if (step.equals("drop")) {
            module.drop();
        } else if (step.startsWith("module:")) {
            module.send(step.substring("module:".length()));
        } else {
            int id = front.getResources().getIdentifier(step, "id", front.getPackageName());
            NavigationView drawer = front.findViewById(R.id.nav_view);
            ListView scans = front.findViewById(R.id.scan_list);
            if (id != 0 && front.findViewById(id) != null) {
                front.findViewById(id).performClick();
            } else if (id != 0 && drawer != null && drawer.getMenu().findItem(id) != null) {
                drawer.getMenu().performIdentifierAction(id, 0);
            } else if (id != 0) {
                shadowOf(front).clickMenuItem(id);
            } else if (scans != null) {
                for (int row = 0; row < scans.getCount(); row++) {
                    if (((String) scans.getItemAtPosition(row)).startsWith(step + "\n")) {
                        scans.performItemClick(null, row, row);
                    }
                }
            }
        }
        settle();
    }

    /** One line: the activity in front, navi's connection label, the latest toast, the module's commands. */
    public String screen() {
        TextView label = front().findViewById(R.id.bluetooth_serial_cxn_value);
        return front().getClass().getSimpleName()
                + (label != null ? " | label: " + label.getText() : "")
                + " | toast: " + ShadowToast.getTextOfLatestToast()
                + " | module received: " + module.received;
    }

    /**
     * A finger drags down the swipe layout and lets go. Robolectric draws no frames, so the
     * spinner's animation never ends and the layout never calls its listener: the phone does, as
     * that end would.
     */
    private void pull(SwipeRefreshLayout swipe) {
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
        if (swipe.isRefreshing()) {
            try {
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> activity =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(activity, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the main looper holds, brings started activities to the front and drops finished ones. */
    private void settle() {
        while (true) {
            module.advertise();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                // The system's permission dialog comes up over the front activity; the user allows.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
                stack.peek().pause().resume();
            } else if (started != null) {
                ActivityController<? extends Activity> below = stack.peek().pause();
                open(started);
                below.stop();
            } else if (stack.size() > 1 && front().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().start().resume();
            } else {
                return;
            }
        }
    }
}
