/*
 * Shows the user center: the account name with a login-type badge, copy-to-clipboard, and entries
 * for binding, switching account, account cancellation, the privacy page and a survey. onCreate
 * picks a portrait or landscape layout, binds the views and sets their initial state from shared
 * preferences, and wires the clicks. It then registers a refresh listener with the SDK singleton
 * and asks the server for the account's cancellation status. A server reply of status 1, or a
 * refresh of type 1, starts one shared countdown; when it ends, the SDK's init listener gets
 * exitAppCallBack. isAccountCancel is set and cleared by those same paths, and it decides where
 * the cancel entry leads.
 */
package com.android.mk.game.sdk.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.api.OnRefreshUserCenterUIListener;
import com.android.mk.game.sdk.http.MKLoadingHandler;
import com.android.mk.game.sdk.http.api.MKAccountCancelTimeMethod;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MKUserCenterActivity extends MKBaseActivity {

    private Context mContext;
    private LinearLayout mk_back_ll;
    private ImageView mk_back_img;
    private TextView mk_user_account_tx;

    private LinearLayout mk_user_center_info_ll;
    private LinearLayout mk_user_center_tourist_wanring;
    private ImageView mk_user_center_tourist_wanring_img;
    private TextView mk_user_center_tourist_wanring_tv;
    private RelativeLayout mk_user_center_bind_rl;
    private RelativeLayout mk_user_center_switch_rl;
    private RelativeLayout mk_user_center_cancel_rl;
    private RelativeLayout mk_user_center_privacy_rl;
    private RelativeLayout mk_user_survey_rl;
    private ImageView mk_headimg_img;
    private TextView mk_headimg_tx;
    private TextView mk_user_center_copy;
    private ImageView user_center_img;
    private TextView mk_account_cancel_time_tv;
    /**
     * Login type read from "third_login_type". The labels in this class map 0 to tourist, 4 to
     * WeChat, 5 to QQ and 6 to phone.
     */
    private int loginType;
    /**
     * True while a cancellation countdown is shown. It makes the cancel entry open the cancel-tip
     * page instead of the cancellation flow.
     */
    private Boolean isAccountCancel = false;
    /**
     * At most one live timer. It is replaced in countdownTime and cancelled on refresh type 2 and
     * in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen once at creation from the SDK's orientation setting. onResume then
        // locks the window to the same orientation.
        if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
            setContentView(MKResourceUtil.getLayout(this, "mk_user_center_activity"));
        } else {
            setContentView(MKResourceUtil.getLayout(this, "mk_user_center_activity_landscape"));
        }
        mContext = this;
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViews();
        setListeners();

        MKCommplatformSDK.getInstance().setLoginInvalidIn(false);
        // This listener replaces any refresh listener set earlier on the SDK singleton, and it
        // holds a reference to this page's views.
        MKCommplatformSDK.getInstance().setOnRefreshUserCenterUIListener(new OnRefreshUserCenterUIListener() {
            @Override
            public void refreshUI(int type) {
                // Type 0 reloads the login type and name. It hides the tourist warning's icon and
                // text and paints its container white, but it does not hide the container itself.
                // Types 0 outside 4, 5 and 6 leave the label as it was.
                if (type == 0) {//按登录方式刷新UI
                    loginType = (Integer) MKSharedPreferencesUtil.getParam(mContext, "third_login_type", 0);
                    mk_user_account_tx.setText((String) MKSharedPreferencesUtil.getParam(mContext, "displayName", ""));
                    user_center_img.setVisibility(View.GONE);
                    mk_user_center_tourist_wanring.setBackgroundResource(MKResourceUtil.getColor("mk_white"));

                    mk_user_center_tourist_wanring_img.setVisibility(View.GONE);
                    mk_user_center_tourist_wanring_tv.setVisibility(View.GONE);

                    if (loginType == 6) {
                        mk_headimg_tx.setText("手机:");
                        mk_headimg_img.setImageResource(MKResourceUtil.getDrawable("mk_phone"));
                    } else if (loginType == 4) {
                        mk_headimg_tx.setText("微信:");
                        mk_headimg_img.setImageResource(MKResourceUtil.getDrawable("mk_weixin"));
                    } else if (loginType == 5) {
                        mk_headimg_tx.setText("QQ:");
                        mk_headimg_img.setImageResource(MKResourceUtil.getDrawable("mk_qq"));
                    }
                } else if (type == 1) {//显示账号注销倒计时
                    isAccountCancel = true;
                    // The value is a number of seconds, 0 when absent. CountDownTimer calls
                    // onFinish at once for a zero length, so a stored 0 goes straight to the exit
                    // callback.
                    int account_cancel_time = (int) MKSharedPreferencesUtil.getParam(mContext, "account_cancel_time", 0);
                    mk_account_cancel_time_tv.setVisibility(View.VISIBLE);
                    countdownTime(account_cancel_time);
                } else if (type == 2) {//取消注销
                    isAccountCancel = false;
                    mk_account_cancel_time_tv.setVisibility(View.GONE);
                    // Type 2 can arrive before any countdown was started, hence the null check.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }
        });

        //查询账号注销状态
        getAccountCancelTime();
    }

    /**
     * Besides binding views, this sets the initial state; it must run before setListeners, which
     * uses the bound fields.
     */
    private void findViews() {
        mk_back_ll = findViewById(MKResourceUtil.getId(mContext, "mk_back_ll"));
        mk_user_center_info_ll = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_info_ll"));
        mk_user_center_tourist_wanring = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_tourist_wanring"));
        mk_user_center_tourist_wanring_img = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_tourist_wanring_img"));
        mk_user_center_tourist_wanring_tv = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_tourist_wanring_tv"));
        mk_back_img = findViewById(MKResourceUtil.getId(mContext, "mk_back_img"));
        user_center_img = findViewById(MKResourceUtil.getId(mContext, "user_center_img"));
        mk_headimg_tx = findViewById(MKResourceUtil.getId(mContext, "mk_headimg_tx"));
        mk_user_account_tx = findViewById(MKResourceUtil.getId(mContext, "mk_user_account_tx"));
        mk_user_center_copy = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_copy"));
        mk_account_cancel_time_tv = findViewById(MKResourceUtil.getId(mContext, "mk_account_cancel_time_tv"));
        mk_headimg_img = findViewById(MKResourceUtil.getId(mContext, "mk_headimg_img"));
        mk_user_center_bind_rl = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_bind_rl"));
        mk_user_center_switch_rl = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_switch_rl"));
        mk_user_survey_rl = findViewById(MKResourceUtil.getId(mContext, "mk_user_survey_rl"));
        mk_user_center_cancel_rl = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_cancel_rl"));
        mk_user_center_privacy_rl = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_privacy_rl"));

        loginType = (int) MKSharedPreferencesUtil.getParam(mContext, "third_login_type", 0);
        MKLogger.e(TAG, "==loginType==" + loginType);
        // Used for any login type other than 4, 5 or 6, including tourist (0).
        String showLoginType = "玩家:";
        if (loginType == 6) {
            user_center_img.setVisibility(View.GONE);
            showLoginType = "手机:";
            mk_headimg_img.setImageResource(MKResourceUtil.getDrawable("mk_phone"));
        } else if (loginType == 5) {
            user_center_img.setVisibility(View.GONE);
            showLoginType = "QQ:";
            mk_headimg_img.setImageResource(MKResourceUtil.getDrawable("mk_qq"));
        } else if (loginType == 4) {
            user_center_img.setVisibility(View.GONE);
            showLoginType = "微信:";
            mk_headimg_img.setImageResource(MKResourceUtil.getDrawable("mk_weixin"));
        } else if (loginType == 0) {
            user_center_img.setVisibility(View.VISIBLE);
            mk_user_center_tourist_wanring.setVisibility(View.VISIBLE);
        }
        mk_headimg_tx.setText(showLoginType);
        mk_user_account_tx.setText((String) MKSharedPreferencesUtil.getParam(mContext, "displayName", ""));

        String startUrl = (String) MKSharedPreferencesUtil.getParam(mContext, "user_policy", "");
        // Same preference key the privacy page loads. With no URL, the entry is hidden so it never
        // opens an empty page.
        if (startUrl == null || startUrl.length() == 0) {
            mk_user_center_privacy_rl.setVisibility(View.GONE);
        }

        // The survey row and its divider are shown only when the survey flag is 1 and the
        // enter-game flag is not 1; in any other case both are hidden.
        if (MKCommplatformSDK.getInstance().getUserSurveyOpen() != 1 || MKCommplatformSDK.getInstance().getIsEnterGame() == 1) {
            mk_user_survey_rl.setVisibility(View.GONE);
            View line = findViewById(MKResourceUtil.getId(mContext, "mk_user_center_line3"));
            line.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        mk_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mk_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Four views (copy button, info row, label and name) all lead to the same copy action.
        mk_user_center_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAccount();
            }
        });

        mk_user_center_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAccount();
            }
        });

        mk_headimg_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAccount();
            }
        });

        mk_user_account_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAccount();
            }
        });


        mk_user_center_bind_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKCommplatformSDK.getInstance().goBindAccountActivity();
            }
        });

        mk_user_center_switch_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login type is re-read at click time, so a bind done since onCreate is taken
                // into account. A tourist (0) first sees MKSwitchAccountTouristTipActivity, whose
                // confirm button opens the same switch-account page used here for other types.
                loginType = (int) MKSharedPreferencesUtil.getParam(mContext, "third_login_type", 0);
                if (loginType == 0) {
                    MKCommplatformSDK.getInstance().goSwitchAccountTouristTipActivity();
                } else {
                    MKCommplatformSDK.getInstance().goSwitchAccountActivity();
                }
            }
        });

        mk_user_center_cancel_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped so the cancel flow is not opened twice.
                if (!MKCommonUtil.isFastDoubleClick()) {
                    if (isAccountCancel) {
                        MKCommplatformSDK.getInstance().goAccountCancelTipActivity();
                    } else {
                        MKCommplatformSDK.getInstance().goUserCenterCancelActivity();
                    }
                }
            }
        });

        mk_user_center_privacy_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKCommplatformSDK.getInstance().goUserCenterPrivacyActivity();
            }
        });

        mk_user_survey_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MKCommplatformSDK.getInstance().getUserSurvey(MKUserCenterActivity.this);
            }
        });
    }

    /**
     * Copies displayName (an empty string when absent) as plain text under the label "simple
     * text", then shows a confirmation toast.
     */
    private void copyAccount() {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", (String) MKSharedPreferencesUtil.getParam(mContext, "displayName", ""));
        clipboard.setPrimaryClip(clip);

        MKCommplatformSDK.getInstance().mkToast(mContext, getResources().getString(MKResourceUtil.getString(mContext, "mk_user_center_copy_account"))).show();
    }

    /**
     * Sends the stored uuid and token, empty when absent. The reply handling below only acts on
     * status 1; any other result leaves the entry in its non-cancelling state.
     */
    private void getAccountCancelTime() {
        MKAccountCancelTimeMethod method = new MKAccountCancelTimeMethod();
        method.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid", "");
        method.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token", "");
        method.post(new MKLoadingHandler(this) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                MKLogger.i(MKBaseActivity.TAG, "getAccountCancelTime:" + content);
                JSONObject jo;
                try {
                    // A body that is not JSON ends the handling silently, with no toast.
                    jo = new JSONObject(content);
                } catch (JSONException e) {
                    return;
                }
                try {
                    if (null != jo) {
                        int error = jo.optInt("error");
                        if (0 == error) {
                            JSONObject joData = jo.optJSONObject("data");
                            if (null != joData) {
                                // getInt and getLong throw if "status" or "time" is missing. The
                                // outer catch then drops the reply without changing the UI.
                                int status = joData.getInt("status");
                                if (status == 1) {//账号注销中，剩余时间为0则退出，否则显示倒计时
                                    Long time = joData.getLong("time");
                                    // Time is in seconds. A reply with status 1 and time 0 means
                                    // the cancellation period is over and the exit callback runs
                                    // at once; a positive time starts the countdown instead.
                                    if (time == 0) {
                                        if (MKCommplatformSDK.getInstance().getOnInitListener() != null) {
                                            MKCommplatformSDK.getInstance().getOnInitListener().exitAppCallBack();
                                        }
                                    } else {
                                        isAccountCancel = true;
                                        mk_account_cancel_time_tv.setVisibility(View.VISIBLE);
                                        countdownTime(time);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Only transport failures get the network toast. Server errors inside a successful
                // reply are ignored silently.
                MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_network_error"))).show();
            }
        });
    }

    private void countdownTime(long time) {
        // A countdown already running (server query, then a refresh) stops, so type 2 stops the
        // only one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Seconds are converted to milliseconds with a one-second tick.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3725 ms-seconds left gives hours 1, leftSeconds 125, minutes 2, seconds
                // 5, shown as the prefix text plus "01:02:05". Hours are not wrapped at 24, so
                // 90000 seconds shows "25:00:00".
                int hours = (int) ((millisUntilFinished / 1000) / 3600);
                int leftSeconds = (int) ((millisUntilFinished / 1000) % 3600);
                int minutes = leftSeconds / 60;
                int seconds = leftSeconds % 60;
                StringBuffer sBuffer = new StringBuffer();
                // The prefix string is looked up again on every tick, and the remaining time is
                // appended straight after it.
                String textStr = mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_account_cancel_time_tv"));
                sBuffer.append(textStr);
                String hoursStr = "" + hours;
                if (hours < 10) {
                    hoursStr = "0" + hoursStr;
                }
                sBuffer.append(hoursStr);
                sBuffer.append(":");
                String minutesStr = "" + minutes;
                if (minutes < 10) {
                    minutesStr = "0" + minutesStr;
                }
                sBuffer.append(minutesStr);
                sBuffer.append(":");
                String secondsStr = "" + seconds;
                if (seconds < 10) {
                    secondsStr = "0" + secondsStr;
                }
                sBuffer.append(secondsStr);
                mk_account_cancel_time_tv.setText(sBuffer.toString());
            }

            @Override
            public void onFinish() {
                // When the countdown runs out, the app is asked to exit through the init listener.
                // Nothing happens if no listener is set.
                if (MKCommplatformSDK.getInstance().getOnInitListener() != null) {
                    MKCommplatformSDK.getInstance().getOnInitListener().exitAppCallBack();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks on views that are gone, and onFinish's exit callback after leaving.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        // Same orientation lock as the other SDK pages, skipped on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);   // 竖屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);    // 横屏
            }
        }
        super.onResume();
    }

}
