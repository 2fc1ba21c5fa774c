/*
 * Starts the servers, launches the game, then waits until Unity has received an init success or
 * failure, or an SDK screen has been started, since init may stop on a screen that waits for the
 * player. It then prints every Unity message, the next started activity's class and
 * PlatformHelper's init state. The servers are stopped in finally, even when launching or waiting
 * throws.
 */
package com.pelvovex.mythimonlegendlibu8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): runs the game on Robolectric as the host would, against the stand-in servers,
 * and prints what the Unity side received and the SDK screen showing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        GameHarness.startServers();
        try {
            Activity game = GameHarness.launchGame().get();
            GameHarness.waitUntil(() -> GameHarness.unityReceived("OnSdkInitSuccess")
                    || GameHarness.unityReceived("OnSdkInitFail")
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
                System.out.println("Unity received: " + m);
            }
            Intent screen = shadowOf(game.getApplication()).peekNextStartedActivity();
            System.out.println("SDK screen showing: " + (screen == null ? "none" : screen.getComponent().getClassName()));
            // A null u8SdkInitInfo means init has not reported yet.
            System.out.println("Init result: " + (PlatformHelper.getInstance().u8SdkInitInfo != null
                    ? PlatformHelper.getInstance().u8SdkInitInfo + " (u8SdkInited=" + PlatformHelper.getInstance().u8SdkInited + ")"
                    : "waiting for the player's answer on the SDK screen"));
        } finally {
            GameHarness.stopServers();
        }
    }
}
