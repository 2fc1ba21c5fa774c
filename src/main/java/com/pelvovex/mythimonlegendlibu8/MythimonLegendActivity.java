/*
 * Hosts the Unity player and bridges the U8 platform SDK to Unity scripts. The init listener turns
 * SDK result codes into UnitySendMessage calls on the Unity object "PlatformHelper", and also
 * records the init outcome in fields on PlatformHelper.getInstance(). The lifecycle,
 * activity-result, configuration and intent callbacks are passed to U8SDK before the parent class
 * handles them. Runtime permission requests use request codes 100001 and 100002, and their results
 * go back to Unity as "1" or "0". exit() lets the SDK run its exit flow, and the SDK's game-exit
 * callback shows a confirmation dialog.
 */
package com.pelvovex.mythimonlegendlibu8;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.pelvovex.gamecenter.util.UnityCppBootUtils;
import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MythimonLegendActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This runs before super.onCreate, so it happens before the parent UnityPlayerActivity
        // sets up its player.
        UnityCppBootUtils.boot(getApplicationContext());

        super.onCreate(savedInstanceState);

        // Every message below targets the Unity object "PlatformHelper" by method name, so the
        // strings must match the receiving C# methods exactly.
        U8Platform.getInstance().init(this, new U8InitListener() {
            @Override
            public void onInitResult(int code, String message) {
                Log.d("U8SDK", "init result.code:" + code + ";msg:" + message);
                // Only codes 1 (success) and 2 (failure) are handled. Any other code is just
                // logged above. The result is stored in the shared fields before Unity is told, so
                // it can still be read from there later.
                switch (code) {
                    case 1:
                        PlatformHelper.getInstance().u8SdkInited = 1;
                        PlatformHelper.getInstance().u8SdkInitInfo = message;
                        UnityPlayer.UnitySendMessage("PlatformHelper", "OnSdkInitSuccess", message);
                        break;
                    case 2:
                        PlatformHelper.getInstance().u8SdkInited = 0;
                        PlatformHelper.getInstance().u8SdkInitInfo = message;
                        UnityPlayer.UnitySendMessage("PlatformHelper", "OnSdkInitFail", message);
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, UToken ut) {
                // Only codes 4 (success) and 5 (failure) reach Unity. Other login codes are
                // ignored.
                switch (code) {
                    case 4:
                        try {
                            String acc_id = ut.getSdkUserID();
                            // The token is the SDK user ID and the token joined by an underscore.
                            // For example, user ID 42 with token abc gives "42_abc".
                            String acc_tk = ut.getUserID() + "_" + ut.getToken();
                            JSONObject user = new JSONObject();
                            user.put("acc_id", acc_id);
                            user.put("acc_tk", acc_tk);
                            // The payload is a JSON object such as
                            // {"acc_id":"...","acc_tk":"42_abc"}.
                            UnityPlayer.UnitySendMessage("PlatformHelper", "OnAccountLoginSuccess", user.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception thrown while building the payload is reported as a
                            // login failure, with the exception message as the argument.
                            UnityPlayer.UnitySendMessage("PlatformHelper", "OnAccountLoginFail", e.getMessage());
                        }
                        break;
                    case 5:
                        UnityPlayer.UnitySendMessage("PlatformHelper", "OnAccountLoginFail", "LOGIN_FAIL");
                        break;
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
                // Codes 11 and 34 both map to OnBuyItemFail, and 33 maps to OnBuyItemCancel.
                // Unlisted codes send nothing to Unity.
                switch (code) {
                    case 10:
                        UnityPlayer.UnitySendMessage("PlatformHelper", "OnBuyItemSuccess", msg);
                        break;
                    case 11:
                        UnityPlayer.UnitySendMessage("PlatformHelper", "OnBuyItemFail", msg);
                        break;
                    case 33:
                        UnityPlayer.UnitySendMessage("PlatformHelper", "OnBuyItemCancel", msg);
                        break;
                    case 34:
                        UnityPlayer.UnitySendMessage("PlatformHelper", "OnBuyItemFail", msg);
                        break;
                }
            }

            @Override
            public void onLogout() {
                // An empty string is passed because UnitySendMessage always takes a string
                // argument.
                UnityPlayer.UnitySendMessage("PlatformHelper", "OnLogout", "");
            }

            @Override
            public void onShareResult(int code, String msg) {

            }

            @Override
            public void onSwitchAccount(UToken ut) {
                // This builds the same acc_id/acc_tk payload as a successful login. If building it
                // fails, the error is only printed and Unity gets no message.
                try {
                    String acc_id = ut.getSdkUserID();
                    String acc_tk = ut.getUserID() + "_" + ut.getToken();
                    JSONObject user = new JSONObject();
                    user.put("acc_id", acc_id);
                    user.put("acc_tk", acc_tk);
                    UnityPlayer.UnitySendMessage("PlatformHelper", "OnSwitchAccount", user.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBindAccountResult(int code, String message) {

            }

            @Override
            public void onProductQueryResult(List<ProductQueryResult> queryResults) {

            }

            @Override
            public void onRealNameResult(int code, int position) {
            }

        });
    }

    /**
     * Returns true when the API level is below 23 (Marshmallow) or all five permissions are
     * already granted. Returns false when a request was started. The outcome then arrives in
     * onRequestPermissionsResult under code 100001.
     */
    public boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // Only the missing permissions are requested. If two are denied, the dialog asks for
            // just those two.
            if (listPermissionsNeeded.size() > 0) {
                String[] permission = new String[listPermissionsNeeded.size()];
                listPermissionsNeeded.toArray(permission);
                ActivityCompat.requestPermissions(this, permission, 100001);
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the same pattern as checkAndRequestPermissions, but for the camera alone. A false
     * return means the answer comes back under request code 100002.
     */
    public boolean checkAndRequestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (listPermissionsNeeded.size() > 0) {
                String[] permission = new String[listPermissionsNeeded.size()];
                listPermissionsNeeded.toArray(permission);
                ActivityCompat.requestPermissions(this, permission, 100002);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK sees every permission result first, whatever the request code. Then Unity is
        // notified.
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == 100001) {
            UnityPlayer.UnitySendMessage("PlatformHelper", "onRequestPermissionsResult", isAllPermissionsGranted(grantResults) ? "1" : "0");
        } else if (requestCode == 100002) {
            UnityPlayer.UnitySendMessage("PlatformHelper", "onRequestCameraPermissionResult", isAllPermissionsGranted(grantResults) ? "1" : "0");
        } else {
            // Unknown request codes are always reported as "0" on the general permissions
            // callback.
            UnityPlayer.UnitySendMessage("PlatformHelper", "onRequestPermissionsResult", "0");
        }
    }

    /**
     * An empty array, which Android delivers when a request is cancelled, yields false and so
     * reports "0".
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        // Starts out false for an empty array and true otherwise. For example, {0, -1} (granted,
        // denied) stops at the second entry and returns false.
        boolean ret = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * The SDK decides whether to call onGameExit. The game's own confirmation dialog is shown only
     * from that callback.
     */
    public void exit() {
        U8Platform.getInstance().exitSDK(new U8ExitListener() {

            @Override
            public void onGameExit() {


                AlertDialog.Builder builder = new AlertDialog.Builder(MythimonLegendActivity.this);
                // The title and message strings are shown to the player as they are written here.
                builder.setTitle("退出确认");
                builder.setMessage("现在还早，要不要再玩一会？");
                builder.setCancelable(true);
                // The positive button's handler is empty, so pressing it just closes the dialog
                // and the game keeps running.
                builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The neutral button is the one that actually quits the game.
                builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        finish();
                        // After finish(), System.exit(0) ends the whole process, including the
                        // Unity runtime, instead of only closing the activity.
                        System.exit(0);
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    protected void onStart() {
        // Each lifecycle override below forwards to U8SDK before calling super, so the SDK sees
        // the event first.
        U8SDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        U8SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities the SDK started reach it here. Unity's own handling follows in
        // super.
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK is told about rotation or other configuration changes before the Unity player
        // handles them.
        U8SDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New intents delivered to this running activity are passed to the SDK first.
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }
}
