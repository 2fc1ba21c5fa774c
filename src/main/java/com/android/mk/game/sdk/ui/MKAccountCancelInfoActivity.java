/*
 * Collects a real name and an 18-character ID number for the account-cancellation identity check,
 * and posts them to the server with the saved uuid and token. Two text watchers share the
 * isNameInput and isIdCardInput flags: each sets its own flag and reads the other's, so the
 * confirm button is enabled only while both fields hold text. On confirm the input is validated
 * and both values are saved to shared preferences before the request is sent. A reply with error 0
 * closes this screen and opens the next cancellation step through the SDK singleton. Any other
 * reply, or a failed request, shows a toast.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.http.MKLoadingHandler;
import com.android.mk.game.sdk.http.api.MKAccountCancelCheckInfoMethod;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @type class
 * @description 注销账号身份信息验证界面
 */
public class MKAccountCancelInfoActivity extends MKBaseActivity {

    private ImageView mk_close_img;
    private Button btn_cancel;
    private Button btn_confirm;
    private EditText mk_real_name_et;
    private EditText mk_real_name_card_et;

    /**
     * Assigned to this in onCreate before findViews runs, because every resource lookup,
     * preference read and toast here goes through it.
     */
    private Context mContext;
    /**
     * True while the name field is non-empty. Together with isIdCardInput it decides whether the
     * confirm button is enabled.
     */
    private Boolean isNameInput = false;
    /**
     * True while the ID card field is non-empty.
     */
    private Boolean isIdCardInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name through MKResourceUtil, and it must be set before
        // findViews, whose findViewById lookups search this layout.
        setContentView(MKResourceUtil.getLayout(MKAccountCancelInfoActivity.this, "mk_account_cancel_info_activity"));
        mContext = this;

        // findViews also attaches the text watchers. Until the first edit, the confirm button
        // keeps whatever enabled state and background the layout gives it.
        findViews();

        setListeners();
    }

    private void findViews() {
        //头部关闭
        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));

        //取消按钮
        btn_cancel = findViewById(MKResourceUtil.getId(mContext, "btn_cancel"));
        //确认按钮
        btn_confirm = findViewById(MKResourceUtil.getId(mContext, "btn_confirm"));

        //姓名
        mk_real_name_et = findViewById(MKResourceUtil.getId(mContext, "mk_real_name_et"));
        //身份证号
        mk_real_name_card_et = findViewById(MKResourceUtil.getId(mContext, "mk_real_name_card_et"));

        //姓名
        mk_real_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged receives the field's whole current text, not just the edit. Typing
                // "a" and then deleting it sets the flag true and then back to false.
                if (s.toString().length() > 0) {
                    isNameInput = true;
                } else {
                    isNameInput = false;
                }

                // Uses this field's own length plus the other field's flag. For example, name "Li"
                // with an empty ID field leaves the button disabled and grey.
                if (s.toString().length() > 0 && isIdCardInput) {
                    btn_confirm.setEnabled(true);
                    btn_confirm.setBackgroundResource(MKResourceUtil.getDrawable("mk_editor_btn_shape"));
                } else {
                    btn_confirm.setEnabled(false);
                    btn_confirm.setBackgroundResource(MKResourceUtil.getDrawable("mk_editor_grey_btn_shape"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //身份证号
        mk_real_name_card_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the name watcher: it updates isIdCardInput and checks it against
                // isNameInput.
                if (s.toString().length() > 0) {
                    isIdCardInput = true;
                } else {
                    isIdCardInput = false;
                }

                if (s.toString().length() > 0 && isNameInput) {
                    btn_confirm.setEnabled(true);
                    btn_confirm.setBackgroundResource(MKResourceUtil.getDrawable("mk_editor_btn_shape"));
                } else {
                    btn_confirm.setEnabled(false);
                    btn_confirm.setBackgroundResource(MKResourceUtil.getDrawable("mk_editor_grey_btn_shape"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setListeners() {
        mk_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelInfoActivity.this.finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelInfoActivity.this.finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed here, but the watchers count untrimmed length. A field
                // holding only spaces can therefore enable the button and still be rejected below
                // with a toast.
                String realName = mk_real_name_et.getText().toString().trim();
                String realNameCard = mk_real_name_card_et.getText().toString().trim();
                if (realName == null || realName.length() == 0) {
                    MKCommplatformSDK.getInstance().mkToast(mContext, "请输入姓名").show();
                    return;
                }

                if (realNameCard == null || realNameCard.length() == 0) {
                    MKCommplatformSDK.getInstance().mkToast(mContext, "请输入身份证号").show();
                    return;
                }

                //检查身份证号格式
                if (realNameCard.length() != 18) {
                    // Any length other than 18 ends here; for example, a 15-character number gets
                    // the format error and no request is sent.
                    MKCommplatformSDK.getInstance().mkToast(mContext, "身份证号格式错误").show();
                } else {
                    // matches() needs the whole substring to fit the pattern, so one letter among
                    // the first 17 characters fails.
                    Pattern pattern = Pattern.compile("[0-9]*");
                    // The first 17 characters must be digits. The 18th, the check character, is
                    // not checked, so a number ending in X passes.
                    Matcher digitsMatcher = pattern.matcher(realNameCard.substring(0, 17));
                    if (!digitsMatcher.matches()) {
                        MKCommplatformSDK.getInstance().mkToast(mContext, "身份证号格式错误").show();
                        return;
                    }
                    // Both values are saved to preferences before the server answers, so they stay
                    // stored even if the check fails.
                    MKSharedPreferencesUtil.setParam(mContext, "mk_real_name", realName);
                    MKSharedPreferencesUtil.setParam(mContext, "mk_real_name_card", realNameCard);
                    accountCancelCheckInfo(realName, realNameCard);
                }
            }
        });
    }

    //验证身份
    private void accountCancelCheckInfo(String realName, String realNameCard) {
        // uuid and token default to an empty string when absent from preferences, and are sent
        // unchanged.
        MKAccountCancelCheckInfoMethod method = new MKAccountCancelCheckInfoMethod();
        method.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid",
                "");
        method.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token",
                "");
        method.realname = realName;
        method.idcard = realNameCard;

        // Each callback calls super first, so the handler's own handling runs before this screen
        // reacts.
        method.post(new MKLoadingHandler(MKAccountCancelInfoActivity.this) {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                MKLogger.i(MKBaseActivity.TAG, "accountCancelCheckInfo:" + content);

                try {
                    JSONObject jo = new JSONObject(content);
                    if (jo != null) {
                        // optInt returns 0 when "error" is missing, so such a reply counts as
                        // success. If "msg" is missing, getString throws and the catch shows the
                        // network-error toast instead.
                        if (jo.optInt("error") != 0) {
                            MKCommplatformSDK.getInstance().mkToast(mContext, jo.getString("msg")).show();
                            return;
                        }
                        // This screen finishes before the next one is requested, so it is not left
                        // on the back stack.
                        MKAccountCancelInfoActivity.this.finish();
                        MKCommplatformSDK.getInstance().goAccountCancelAgainTipActivity();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is reported with the same network-error text
                    // as a failed request.
                    MKCommplatformSDK
                            .getInstance()
                            .mkToast(
                                    MKAccountCancelInfoActivity.this,
                                    mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_network_error")))
                            .show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                MKCommplatformSDK
                        .getInstance()
                        .mkToast(
                                MKAccountCancelInfoActivity.this,
                                mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_network_error")))
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        // The orientation is not requested on API 26. Any orientation value other than
        // MKConstants.SCREEN_PORTRAIT gives sensor landscape. It is set before super.onResume,
        // where the base class shows the content.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() != MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        super.onResume();
    }
}
