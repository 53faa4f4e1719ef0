/*
 * Checks the scan list end to end: one module in range shows as a single row of name and address,
 * and tapping that row opens navi with both as extras.
 */
package com.example.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListOfScansActivityTest {

    @Test
    public void listsEachModuleOnceAndOpensNaviWithItsNameAndAddress() {
        Phone phone = new Phone();
        Hm10Module module = new Hm10Module("HM10", "00:11:22:33:44:55");
        phone.start(module);
        // Phone's start has already let the module advertise, so this second advertisement must
        // not add another row.
        module.advertise();

        ListView scans = phone.front().findViewById(R.id.scan_list);
        assertEquals(1, scans.getCount());
        assertEquals("HM10\n00:11:22:33:44:55", scans.getItemAtPosition(0));

        // Phone finds the row whose text starts with this name followed by a newline.
        phone.step("HM10");
        assertTrue(phone.front() instanceof navi);
        assertEquals("HM10", phone.front().getIntent().getStringExtra("DEVICE_NAME"));
        assertEquals("00:11:22:33:44:55", phone.front().getIntent().getStringExtra("DEVICE_ADDRESS"));
    }
}
