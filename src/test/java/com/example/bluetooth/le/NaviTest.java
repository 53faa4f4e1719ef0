/*
 * Drives navi through Phone, which starts on the scan list with an HM-10 module in range, and
 * checks the commands the module records, navi's fields, toasts and button backgrounds. Most tests
 * tap the module's row so that navi connects. withoutLink builds navi for an address other than
 * the module's, to test it with no link. Each test gets its own Phone and module, and
 * startOnScanList must run first so that front() has an activity.
 */
package com.example.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NaviTest {

    /**
     * The order matters: the first pass over this array must send the first 18 expected commands
     * and the second pass the next 18, index for index, so b1 sends "n" and then "f".
     */
    private static final String[] BUTTONS = {"b1", "f1", "s1", "b2", "f2", "s2", "b3", "f3", "s3",
            "bb1", "fb1", "sb1", "bb2", "fb2", "sb2", "bb3", "fb3", "sb3"};

    private final Phone phone = new Phone();
    private final Hm10Module module = new Hm10Module("HM10", "00:11:22:33:44:55");

    @Before
    public void startOnScanList() {
        phone.start(module);
    }

    /** navi as the scan list starts it, for a module that never answers. */
    private navi withoutLink() {
        // This navi is built outside Phone's stack, so phone.step never reaches it; the module's
        // connection hook is set on its own device only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), navi.class)
                .putExtra("DEVICE_NAME", "HM11").putExtra("DEVICE_ADDRESS", "00:11:22:33:44:66");
        return Robolectric.buildActivity(navi.class, intent).setup().get();
    }

    /**
     * Needs navi in front, since other screens have no such view.
     */
    private String label() {
        return ((TextView) phone.front().findViewById(R.id.bluetooth_serial_cxn_value)).getText().toString();
    }

    @Test
    public void connectsSwitchesEveryDeviceAndShowsTheModulesText() {
        // Phone settles the main looper after the tap, so the posted connection and the discovery
        // have run before the asserts.
        phone.step("HM10");
        assertEquals("Connected", label());
        assertEquals(StaticResources.SERVICES_DISCOVERY_CHARACTERISTIC_SUCCESS, ShadowToast.getTextOfLatestToast());

        // Two presses of each of the 18 buttons make 36 writes, which the module keeps only while
        // linked and only for the serial characteristic.
        for (String button : BUTTONS) phone.step(button);
        for (String button : BUTTONS) phone.step(button);
        assertEquals(Arrays.asList("n", "q", "r", "t", "i", "p", "x", "g", "j", "ab", "cd", "ef", "gh", "ij", "kl", "mn", "op", "qr",
                "f", "w", "e", "y", "u", "o", "z", "d", "h", "bc", "de", "fg", "hi", "jk", "lm", "no", "pq", "rs"), module.received);

        // The module's text ends in CR LF, and the toast must show it without them.
        phone.step("module:hello\r\n");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        phone.step("drop");
        assertEquals("Disconnected", label());
    }

    @Test
    public void otherButtonsLeaveSocketThreesState() {
        phone.step("HM10");
        // b1's two presses send "n" and "f", and s3's single press sends "j", index 8 of the first
        // half; socketState3 reading 1 shows that the b1 presses left it alone.
        phone.step("b1");
        phone.step("b1");
        phone.step("s3");
        assertEquals(Arrays.asList("n", "f", "j"), module.received);
        assertEquals(1, ((navi) phone.front()).socketState3);
    }

    @Test
    public void pressWithoutCharacteristicFlipsTheButtonAndWarns() {
        navi screen = withoutLink();
        // With no link the press only warns, yet bulbState1 still flips from 0 to 1 and the
        // background follows it.
        screen.findViewById(R.id.b1).performClick();
        assertEquals("Tried to write without having connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.bulbState1);
        assertEquals(R.drawable.onbulb, shadowOf(screen.findViewById(R.id.b1).getBackground()).getCreatedFromResId());

        screen.findViewById(R.id.b1).performClick();
        assertEquals(0, screen.bulbState1);
        assertEquals(R.drawable.bulb, shadowOf(screen.findViewById(R.id.b1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void actionButtonAndBackOpenScanListUntilConnectedThenClose() {
        navi screen = withoutLink();
        // Without a link, both the action button and back open the scan list, and navi stays open.
        screen.findViewById(R.id.but).performClick();
        assertEquals(ListOfScansActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onBackPressed();
        assertEquals(ListOfScansActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());

        phone.step("HM10");
        navi connected = (navi) phone.front();
        // Once connected, back finishes navi instead, and Phone pops it.
        phone.step("back");
        assertTrue(connected.isFinishing());

        // A fresh tap starts a new connected navi, so the but check runs against a live link.
        phone.step("HM10");
        connected = (navi) phone.front();
        phone.step("but");
        assertTrue(connected.isFinishing());
        assertTrue(phone.front() instanceof ListOfScansActivity);
    }

    @Test
    public void pullClosesTheScreenAndItsLinkAndTheSpinnerStopsASecondLater() {
        phone.step("HM10");
        navi screen = (navi) phone.front();
        assertTrue(module.linked());
        // Phone calls the refresh listener itself; the spinner must then stay on until the main
        // looper's clock has moved 1000 ms.
        phone.step("pull");
        assertTrue(screen.isFinishing());
        assertFalse(module.linked());
        assertTrue(screen.swipeRefreshLayout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(screen.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void drawerOpensEachScreenAndCloses() {
        phone.step("HM10");
        DrawerLayout drawer = phone.front().findViewById(R.id.drawer_layout);
        String[][] items = {{"nav_home", "aboutus"}, {"nav_gallery", "contactus"}, {"nav_slideshow", "help"}};
        for (String[] item : items) {
            // Opened without animation, so no frames are needed to reach the open state.
            drawer.openDrawer(GravityCompat.START, false);
            phone.step(item[0]);
            assertEquals(item[1], phone.front().getClass().getSimpleName());
            // Back from the opened screen returns to navi, whose drawer must then end up closed.
            phone.step("back");
            // Robolectric draws no frames: the drawer's closing slide runs out as frames would run it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void optionsMenuHoldsSettings() {
        navi screen = withoutLink();
        // Work posted during setup runs before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.app_bar_hm10_communication)).getMenu();
        assertNotNull(menu.findItem(R.id.action_settings));
        // Settings counts as handled but opens nothing.
        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
