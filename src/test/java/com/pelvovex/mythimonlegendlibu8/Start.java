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
            if (UnityPlayer.getMessages().isEmpty()) {
                System.out.println("Unity received: nothing yet");
            }
            Intent screen = shadowOf(game.getApplication()).peekNextStartedActivity();
            System.out.println("SDK screen showing: " + (screen == null ? "none" : screen.getComponent().getClassName()));
        } finally {
            GameHarness.stopServers();
        }
    }
}
