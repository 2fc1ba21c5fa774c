package com.pelvovex.mythimonlegendlibu8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.stub.FcmSocketServer;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Runs the game the way the host does: stand-in servers on 127.0.0.1, the settings pointed at them. */
public final class GameHarness {

    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    public static PlatformApiServer api;
    public static FcmSocketServer socket;

    private GameHarness() {
    }

    /** Starts fresh stand-in servers and points mk.api.host / mk.ws.host at them. */
    public static void startServers() throws Exception {
        stopServers();
        api = new PlatformApiServer("test_login_key_5f2c9a", "test_pay_key_8d41e7");
        api.start();
        socket = new FcmSocketServer();
        socket.startAndWait();
        System.setProperty("mk.api.host", api.getBaseUrl());
        System.setProperty("mk.ws.host", socket.getUrl());
    }

    /** Closes the anti-addiction socket first, as pause does, so no send retries outlive the server. */
    public static void stopServers() {
        MKCommplatformSDK.getInstance().onPause();
        if (api != null) {
            api.stop();
            api = null;
        }
        if (socket != null) {
            socket.stop();
            socket = null;
        }
    }

    /** Launches MythimonLegendActivity as the host does and returns its controller. */
    public static ActivityController<MythimonLegendActivity> launchGame() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        // A device serves the old System key from Secure; Robolectric keeps them apart.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", ANDROID_ID);
        // The double-click guard keeps its last time across tests while Robolectric's clock restarts.
        MKCommonUtil.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        UnityPlayer.clearMessages();
        return Robolectric.buildActivity(MythimonLegendActivity.class).setup();
    }

    /** Runs the main looper until the condition holds (requests run on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    public static boolean unityReceived(String method) {
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            if (m.method.equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** The next activity started from the given one, built and shown as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Resolves activity-aliases (WeChat's .wxapi entries) to their target class.
        ActivityInfo info = from.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Class<T> cls = (Class<T>) Class.forName(name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
