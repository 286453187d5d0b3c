/*
 * Starts the splash activity under Robolectric, with no StubServer, and checks the app as it
 * launches. The application is the manifest's class and registers itself as the singleton
 * instance. Constants hold the update address from the app's own settings. AppManager tracks the
 * splash as its top activity. Finally, the splash screen shows its title text.
 */
package com.quarotro.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.android.core.utils.AppManager;
import com.quarotro.oa.UI.Loding_Activity;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsThroughTheApplicationWithItsSettings() {
        Loding_Activity splash = Robolectric.buildActivity(Loding_Activity.class).setup().get();

        assertTrue(splash.getApplication() instanceof MyAppLication);
        assertSame(splash.getApplication(), MyAppLication.getInstance());
        assertEquals("http://localhost:18080/oa/app/update", Constants.UPDATE_APP);
        assertSame(splash, AppManager.getInstance().getTopActivity());
        assertTrue(OaTestSupport.screenText(splash.getWindow().getDecorView()).contains("移动办公"));
    }
}
