/*
 * Smoke test that the application is a Weltarix instance and that the splash, settings and about
 * screens build. It also checks that every layout and menu file under the source resource folders
 * inflates. Resource ids are looked up by file name through reflection on R.layout and R.menu, so
 * each file needs a matching generated field. A bare SherlockFragmentActivity hosts both
 * inflaters.
 */
package com.weltarix.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ResourcesTest extends AppTest {

    private static int id(Class<?> type, String name) throws Exception {
        // Reads a public static int field; the null receiver works because the field is static,
        // and an unknown name throws NoSuchFieldException.
        return type.getField(name).getInt(null);
    }

    @Test
    public void theAppStartsWithItsApplicationAndEveryLayoutMenuAndPreferenceScreenInflates() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Weltarix);
        assertNotNull(Robolectric.buildActivity(SplashscreenActivity.class).setup().get());
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        // The path is relative to the test run's working directory; if the folder is not found,
        // list() returns null and the length check fails with NullPointerException.
        String[] layouts = new File("src/main/res/layout").list();
        assertTrue(layouts.length > 0);
        for (String file : layouts) {
            assertNotNull(file, host.getLayoutInflater().inflate(id(R.layout.class, file.replace(".xml", "")), null));
        }
        for (String file : new File("src/main/res/menu").list()) {
            Menu menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(host);
            host.getSupportMenuInflater().inflate(id(R.menu.class, file.replace(".xml", "")), menu);
            // An empty menu fails with the file name as the message.
            assertTrue(file, menu.size() > 0);
        }
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("connectFacebook"));
        assertNotNull(Robolectric.buildActivity(AboutUsActivity.class).setup().get());
    }
}
