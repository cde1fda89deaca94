/*
 * Checks that building MainActivity sets it as the library's context and sends an open-stat
 * request carrying the device UUID. The request count is taken before setup, so get(before) is the
 * first request sent after setup, even if earlier ones were recorded.
 */
package com.selbeno.loopinkit;

import com.selbeno.loopinkit.utils.DeviceUtils;
import com.selbeno.loopinkit.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void demoScreenInitsTheLibraryWhichReportsItsStart() throws Exception {
        final int before = Host.SERVER.received("/system/open/stat").size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, Loopin.getContext());
        Host.await(() -> Host.SERVER.received("/system/open/stat").size() > before);
        String device = Host.SERVER.received("/system/open/stat").get(before).get("device");
        assertEquals(DeviceUtils.getInstance(activity).getUUID(), device);
    }
}
