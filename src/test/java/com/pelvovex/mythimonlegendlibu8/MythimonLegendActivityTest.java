package com.pelvovex.mythimonlegendlibu8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MythimonLegendActivityTest {

    @Before
    public void setUp() throws Exception {
        GameHarness.startServers();
    }

    @After
    public void tearDown() {
        GameHarness.stopServers();
    }

    @Test
    public void startInitsTheSdkAndTellsUnity() throws Exception {
        GameHarness.api.setUserPolicyOpen(0);
        GameHarness.launchGame();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnSdkInitSuccess"));
        assertEquals(1, PlatformHelper.getInstance().u8SdkInited);
        assertEquals("initSuccess", PlatformHelper.getInstance().u8SdkInitInfo);
    }
}
