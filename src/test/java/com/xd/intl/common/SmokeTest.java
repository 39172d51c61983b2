package com.xd.intl.common;

import static org.junit.Assert.assertNotNull;

import com.epicgames.ue4.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        XDGSDK.init(activity);
        assertNotNull(com.xd.intl.common.utils.XDConfigManager.getInstance().getXdConfig());
    }
}
