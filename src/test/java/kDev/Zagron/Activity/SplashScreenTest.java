package kDev.Zagron.Activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SplashScreenTest extends AppTestBase {

    @Test
    public void launcherIntentStartsSplashWithItsLayout() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.avi));
        assertNotNull(splash.findViewById(R.id.title_loading));
    }
}
