package com.vc.managephone;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import com.vc.managephone.activity.MyApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
    }
}
