/*
 * Checks that the application object set up its shared globals and a push registration id at
 * startup. It then checks that the launcher intent resolves to Activity_Main, whose started screen
 * shows the home tab's text and adds itself to MyApplication.atyList.
 */
package com.talnono.vvuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.x;

public class StartAppTest extends AppTestBase {

    @Test
    public void launcherOpensTheHomeAfterTheApplicationStarts() {
        assertTrue(app instanceof MyApplication);
        assertNotNull(x.app());
        assertNotNull(MyApplication.mRotate);
        assertNotNull(MyApplication.shopOptions);
        assertNotNull(MyApplication.api);
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Activity_Main.class.getName(), launch.getComponent().getClassName());
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, launch).setup().get();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("首页"));
        // The started home must be registered in the application's activity list.
        assertTrue(MyApplication.atyList.contains(main));
    }
}
