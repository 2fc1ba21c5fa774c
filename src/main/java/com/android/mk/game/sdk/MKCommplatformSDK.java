package com.android.mk.game.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.android.mk.game.sdk.adapter.MKGiftModel;
import com.android.mk.game.sdk.adapter.MKOldGiftModel;
import com.android.mk.game.sdk.adapter.MKOldSurveyModel;
import com.android.mk.game.sdk.adapter.MKSurveyModel;
import com.android.mk.game.sdk.api.OnInitListener;
import com.android.mk.game.sdk.api.OnInitUserSurveyListener;
import com.android.mk.game.sdk.api.OnLoginStateListener;
import com.android.mk.game.sdk.api.OnMKPayStateListener;
import com.android.mk.game.sdk.api.OnMKQQLoginSuccessListener;
import com.android.mk.game.sdk.api.OnMKWXLoginSuccessListener;
import com.android.mk.game.sdk.api.OnMKWXPayStatusListener;
import com.android.mk.game.sdk.api.OnRefreshBindAccountUIListener;
import com.android.mk.game.sdk.api.OnRefreshUserCenterUIListener;
import com.android.mk.game.sdk.api.OnSubmitTADataListener;
import com.android.mk.game.sdk.entity.MKOrderInfo;
import com.android.mk.game.sdk.http.MKAsyncHttpResponseHandler;
import com.android.mk.game.sdk.http.MKLoadingHandler;
import com.android.mk.game.sdk.http.api.MKActivateMethod;
import com.android.mk.game.sdk.http.api.MKAutoLoginMethod;
import com.android.mk.game.sdk.http.api.MKCheckOrderMethod;
import com.android.mk.game.sdk.http.api.MKInitMethod;
import com.android.mk.game.sdk.http.api.MKMobileBindMethod;
import com.android.mk.game.sdk.http.api.MKMobileLoginMethod;
import com.android.mk.game.sdk.http.api.MKMobileTokenBindMethod;
import com.android.mk.game.sdk.http.api.MKMobileTokenLoginMethod;
import com.android.mk.game.sdk.http.api.MKPayFcmCheckMethod;
import com.android.mk.game.sdk.http.api.MKRealNameVerifyMethod;
import com.android.mk.game.sdk.http.api.MKThreadBindMethod;
import com.android.mk.game.sdk.http.api.MKThreadLoginMethod;
import com.android.mk.game.sdk.http.api.MKTouristLoginMethod;
import com.android.mk.game.sdk.http.api.MKUserOldSurveyMethod;
import com.android.mk.game.sdk.http.api.MKUserSurveyInitMethod;
import com.android.mk.game.sdk.http.api.MKUserSurveyMethod;
import com.android.mk.game.sdk.ui.MKAccountCancelAgainTipActivity;
import com.android.mk.game.sdk.ui.MKAccountCancelCompleteActivity;
import com.android.mk.game.sdk.ui.MKAccountCancelInfoActivity;
import com.android.mk.game.sdk.ui.MKAccountCancelPrivacyActivity;
import com.android.mk.game.sdk.ui.MKAccountCancelTipActivity;
import com.android.mk.game.sdk.ui.MKBindAccountActivity;
import com.android.mk.game.sdk.ui.MKBindAccountPhoneActivity;
import com.android.mk.game.sdk.ui.MKFCMOneTipActivity;
import com.android.mk.game.sdk.ui.MKFCMTwoTipActivity;
import com.android.mk.game.sdk.ui.MKLoginInvalidActivity;
import com.android.mk.game.sdk.ui.MKOneKeyLoginLoadingActivity;
import com.android.mk.game.sdk.ui.MKPayWeb;
import com.android.mk.game.sdk.ui.MKPrivacyActivity;
import com.android.mk.game.sdk.ui.MKPrivacyTipActivity;
import com.android.mk.game.sdk.ui.MKSwitchAccountActivity;
import com.android.mk.game.sdk.ui.MKSwitchAccountPhoneActivity;
import com.android.mk.game.sdk.ui.MKSwitchAccountTipActivity;
import com.android.mk.game.sdk.ui.MKSwitchAccountTouristTipActivity;
import com.android.mk.game.sdk.ui.MKUserCenterActivity;
import com.android.mk.game.sdk.ui.MKUserCenterPrivacyActivity;
import com.android.mk.game.sdk.ui.MKUserOldNoSurveyActivity;
import com.android.mk.game.sdk.ui.MKUserOldSurveyActivity;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
import com.android.mk.game.sdk.ui.MKUserSurveyActivity;
import com.android.mk.game.sdk.util.MKActivityManager;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKHttpUtil;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKMobileUtil;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;
import com.android.mk.game.sdk.util.WebSocketUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all SDK state in one process-wide object; fields are written from network callbacks and
 * read back by the SDK's screens through the getters and setters at the end of the class, so the
 * field values always reflect the most recent reply.
 */
public class MKCommplatformSDK {
	
	/**
	 * Result code compared against the VerifyListener code in oneKeyLoginActivity and
	 * oneKeyBindActivity; only this value opens the one-key loading screen with the returned
	 * token.
	 */
	public static final int CODE_LOGIN_SUCCESS = 6000;//登录成功
	public static final int CODE_LOGIN_FAILED = 6001;//登录失败
	public static final int CODE_LOGIN_CANCELED = 6002;//登录取消
	private static String TAG = "MKSDK";
	/**
	 * Created on the first getInstance call; the constructor is package-private, so callers in
	 * other packages always go through getInstance and share this one object.
	 */
	private static MKCommplatformSDK instance;

	/**
	 * Game-supplied parameters, replaced as a whole by initMKSDK. Keys read in this class are
	 * "bugly_appid" for crash reporting, "game_secret" when the pay URL query is built, and
	 * "game_id" for the websocket handshake. It starts as an empty map, so a lookup before init
	 * returns null instead of failing.
	 */
	private static HashMap<String, String> paramsMap = new HashMap<>();

	/**
	 * The Activity most recently handed to initMKSDK, goLogin or goDJLogin. It is static so
	 * getContext can give it to other classes, and every Intent, toast and preference access in
	 * this class goes through it, so it must be set before any other method is used.
	 */
	private static Activity context;
	/**
	 * Set by goDJLogin and goAutoLogin; in the goLogin path it holds the device ID. It is sent as
	 * user_name by phone login, phone and token binding and the pay anti-addiction check.
	 */
	private String account;
	private OnInitListener onInitListener;
	private OnRefreshUserCenterUIListener onRefreshUserCenterUIListener;
	private OnRefreshBindAccountUIListener onRefreshBindAccountUIListener;
	private OnSubmitTADataListener onSubmitTADataListener;
	/**
	 * Chooses how a third-party, phone or token login is treated. True means the login came from
	 * the login-invalid flow, so every SDK screen closes and the game receives loginSuccess as
	 * after a first login; false means an account switch from the user center. Only
	 * setLoginInvalidIn changes it.
	 */
	private Boolean isLoginInvalidIn = false;
	/**
	 * Set true by switchLoginSuccess and false by loginSuccess. After real-name verification,
	 * goRealNameVerify and refreshSsid read it to repeat the same kind of success callback the
	 * game saw last.
	 */
	private Boolean isSwitchLogin = false;
	/**
	 * Order passed to the latest pay call; every payDoneHandler callback hands it back,
	 * commitPayInitOrder reads its fields, and goRealNameVerify reuses it when a blocked payment
	 * is retried.
	 */
	private MKOrderInfo mkOrderInfo;
	private OnLoginStateListener onLoginStateListener;
	private OnMKPayStateListener onMKPayStateListener;
	private OnMKWXPayStatusListener onMKWXPayStatusListener;
	private OnMKWXLoginSuccessListener onMKWXLoginSuccessListener;
	private OnMKQQLoginSuccessListener onMKQQLoginSuccessListener;
	private Application application;
	/**
	 * Pay result recorded from outside through setPayStatus. checkOrder consults it only when the
	 * server reports status 6, and clears it to an empty string afterwards.
	 */
	private String payStatus;
	private String order_money;

	/**
	 * When 1, runWebsocket connects to its fixed test host instead of the host from the system
	 * property; changed only through setIs_test.
	 */
	private int is_test = 0;

	private String user_policy;

	// 是否已登录
	private Boolean isLogin = false;
	private ArrayList<String> loginTypeSetting = new ArrayList<>();
	// 是否已实名
	private int idCardState;
	/**
	 * Filled from the config's "weixin" provider entry after baseDecode; weixinAppKey next to it
	 * is only ever set through setWeixinAppKey.
	 */
	private String weixinAppID;
	private String weixinAppKey;
	private String qqAppID;
	/**
	 * Open states of the "jiguang", "qq" and "weixin" providers, copied from the config's
	 * third_login array; a provider missing from that array keeps the default 2. The one-key
	 * dialogs show both icons only when the QQ and Weixin states are both 1.
	 */
	private int phoneOpenState = 2;
	private int qqOpenState = 2;
	private int weixinOpenState = 2;
	// 是否绑定手机号
	private int bindPhone = 0;
	// 是否绑定微信
	private int bindWeixin = 0;
	// 是否绑定QQ
	private int bindQQ = 0;
	/**
	 * Set true by refreshSsid; otherwise changed only through setRealNameVerify.
	 */
	private Boolean isRealNameVerify = false;
	private String android_id;
	private Boolean isFCMRealNameVerify = false;
	/**
	 * Copied from the "birthday" field of each login or verification reply and exposed through
	 * getBirthDay.
	 */
	private String birthDay;

	// 支付结果回调：1、2、3 对应 payStateCallBack 的状态
	public Handler payDoneHandler = new Handler() {
		// The Handler is built when the instance is constructed, so it is bound to the Looper of
		// the thread that first called getInstance; checkOrder posts PAY_SUCCESS, PAY_CANCEL or
		// PAY_FAIL here so the listener runs on that thread. Messages are dropped while no
		// listener is set, other what values are ignored, and each callback carries the current
		// mkOrderInfo.
		@Override
		public void handleMessage(Message msg) {
			if (onMKPayStateListener != null) {
				switch (msg.what) {
					case MKConstants.PAY_SUCCESS:
						onMKPayStateListener.payStateCallBack(MKConstants.PAY_SUCCESS, mkOrderInfo);
						break;
					case MKConstants.PAY_CANCEL:
						onMKPayStateListener.payStateCallBack(MKConstants.PAY_CANCEL, mkOrderInfo);
						break;
					case MKConstants.PAY_FAIL:
						onMKPayStateListener.payStateCallBack(MKConstants.PAY_FAIL, mkOrderInfo);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Package-private and empty; all state comes from field initializers and initMKSDK.
	 */
	MKCommplatformSDK() {
		
	}

	/**
	 * 查询订单状态
	 */
	public void checkOrder(String order_id, Activity act) {
		// Asks the server for an order's state with the stored uuid and token, turns the reply
		// into one payDoneHandler message, and finishes every SDK activity when the reply or a
		// failure arrives, whatever the outcome.
		MKCheckOrderMethod m = new MKCheckOrderMethod();
		m.uuid = (String) MKSharedPreferencesUtil.getParam(MKCommplatformSDK.getContext(), "uuid", "");
		m.ssid = (String) MKSharedPreferencesUtil.getParam(MKCommplatformSDK.getContext(), "token", "");
		m.order_id = order_id;
		m.post(MKCommplatformSDK.getContext(), new MKAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.d(TAG, "==checkOrder==" + content);
				JSONObject jo = null;
				// A body that is not JSON leaves jo null, so no pay callback is sent, but the
				// activities are still finished below.
				try {
					jo = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jo != null) {
					// A nonzero error shows the server message and returns early after finishing
					// the SDK activities itself; the game receives no pay callback in that case.
					if (jo.optInt("error") != 0) {
						Toast.makeText(MKCommplatformSDK.getContext(), jo.optString("msg"), Toast.LENGTH_SHORT).show();
						MKActivityManager.getAppManager().finishAllActivity();
						return;
					}
					JSONObject data = jo.optJSONObject("data");
					if (data != null) {
						// Status mapping: 0 gives PAY_SUCCESS, 1 gives PAY_CANCEL, 6 defers to the
						// local payStatus, and any other value gives PAY_FAIL. optInt returns 0
						// for a missing status, which lands in the success branch. A missing data
						// object sends nothing.
						int code = data.optInt("status");
						Log.d(TAG, "==checkOrder1==" + code);
						if (code == 0) {
							payDoneHandler.sendEmptyMessage(MKConstants.PAY_SUCCESS);
						} else if (code == 1) {
							payDoneHandler.sendEmptyMessage(MKConstants.PAY_CANCEL);
						} else if (code == 6) {
							// 以本地记录的支付状态为准
							if ("1".equals(payStatus)) {
								// Local payStatus "1" sends fail, "2" cancel, "0" success; null or
								// any other string also sends fail.
								payDoneHandler.sendEmptyMessage(MKConstants.PAY_FAIL);
							} else if ("2".equals(payStatus)) {
								payDoneHandler.sendEmptyMessage(MKConstants.PAY_CANCEL);
							} else if ("0".equals(payStatus)) {
								payDoneHandler.sendEmptyMessage(MKConstants.PAY_SUCCESS);
							} else {
								payDoneHandler.sendEmptyMessage(MKConstants.PAY_FAIL);
							}
							// Clearing the local status keeps one order's recorded result from
							// deciding a later order that also comes back with status 6.
							setPayStatus("");
						} else {
							payDoneHandler.sendEmptyMessage(MKConstants.PAY_FAIL);
						}
					}
				}
				// Reached after every reply except the error branch above, which already finished
				// the activities and returned.
				MKActivityManager.getAppManager().finishAllActivity();
			}
			@Override
			public void onFailure(Throwable error) {
				MKActivityManager.getAppManager().finishAllActivity();
			}
		});
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; that first
	 * call also fixes which Looper payDoneHandler uses.
	 */
	public static MKCommplatformSDK getInstance() {
		if (instance == null) {
			instance = new MKCommplatformSDK();
		}
		return instance;
	}

	/**
	 * Must be called before any login or pay method. Stores the Activity and parameter map in the
	 * static fields and keeps the listeners and orientation, optionally starts crash reporting,
	 * then starts activation and the one-key setup. The init outcome reaches the game later
	 * through OnInitListener, not on return.
	 */
	public void initMKSDK(Activity context, HashMap<String, String> paramsMap, int screenOrientation, OnInitListener onInitListener, OnLoginStateListener onLoginStateListener, OnSubmitTADataListener onSubmitTADataListener) {
		MKCommplatformSDK.context = context;
		MKCommplatformSDK.paramsMap = paramsMap;
		this.onInitListener = onInitListener;
		this.screenOrientation = screenOrientation;
		this.onLoginStateListener = onLoginStateListener;
		this.onSubmitTADataListener = onSubmitTADataListener;

		// Crash reporting starts only when "bugly_appid" is present and nonempty; the final false
		// is the debug flag of initCrashReport.
		if (paramsMap.get("bugly_appid") != null && paramsMap.get("bugly_appid").length() > 0) {
			MKLogger.e(TAG, "=CrashReport=");

			CrashReport.initCrashReport(context, paramsMap.get("bugly_appid"), false);
		}
		// activate always ends in initSettingParams, which reports the init result; initOneKeyInit
		// is called before the delayed thread so the verification library is initialised before
		// preLogin is tried.
		activate();
		initOneKeyInit();
		// The 500 ms pause runs on a plain background thread, so the calling thread is not
		// blocked; an interrupt only cuts the wait short and preLogin still runs.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				initOneKeyLoginInfo();
			};
		}.start();
	}

	/**
	 * Initialises the verification library in debug mode; a result code of 7000 marks one-key
	 * phone login as available, other codes leave the flag unchanged.
	 */
	private void initOneKeyInit() {
		JVerificationInterface.setDebugMode(true);
		JVerificationInterface.init(context, new RequestCallback<String>() {
			@Override
			public void onResult(int code, String result) {
				MKLogger.e(TAG, "onResult: code=" + code);
				if (code == 7000) {
					isGetPhoneNumber = true;
				}
			}
		});
	}
	/**
	 * Decides whether oneKeyLoginActivity and oneKeyBindActivity show the library's one-key dialog
	 * or fall back to the manual phone screens. A 7000 result from init or preLogin sets it;
	 * checkVerifyEnable returning false resets it.
	 */
	private Boolean isGetPhoneNumber = false;

	/**
	 * Runs on the background thread started in initMKSDK. When the device cannot use verification
	 * the flag is cleared; otherwise preLogin is tried with a 5000 ms timeout and only a 7000
	 * result sets the flag.
	 */
	private void initOneKeyLoginInfo() {
		Boolean verifyEnable = JVerificationInterface.checkVerifyEnable(context);
		if (!verifyEnable) {
			isGetPhoneNumber = false;
		} else {
			JVerificationInterface.preLogin(context, 5000, new PreLoginListener() {
				@Override
				public void onResult(int code, String content) {

					MKLogger.e(TAG, "onResult: code=" + code);
					if (code == 7000) {
						isGetPhoneNumber = true;
					}
				}
			});
		}
	}

	/**
	 * 激活接口
	 */
	private void activate() {
		// The activation request is sent until one reply with error 0 has been stored as
		// MKSDKActivate in preferences; after that it is skipped. Init continues in
		// initSettingParams on success, on failure and when already activated.
		MKLogger.i(TAG, "activate");
		Boolean isMKSDKActivate = (Boolean) MKSharedPreferencesUtil.getParam(context, "MKSDKActivate", false);
		if (!isMKSDKActivate) {
			MKActivateMethod m = new MKActivateMethod();
			m.post( new MKAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// The config request starts before the activation reply is examined, so a
					// rejected or unparsable activation still lets init go on; only the stored
					// flag depends on the reply.
					initSettingParams();

					JSONObject jo = null;
					try {
						jo = new JSONObject(content);
					} catch (JSONException e) {
						// 返回数据解析失败
					}
					if (jo != null) {
						if (jo.optInt("error") != 0) {
						} else {
							MKSharedPreferencesUtil.setParam(context, "MKSDKActivate",
									true);
						}
					}
				}
				@Override
				public void onFailure(Throwable error) {
					initSettingParams();
				}
			});
		} else {
			initSettingParams();
		}
	}

	private void initSettingParams() {
		// Fetches the game config and turns it into init success or failure. Any nonzero error,
		// missing data, missing game_cfg or game_other_cfg, or JSON exception calls initFail; a
		// network failure calls initFail and shows the network-error toast. On success the feature
		// switches, provider states and policy URLs are stored before init is reported.
		MKInitMethod method = new MKInitMethod();
		method.post( new MKAsyncHttpResponseHandler() {
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "initSettingParams:" + content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							initFail();
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								initFail();
							}else{

								JSONObject game_other_cfg = joData.optJSONObject("game_other_cfg");

								JSONObject game_cfg = joData.optJSONObject("game_cfg");

								if (game_cfg == null) {
									initFail();
									return;
								}else{
									if (game_other_cfg == null) {
										initFail();
										return;

									}

								}
								// Each anti-addiction value is copied only when its key has a
								// nonempty value, so absent keys keep the field defaults: 2 for
								// the three switches and 60*60 = 3600 for fcmTime.
								if (game_cfg.optString("fcm_enable") != null && game_cfg.optString("fcm_enable").length()>0) {
									fcmOpen = game_cfg.optInt("fcm_enable");
								}
								if (game_cfg.optString("online_time_open") != null && game_cfg.optString("online_time_open").length()>0) {
									fcmOnlineTimeOpen = game_cfg.optInt("online_time_open");
								}
								if (game_cfg.optString("pay_fcm_enable") != null && game_cfg.optString("pay_fcm_enable").length()>0) {
									fcmPayOpen = game_cfg.optInt("pay_fcm_enable");
								}
								if (game_cfg.optString("fcm_limit_time") != null && game_cfg.optString("fcm_limit_time").length()>0) {
									fcmTime = game_cfg.optInt("fcm_limit_time");
								}
								// A nonempty tip replaces fcmMsg and also resets the stored
								// play_time to 0, which onFcmMessage later compares with incoming
								// play times.
								if (game_cfg.optString("fcm_tips") != null && game_cfg.optString("fcm_tips").length()>0) {
									fcmMsg = game_cfg.optString("fcm_tips");
									MKSharedPreferencesUtil.setParam(context, "play_time", 0);
								}
								// A missing current_timestamp becomes 0 through optLong; this
								// field is not updated again in this class.
								current_timestamp = game_cfg.optLong("current_timestamp");
								
								// Walks every provider entry. A provider listed twice keeps its
								// last values, providers other than the three named ones are
								// ignored, and both app IDs pass through baseDecode before being
								// stored.
								JSONArray third_login = game_other_cfg.optJSONArray("third_login");
								for (int i = 0; i < third_login.length(); i++) {
									String loginType = ((JSONObject) (third_login.get(i))).optString("provider");
									if ("jiguang".equals(loginType)) {
										phoneOpenState = ((JSONObject) (third_login.get(i))).optInt("open");
									} else if ("qq".equals(loginType)) {
										qqAppID =  ((JSONObject) (third_login.get(i))).optString("appid");
										qqAppID =  baseDecode( qqAppID );
										qqOpenState = ((JSONObject) (third_login.get(i))).optInt("open");
										MKLogger.d(TAG, "=qqAppID=" + qqAppID);
									} else if ("weixin".equals(loginType)) {
										weixinAppID =  ((JSONObject) (third_login.get(i))).optString("appid");
										weixinAppID = baseDecode(weixinAppID);
										MKLogger.d(TAG, "=weixinAppID=" + weixinAppID);
										weixinOpenState = ((JSONObject) (third_login.get(i))).optInt("open");
									}
								}
								// Both policy strings are kept in fields and in preferences; the
								// delete policy is also exposed through getDelete_user_policy.
								user_policy = game_other_cfg.optString("user_policy");
								
								MKSharedPreferencesUtil.setParam(context, "user_policy", user_policy);

								delete_user_policy = game_other_cfg.optString("delete_user_policy");
								MKSharedPreferencesUtil.setParam(context, "delete_user_policy", delete_user_policy);

								// user_policy_open 1 goes through showPrivacyActivity, which
								// reports success at once if agreement was already stored; any
								// other value stores agreement and reports success directly.
								if (game_other_cfg.optInt("user_policy_open") == 1) {
									showPrivacyActivity(user_policy);
								} else {
									MKSharedPreferencesUtil.setParam(context, "UserPolicyActivate",	true);
									initSuccess();
								}
							}
						}
					}

				} catch (JSONException e) {
					initFail();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				initFail();
				mkToast(context, context.getApplication().getApplicationContext().getResources().getString(MKResourceUtil.getString(context.getApplication(), "mk_network_error"))).show();
			}
		});
	}

	/**
	 * 用户调查功能
	 */

	private String serverID = "0";
	/**
	 * Number of entries in the last survey list; set by getUserSurvey and exposed through
	 * getUserSurveyNum.
	 */
	private int userSurveyNum;
	/**
	 * Rebuilt from scratch on each successful getUserSurvey and exposed through getSurveyList.
	 */
	private List<MKSurveyModel> surveyList;
	private String delete_user_policy;

	/**
	 * Filled by getUserOldSurvey only when the reply has at least one entry; an empty reply leaves
	 * the previous list in place.
	 */
	private List<MKOldSurveyModel> oldSurveyList;

	private int userOldSurveyNum;
	private String[] userOldSurveyTime;
	/**
	 * Nonzero enables getUserSurvey. Set from "is_open" by goUserCenterActivity(0) and
	 * isUserSurveyOpen, and reset to 0 when goUserCenterActivity(0) gets an error or a missing
	 * data object.
	 */
	private int userSurveyOpen = 0;

	// 函数：初始化用户调查

	public void initUserSurvey(String role_id, String server_id) {

		// Only records the IDs used by the survey requests and the user-center survey check; no
		// request is made here.
		serverID = server_id;
		roleID = role_id;

	}

	/**
	 * Stays null until initUserSurvey or isUserSurveyOpen sets it, in which case the survey
	 * requests send a null role_id.
	 */
	private String roleID;

	// 函数：获取用户调查内容

	public void getUserSurvey(final Activity context) {
		// Does nothing while userSurveyOpen is 0. Otherwise fetches surveys for the stored server
		// and role: error 1 opens the survey screen with goUserSurvey 0, any other nonzero error
		// returns silently, and success rebuilds surveyList and opens it with 1.
		if (userSurveyOpen != 0) {
			MKUserSurveyMethod surveyMethod = new MKUserSurveyMethod();
			surveyMethod.server_id = serverID;
			surveyMethod.role_id = roleID;
			surveyMethod.token = (String) MKSharedPreferencesUtil.getParam(context, "token", "");
			surveyMethod.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid", "");
			surveyMethod.post( new MKLoadingHandler(context) {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					MKLogger.i(TAG, "getUserSurvey:" + content);

					try {
						JSONObject jo = new JSONObject(content);
						if (jo != null) {
							if (jo.optInt("error") != 0) {
								if (jo.optInt("error") != 1) {
									return;
								}
								goUserSurveyActivity(0);
								return;
							}
							JSONObject joData = jo.optJSONObject("data");
							JSONArray jsonArray;
							if (joData != null) {
								// getJSONArray and getString throw when a key is missing, which
								// drops to the catch and only logs, so no screen opens for a
								// malformed survey.
								jsonArray = joData.getJSONArray("survey");
								userSurveyNum = jsonArray.length();
								surveyList = new ArrayList<MKSurveyModel>();

								// Example: two surveys with three gifts each give userSurveyNum 2
								// and a list of two models, each holding three MKGiftModel entries
								// in reply order.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject joSurveyData = jsonArray.getJSONObject(i);
									MKSurveyModel surveyModel = new MKSurveyModel();
									surveyModel.surveyTime = joSurveyData.getString("countdown");
									surveyModel.surveyUrl = joSurveyData.getString("survey_url");
									JSONArray jsonArrayGift = joSurveyData.getJSONArray("gift_content");

									for (int j = 0; j < jsonArrayGift.length(); j++) {
										MKGiftModel giftModel = new MKGiftModel();
										JSONObject joSurveyDataGift = jsonArrayGift.getJSONObject(j);
										giftModel.giftImage = joSurveyDataGift.getString("icon_url");
										giftModel.giftNum = joSurveyDataGift.getString("gift_num");
										surveyModel.giftList.add(giftModel);
									}
									surveyList.add(surveyModel);
								}
								goUserSurveyActivity(1);
							}
						}
					} catch (JSONException e) {
						MKLogger.i(TAG, "exception:" + e);
					}
				}
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		}
	}

	public void getUserOldSurvey(){
		// Loads completed surveys with the stored uuid. Any error, an empty list or a parse
		// exception opens the no-survey screen; a nonempty list fills oldSurveyList and opens the
		// old-survey screen. A missing data object opens nothing, and a network failure only
		// toasts.
		MKUserOldSurveyMethod m = new MKUserOldSurveyMethod();
		m.server_id = serverID;
		m.role_id = roleID;
		m.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid", "");
		m.post( new MKLoadingHandler(context) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "getUserOldSurvey:" + content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							goUserOldNoSurveyActivity();
						} else {
							JSONObject joData = jo.optJSONObject("data");
							JSONArray jsonArray;
							if (joData != null) {
								jsonArray = joData.getJSONArray("survey");
								userOldSurveyNum = jsonArray.length();
								if (userOldSurveyNum != 0) {
									oldSurveyList = new ArrayList<MKOldSurveyModel>();

									for (int i = 0; i < jsonArray.length(); i++)
									{
										MKOldSurveyModel surveyOldModel = new MKOldSurveyModel();
										JSONObject joSurveyData = jsonArray.getJSONObject(i);
										// complete_time, gift_content, icon_url and gift_num are
										// required; a missing one throws and sends the user to the
										// no-survey screen.
										surveyOldModel.surveyTime = joSurveyData.getString("complete_time");
										JSONArray jsonArrayGift = joSurveyData.getJSONArray("gift_content");
										for (int j = 0; j < jsonArrayGift.length(); j++) {
											MKOldGiftModel giftModel = new MKOldGiftModel();
											JSONObject joSurveyDataGift = jsonArrayGift.getJSONObject(j);
											giftModel.giftImage = joSurveyDataGift.getString("icon_url");
											giftModel.giftNum = joSurveyDataGift.getString("gift_num");
											surveyOldModel.giftList.add(giftModel);
										}
										oldSurveyList.add(surveyOldModel);
									}
									goUserOldSurveyActivity();
								} else {
									goUserOldNoSurveyActivity();
								}
							}
						}
					}
				} catch (JSONException e) {
					goUserOldNoSurveyActivity();
				}

			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mkToast(context, context.getApplication().getApplicationContext().getResources().getString(MKResourceUtil.getString(context.getApplication(), "mk_network_error"))).show();
			}
		});
	}
	/**
	 * 登录接口
	 */
	public void goLogin(Activity activity) {
		// Replaces the static context, so all later Intents, toasts and preference reads use this
		// Activity.
		context = activity;
		String uuid = (String) MKSharedPreferencesUtil.getParam(activity, "uuid",
				"");
		MKLogger.i(TAG, "uuid=" + uuid);
		// The cached device ID is read first; only an empty or missing value calls
		// MKMobileUtil.getAndroidId and stores the result, so later launches send the same ID.
		android_id = (String)MKSharedPreferencesUtil.getParam(activity, "android_id", "");
		if (android_id == null || android_id.length()==0) {
			android_id = MKMobileUtil.getAndroidId();
		    MKSharedPreferencesUtil.setParam(activity, "android_id", android_id);
		}
		MKLogger.i(TAG, "android_id:" + android_id);

		MKLogger.i(TAG, "save_androidid:" + MKSharedPreferencesUtil.getParam(activity, "android_id", ""));
		// Any nonempty stored uuid means an earlier login exists, so the session is resumed with
		// the device ID kept as the fallback account; otherwise the device ID registers a tourist
		// account.
		if (!TextUtils.isEmpty(uuid) && uuid.length() >= 1) {
			// 有账号，自动登录（游客或者第三方）
			goAutoLogin(android_id);
		} else {
			// 第一次登录，游客登录
			goTouristLogin(activity, android_id);

		}
	}

	/**
	 * Logs in as a tourist with a caller-supplied account string as the device_id instead of the
	 * device ID, and keeps that string in account for later phone login, binding and pay checks.
	 */
	public void goDJLogin(Activity activity, String account) {
		context = activity;
		this.account = account;

		goTouristLogin(activity, account);

	}


	/**
	 * 游客登录接口
	 */
	public void goTouristLogin(final Activity mContext, final String account) {
		// Registers or resumes a tourist account for the given device_id. On success it stores the
		// identity, sets idCardState, birthDay and fcm_uid, marks isLogin, records bindings,
		// reports login and new-account events, shows the welcome toast and starts the websocket.
		// An error reply, missing data, parse error or network failure calls loginFail.
		MKTouristLoginMethod method = new MKTouristLoginMethod();
		method.device_id = account;
		method.post( new MKLoadingHandler(mContext) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "goTouristLogin=content:" + content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							loginFail();
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								loginFail();
							} else {
								// Preferences are written before loginSuccess and showWelcome run,
								// because both read third_login_type back from preferences to pick
								// the login method label.
								MKSharedPreferencesUtil.setParam(context, "uuid",
										joData.optString("uuid"));
								MKSharedPreferencesUtil.setParam(context, "token",
										joData.optString("token"));
								MKSharedPreferencesUtil.setParam(context, "showName",
										joData.optString("showName"));
								MKSharedPreferencesUtil.setParam(context, "displayName",
										joData.optString("displayName"));
								MKSharedPreferencesUtil.setParam(context, "third_login_type",
										joData.optInt("third_login_type"));
								
								birthDay = joData.optString("birthday");
								idCardState = joData.optInt("idCardState");
								fcm_uid  = joData.optString("uuid");
								isLogin = true;
								parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
								// third_login_type 0 is the only value reported to the game as a
								// visitor.
								Boolean isVisitor = false;
								if (joData.optInt("third_login_type") == 0) {
									isVisitor = true;
								}
								loginSuccess(joData.optString("showName"), isVisitor);
								//是否为新用户，需要根据该参数广播是否需要上报ta新用户注册事件
								if (joData.optInt("isNew") == 1) {
									if (onSubmitTADataListener != null) {
										try {
											// Both time fields get getTime() at this moment; the
											// user-info submit uses type 1 and the
											// account-creation event type 0.
											JSONObject jsonObject = new JSONObject();
											jsonObject.put("mj_register_time", getTime());
											jsonObject.put("mj_first_login", getTime());
											onSubmitTADataListener.submitTAUserInfo(1, "", jsonObject);
											onSubmitTADataListener.submitTAUserInfo(0, "mj_creat_account", new JSONObject());

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								// The websocket handshake carries this uuid, and onResume
								// reconnects with the same fcm_uid later.
								showWelcome(joData.optString("displayName"));
								runWebsocket(fcm_uid);

							}
						}
					} else {
						loginFail();
					}
				} catch (JSONException e) {
					loginFail();
					// 登录失败
				}
			}
			@Override
			public void onFailure(Throwable error) {
				loginFail();
				MKLogger.i(TAG, "onFailure:" + error.toString());
			}
		});
	}

	/**
	 * 自动登录接口
	 */
	public void goAutoLogin(String account) {
		// Resumes the stored uuid and token session. On an error reply a stored third_login_type
		// of 0 silently gets a new tourist login with account, while other types go to the
		// login-invalid screen. A missing data object or parse error goes to
		// showLoginInvalidActivity, which repeats that tourist check; a network failure calls
		// loginFail and toasts.
		this.account = account;
		MKAutoLoginMethod method = new MKAutoLoginMethod();
		method.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid",
				"");
		method.token = (String) MKSharedPreferencesUtil.getParam(context,
				"token", "");
		method.post( new MKLoadingHandler(context) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "goAutoLogin:" + content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							int loginType = (Integer) MKSharedPreferencesUtil.getParam(context,
									"third_login_type", 0);
							if (loginType == 0) {
								goTouristLogin(context, account);
							} else {
								showLoginInvalidActivity(account);
							}
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								showLoginInvalidActivity(account);
							} else {
								// On success the same identity fields are stored as after a
								// tourist login, and the bound-account flags are refreshed from
								// the reply.
								MKSharedPreferencesUtil.setParam(context, "uuid",
										joData.optString("uuid"));
								MKSharedPreferencesUtil.setParam(context, "token",
										joData.optString("token"));
								MKSharedPreferencesUtil.setParam(context, "showName",
										joData.optString("showName"));
								MKSharedPreferencesUtil.setParam(context, "displayName",
										joData.optString("displayName"));
								birthDay = joData.optString("birthday");
								idCardState = joData.optInt("idCardState");
								fcm_uid  = joData.optString("uuid");
								isLogin = true;
								Boolean isVisitor = false;
								if (joData.optInt("third_login_type") == 0) {
									isVisitor = true;
								}
								loginSuccess(joData.optString("showName"), isVisitor);
								MKSharedPreferencesUtil.setParam(context, "third_login_type",
										joData.optInt("third_login_type"));
								parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
								showWelcome(joData.optString("displayName"));
								runWebsocket(fcm_uid);
							}
						}
					} else {
						showLoginInvalidActivity(account);
					}
				} catch (JSONException e) {
					showLoginInvalidActivity(account);
				}
			}
			@Override
			public void onFailure(Throwable error) {
				loginFail();
				mkToast(context, context.getApplication().getApplicationContext().getResources().getString(MKResourceUtil.getString(context.getApplication(), "mk_network_error"))).show();
			}
		});
	}

	/**
	 * 三方登录接口
	 */

	public void goThreadLogin(Activity mContext, String open_id, String token,
							  String code, final int type) {
		// Logs in through a third-party provider with open_id, token and code, sending type as
		// text. The reply follows one of three paths: the stored uuid comes back outside the
		// login-invalid flow, a login from the login-invalid flow, or a switch to a different
		// account from the user center.
		MKThreadLoginMethod method = new MKThreadLoginMethod();
		method.open_id = open_id;
		method.token = token;
		method.code = code;
		method.type = "" + type;
		method.post( new MKLoadingHandler(mContext) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "==goThreadLogin==" + content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							switchLoginFail(jo.optString("msg"));
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								switchLoginFail("");
							} else {
								// Same uuid as stored and not in the login-invalid flow: the top
								// activity closes, the tip opens with switch_account_tip 0, the
								// reply is stored and the user center refreshes, but no login
								// callback reaches the game since the account is unchanged.
								String uuid = (String) MKSharedPreferencesUtil.getParam(context,
										"uuid", "");
								if (uuid.equals(joData.optString("uuid"))
										&& !isLoginInvalidIn) {
									MKActivityManager.getAppManager().finishActivity();
									goSwitchAccountTipActivity(0);
									MKSharedPreferencesUtil.setParam(context, "uuid",
											joData.optString("uuid"));
									MKSharedPreferencesUtil.setParam(context, "token",
											joData.optString("token"));
									MKSharedPreferencesUtil.setParam(context,
											"showName", joData.optString("showName"));
									MKSharedPreferencesUtil.setParam(context,
											"displayName",
											joData.optString("displayName"));
									MKSharedPreferencesUtil.setParam(context,
											"third_login_type",
											joData.optInt("third_login_type"));
									birthDay = joData.optString("birthday");
									idCardState = joData.optInt("idCardState");
									fcm_uid  = joData.optString("uuid");
									isLogin = true;
									parseBindThirdData(joData.optJSONArray("bind_third_login_type"));

									if (onRefreshUserCenterUIListener != null) {
										onRefreshUserCenterUIListener.refreshUI(0);
									}
								} else {

									MKSharedPreferencesUtil.setParam(context, "uuid",
											joData.optString("uuid"));
									MKSharedPreferencesUtil.setParam(context, "token",
											joData.optString("token"));
									MKSharedPreferencesUtil.setParam(context,
											"showName", joData.optString("showName"));
									MKSharedPreferencesUtil.setParam(context,
											"displayName",
											joData.optString("displayName"));
									MKSharedPreferencesUtil.setParam(context,
											"third_login_type",
											joData.optInt("third_login_type"));
									birthDay = joData.optString("birthday");
									idCardState = joData.optInt("idCardState");
									fcm_uid = joData.optString("uuid");
									isLogin = true;
									parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
									
									// The one-key dialog is dismissed before any of the screens
									// below open.
									closeOneKeyActivity();

									// From the login-invalid flow every SDK screen closes and the
									// game receives loginSuccess, just as after a first login.
									if (isLoginInvalidIn) {
										MKActivityManager.getAppManager().finishAllActivity();
										showWelcome(joData.optString("displayName"));
										Boolean isVisitor = false;
										if (joData.optInt("third_login_type") == 0) {
											isVisitor = true;
										}
										loginSuccess(joData.optString("showName"), isVisitor);
										//是否为新用户，需要根据该参数广播是否需要上报ta新用户注册事件
										if (joData.optInt("isNew") == 1) {
											if (onSubmitTADataListener != null) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("mj_register_time", getTime());
													jsonObject.put("mj_first_login", getTime());
													onSubmitTADataListener.submitTAUserInfo(1, "", jsonObject);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_creat_account", new JSONObject());
													// third_login_type 6, 4 and 5 map to "Phone",
													// "Wechat" and "QQ"; any other value is reported as
													// "QQ", the starting value.
													String switch_type = "QQ";
													if (joData.optInt("third_login_type") == 6) {
														switch_type = "Phone";
													} else if (joData.optInt("third_login_type") == 4) {
														switch_type = "Wechat";
													} else if (joData.optInt("third_login_type") == 5) {
														switch_type = "QQ";
													}

													JSONObject jsonObject1 = new JSONObject();
													jsonObject1.put("mj_bind_name", switch_type);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account", jsonObject1);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									} else {
										// Switch from the user center: the user center refreshes
										// and the top activity closes. A new account sees tip 1
										// and the registration and bind events; an existing
										// account closes every SDK screen and goes through
										// switchLoginSuccess.
										if (onRefreshUserCenterUIListener != null) {
											onRefreshUserCenterUIListener.refreshUI(0);
										}
										MKActivityManager.getAppManager().finishActivity();
										if (joData.optInt("isNew") == 1) {
											goSwitchAccountTipActivity(1);
											if (onSubmitTADataListener != null) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("mj_register_time", getTime());
													jsonObject.put("mj_first_login", getTime());
													onSubmitTADataListener.submitTAUserInfo(1, "", jsonObject);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_creat_account", new JSONObject());
													String switch_type = "QQ";
													if (joData.optInt("third_login_type") == 6) {
														switch_type = "Phone";
													} else if (joData.optInt("third_login_type") == 4) {
														switch_type = "Wechat";
													} else if (joData.optInt("third_login_type") == 5) {
														switch_type = "QQ";
													}
													JSONObject jsonObject1 = new JSONObject();
													jsonObject1.put("mj_bind_name", switch_type);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account", jsonObject1);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										} else {
											MKActivityManager.getAppManager().finishAllActivity();
											switchLoginSuccess(joData.optString("showName"), joData.optString("displayName"));
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					// A parse error is shown as a generic switch failure named after the stored
					// switch_type.
					switchLoginFail("");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				// A network failure only shows the network-error toast; no listener is told.
				MKLogger.i(TAG, "===" + error.toString());
				mkToast(
						context,
						context.getApplication()
								.getApplicationContext()
								.getResources()
								.getString(
										MKResourceUtil.getString(
												context.getApplication(),
												"mk_network_error"))).show();
			}
		});
	}

	/**
	 * Phone number plus SMS code login with the same three result paths as goThreadLogin, sending
	 * account as user_name. It posts with a plain MKAsyncHttpResponseHandler rather than the
	 * MKLoadingHandler the other logins use.
	 */
	public void goThreadPhoneLogin(Activity mContext, String mobile,String code) {
		MKMobileLoginMethod method = new MKMobileLoginMethod();
		method.mobile = mobile;
		method.code = code;
		method.user_name = account;
		method.post( new MKAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "==goThreadLogin==" + content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							switchLoginFail(jo.optString("msg"));
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								switchLoginFail("");
							} else {
								// getParam falls back to an empty string, so with no stored uuid
								// this comparison is false and the reply is treated as a different
								// account.
								String uuid = (String) MKSharedPreferencesUtil.getParam(context,
										"uuid", "");
								if (uuid.equals(joData.optString("uuid"))
										&& !isLoginInvalidIn) {
									MKActivityManager.getAppManager().finishActivity();
									goSwitchAccountTipActivity(0);
									MKSharedPreferencesUtil.setParam(context, "uuid",
											joData.optString("uuid"));
									MKSharedPreferencesUtil.setParam(context, "token",
											joData.optString("token"));
									MKSharedPreferencesUtil.setParam(context,
											"showName", joData.optString("showName"));
									MKSharedPreferencesUtil.setParam(context,
											"displayName",
											joData.optString("displayName"));
									MKSharedPreferencesUtil.setParam(context,
											"third_login_type",
											joData.optInt("third_login_type"));
									birthDay = joData.optString("birthday");
									idCardState = joData.optInt("idCardState");
									fcm_uid  = joData.optString("uuid");
									isLogin = true;
									parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
									if (onRefreshUserCenterUIListener != null) {
										onRefreshUserCenterUIListener.refreshUI(0);
									}
								} else {
									MKSharedPreferencesUtil.setParam(context, "uuid",
											joData.optString("uuid"));
									MKSharedPreferencesUtil.setParam(context, "token",
											joData.optString("token"));
									MKSharedPreferencesUtil.setParam(context,
											"showName", joData.optString("showName"));
									MKSharedPreferencesUtil.setParam(context,
											"displayName",
											joData.optString("displayName"));
									MKSharedPreferencesUtil.setParam(context,
											"third_login_type",
											joData.optInt("third_login_type"));
									birthDay = joData.optString("birthday");
									idCardState = joData.optInt("idCardState");
									fcm_uid  = joData.optString("uuid");
									isLogin = true;
									parseBindThirdData(joData.optJSONArray("bind_third_login_type"));

									// The one-key dialog is dismissed before the flow-specific
									// screens open, in case the phone login was reached from it.
									closeOneKeyActivity();
									if (isLoginInvalidIn) {
										MKActivityManager.getAppManager().finishAllActivity();
										showWelcome(joData.optString("displayName"));
										Boolean isVisitor = false;
										if (joData.optInt("third_login_type") == 0) {
											isVisitor = true;
										}
										loginSuccess(joData.optString("showName"), isVisitor);
										//是否为新用户，需要根据该参数广播是否需要上报ta新用户注册事件
										if (joData.optInt("isNew") == 1) {
											if (onSubmitTADataListener != null) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("mj_register_time", getTime());
													jsonObject.put("mj_first_login", getTime());
													onSubmitTADataListener.submitTAUserInfo(1, "", jsonObject);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_creat_account", new JSONObject());
													String switch_type = "QQ";
													if (joData.optInt("third_login_type") == 6) {
														switch_type = "Phone";
													} else if (joData.optInt("third_login_type") == 4) {
														switch_type = "Wechat";
													} else if (joData.optInt("third_login_type") == 5) {
														switch_type = "QQ";
													}

													JSONObject jsonObject1 = new JSONObject();
													jsonObject1.put("mj_bind_name", switch_type);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account", jsonObject1);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									} else {
										// In the switch path the user center is refreshed before
										// the top activity closes, so it shows the new account's
										// data.
										if (onRefreshUserCenterUIListener != null) {
											onRefreshUserCenterUIListener.refreshUI(0);
										}
										MKActivityManager.getAppManager().finishActivity();
										if (joData.optInt("isNew") == 1) {
											goSwitchAccountTipActivity(1);
											if (onSubmitTADataListener != null) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("mj_register_time", getTime());
													jsonObject.put("mj_first_login", getTime());
													onSubmitTADataListener.submitTAUserInfo(1, "", jsonObject);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_creat_account", new JSONObject());
													String switch_type = "QQ";
													if (joData.optInt("third_login_type") == 6) {
														switch_type = "Phone";
													} else if (joData.optInt("third_login_type") == 4) {
														switch_type = "Wechat";
													} else if (joData.optInt("third_login_type") == 5) {
														switch_type = "QQ";
													}
													JSONObject jsonObject1 = new JSONObject();
													jsonObject1.put("mj_bind_name", switch_type);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account", jsonObject1);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										} else {
											MKActivityManager.getAppManager().finishAllActivity();
											switchLoginSuccess(joData.optString("showName"), joData.optString("displayName"));
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					switchLoginFail("");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				MKLogger.i(TAG, "goThreadBind:onFailure");
				mkToast(
						context,
						context.getApplication()
								.getApplicationContext()
								.getResources()
								.getString(
										MKResourceUtil.getString(
												context.getApplication(),
												"mk_network_error"))).show();
			}
		});
	}

	/**
	 * Exchanges a one-key verification token for a login, with the same three paths as
	 * goThreadLogin. Two differences: the same-account path also dismisses the one-key dialog, and
	 * a new account in the switch path reports only the registration events, not mj_bind_account.
	 */
	public void goThreadOneKeyTokenLogin(Activity mContext, String verify_token) {
		MKMobileTokenLoginMethod method = new MKMobileTokenLoginMethod();
		method.verify_token = verify_token;
		method.post( new MKLoadingHandler(mContext) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "==goThreadLogin==" + content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							switchLoginFail(jo.optString("msg"));
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								switchLoginFail("");
							} else {
								String uuid = (String) MKSharedPreferencesUtil.getParam(context,
										"uuid", "");
								if (uuid.equals(joData.optString("uuid"))
										&& !isLoginInvalidIn) {
									MKActivityManager.getAppManager().finishActivity();
									goSwitchAccountTipActivity(0);
									MKSharedPreferencesUtil.setParam(context, "uuid",
											joData.optString("uuid"));
									MKSharedPreferencesUtil.setParam(context, "token",
											joData.optString("token"));
									MKSharedPreferencesUtil.setParam(context,
											"showName", joData.optString("showName"));
									MKSharedPreferencesUtil.setParam(context,
											"displayName",
											joData.optString("displayName"));
									MKSharedPreferencesUtil.setParam(context,
											"third_login_type",
											joData.optInt("third_login_type"));
									birthDay = joData.optString("birthday");
									idCardState = joData.optInt("idCardState");
									fcm_uid  = joData.optString("uuid");
									isLogin = true;
									parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
									if (onRefreshUserCenterUIListener != null) {
										onRefreshUserCenterUIListener.refreshUI(0);
									}
									// Dismissing the dialog here matters because this path starts
									// from the library's one-key screen, which would otherwise
									// stay open over the tip.
									closeOneKeyActivity();
								} else {
									MKSharedPreferencesUtil.setParam(context, "uuid",
											joData.optString("uuid"));
									MKSharedPreferencesUtil.setParam(context, "token",
											joData.optString("token"));
									MKSharedPreferencesUtil.setParam(context,
											"showName", joData.optString("showName"));
									MKSharedPreferencesUtil.setParam(context,
											"displayName",
											joData.optString("displayName"));
									MKSharedPreferencesUtil.setParam(context,
											"third_login_type",
											joData.optInt("third_login_type"));
									birthDay = joData.optString("birthday");
									idCardState = joData.optInt("idCardState");
									fcm_uid  = joData.optString("uuid");
									isLogin = true;
									parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
									closeOneKeyActivity();
									if (isLoginInvalidIn) {
										MKActivityManager.getAppManager().finishAllActivity();
										showWelcome(joData.optString("displayName"));
										Boolean isVisitor = false;
										if (joData.optInt("third_login_type") == 0) {
											isVisitor = true;
										}
										loginSuccess(joData.optString("showName"), isVisitor);
										//是否为新用户，需要根据该参数广播是否需要上报ta新用户注册事件
										if (joData.optInt("isNew") == 1) {
											if (onSubmitTADataListener != null) {
												JSONObject jsonObject = new JSONObject();
												jsonObject.put("mj_register_time", getTime());
												jsonObject.put("mj_first_login", getTime());
												onSubmitTADataListener.submitTAUserInfo(1, "", jsonObject);
												onSubmitTADataListener.submitTAUserInfo(0, "mj_creat_account", new JSONObject());
												String switch_type = "QQ";
												if (joData.optInt("third_login_type") == 6) {
													switch_type = "Phone";
												} else if (joData.optInt("third_login_type") == 4) {
													switch_type = "Wechat";
												} else if (joData.optInt("third_login_type") == 5) {
													switch_type = "QQ";
												}
												JSONObject jsonObject1 = new JSONObject();
												jsonObject1.put("mj_bind_name", switch_type);
												onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account", jsonObject1);
											}
										}

									} else {
										// Same switch handling as goThreadLogin: the user center
										// refreshes, the top activity closes, then either tip 1 or
										// switchLoginSuccess follows depending on isNew.
										if (onRefreshUserCenterUIListener != null) {
											onRefreshUserCenterUIListener.refreshUI(0);
										}
										MKActivityManager.getAppManager().finishActivity();
										if (joData.optInt("isNew") == 1) {
											goSwitchAccountTipActivity(1);
											if (onSubmitTADataListener != null) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("mj_register_time", getTime());
													jsonObject.put("mj_first_login", getTime());
													onSubmitTADataListener.submitTAUserInfo(1, "", jsonObject);
													onSubmitTADataListener.submitTAUserInfo(0, "mj_creat_account", new JSONObject());
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										} else {
											MKActivityManager.getAppManager().finishAllActivity();
											switchLoginSuccess(joData.optString("showName"), joData.optString("displayName"));
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					switchLoginFail("");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				MKLogger.i(TAG, "===" + error.toString());
				mkToast(
						context,
						context.getApplication()
								.getApplicationContext()
								.getResources()
								.getString(
										MKResourceUtil.getString(
												context.getApplication(),
												"mk_network_error"))).show();
			}
		});
	}

	/**
	 * 绑定接口
	 */
	public void goThreadBind(String third_token, String code, final int type) {
		// Binds a third-party account to the stored uuid and token. Errors 10 and 11 show an
		// already-bound toast worded by the stored switch_type (1, 2 and 3 pick the phone, Weixin
		// and QQ wording); other errors show the server message through bindAccountFail. Success
		// refreshes the identity, dismisses the one-key dialog, refreshes both screens, tells the
		// game and reports mj_bind_account.
		MKThreadBindMethod method = new MKThreadBindMethod();
		method.third_token = third_token;
		method.type = "" + type;
		method.code = code;
		method.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid", "");
		method.token = (String) MKSharedPreferencesUtil.getParam(context, "token", "");
		method.post( new MKAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "goThreadBind:" + content);

				JSONObject jo;
				try {
					jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							// With error 10 or 11 and a stored switch_type outside 1 to 3, none of
							// the branches match and nothing is shown.
							if (jo.optInt("error") == 11 || jo.optInt("error") == 10) {
								if ((Integer) MKSharedPreferencesUtil.getParam(context,
										"switch_type", 0) == 1) {
									mkToast(
											context,
											"该手机"
													+ context.getApplication()
													.getApplicationContext()
													.getResources()
													.getString(MKResourceUtil.getString(context.getApplication(), "mk_bind_account_binded"))).show();
								} else if ((Integer) MKSharedPreferencesUtil
										.getParam(context,
												"switch_type", 0) == 2) {
									mkToast(
											context,
											"该微信"
													+ context.getApplication()
													.getApplicationContext()
													.getResources()
													.getString(MKResourceUtil.getString(context.getApplication(), "mk_bind_account_binded"))).show();
								} else if ((Integer) MKSharedPreferencesUtil
										.getParam(context,
												"switch_type", 0) == 3) {
									mkToast(
											context,
											"该QQ"
													+ context.getApplication()
													.getApplicationContext()
													.getResources()
													.getString(MKResourceUtil.getString(context.getApplication(), "mk_bind_account_binded"))).show();
								}

							} else {
								bindAccountFail(jo.optString("msg"));
							}
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								bindAccountFail("");
							} else {
								MKSharedPreferencesUtil.setParam(context, "uuid",
										joData.optString("uuid"));
								MKSharedPreferencesUtil.setParam(context, "token",
										joData.optString("token"));
								MKSharedPreferencesUtil.setParam(context, "showName",
										joData.optString("showName"));
								MKSharedPreferencesUtil.setParam(context,
										"displayName",
										joData.optString("displayName"));
								MKSharedPreferencesUtil.setParam(context,
										"third_login_type",
										joData.optInt("third_login_type"));

								// Unlike the login paths, birthDay, idCardState and isLogin keep
								// their values here; only fcm_uid follows the returned uuid.
								fcm_uid  = joData.optString("uuid");
								parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
								
								closeOneKeyActivity();

								if (onRefreshUserCenterUIListener != null) {
									onRefreshUserCenterUIListener.refreshUI(0);
								}
								if (onRefreshBindAccountUIListener != null) {
									onRefreshBindAccountUIListener.refreshUI();
								}
								// bindSuccess receives the reply's third_login_type, while the
								// analytics name below comes from the stored switch_type.
								if (onLoginStateListener!=null) {
									onLoginStateListener.bindSuccess(joData.optInt("third_login_type"));
								}
								mkToast(
										context,
										context.getApplication()
												.getApplicationContext()
												.getResources()
												.getString(
														MKResourceUtil
																.getString(
																		context.getApplication(),
																		"mk_bind_success")))
										.show();

								// ta绑定手机、微信、qq事件 : mj_bind_account
								String switch_type = "QQ";
								// The bind analytics name comes from the stored switch_type, not
								// from the reply: 1 gives "Phone", 2 "Wechat", and 3, unset or
								// unknown types report "QQ".
								if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 1) {
									switch_type = "Phone";
								} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 2) {
									switch_type = "Wechat";
								} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 3) {
									switch_type = "QQ";
								}
								if (onSubmitTADataListener != null) {
									JSONObject jsonObject  = new JSONObject();
									jsonObject.put("mj_bind_name", switch_type);
									onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account",jsonObject);
								}
							}
						}
					}
				} catch (JSONException e) {
					bindAccountFail("");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				MKLogger.i(TAG, "goThreadBind:onFailure");
				mkToast(
						context,
						context.getApplication()
								.getApplicationContext()
								.getResources()
								.getString(
										MKResourceUtil.getString(
												context.getApplication(),
												"mk_network_error"))).show();

			}
		});
	}

	/**
	 * Binds a phone number with an SMS code to the stored session, sending account as user_name.
	 * Only error 11 gives the phone already-bound toast; every other error goes to
	 * bindAccountFail. Success does the same refresh as goThreadBind, also closes the top
	 * activity, and leaves fcm_uid unchanged.
	 */
	public void goThreadPhoneBind(Activity mContext, String mobile, String code) {
		MKMobileBindMethod method = new MKMobileBindMethod();
		method.mobile = mobile;
		method.code = code;
		method.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid",
				"");
		method.token = (String) MKSharedPreferencesUtil.getParam(context, "token",
				"");
		method.user_name = account;
		method.post( new MKAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "goThreadBind:" + content);
				JSONObject jo;
				try {
					jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							if (jo.optInt("error") == 11) {
								mkToast(
										context,
										"该手机"
												+ context.getApplication()
												.getApplicationContext()
												.getResources()
												.getString(MKResourceUtil.getString(context.getApplication(), "mk_bind_account_binded"))).show();
							} else {
								bindAccountFail(jo.optString("msg"));
							}
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								bindAccountFail("");
							} else {
								MKSharedPreferencesUtil.setParam(context, "uuid",
										joData.optString("uuid"));
								MKSharedPreferencesUtil.setParam(context, "token",
										joData.optString("token"));
								MKSharedPreferencesUtil.setParam(context, "showName",
										joData.optString("showName"));
								MKSharedPreferencesUtil.setParam(context,
										"displayName",
										joData.optString("displayName"));
								MKSharedPreferencesUtil.setParam(context,
										"third_login_type",
										joData.optInt("third_login_type"));

								parseBindThirdData(joData.optJSONArray("bind_third_login_type"));
								
								closeOneKeyActivity();

								if (onRefreshUserCenterUIListener != null) {
									onRefreshUserCenterUIListener.refreshUI(0);
								}
								if (onRefreshBindAccountUIListener != null) {
									onRefreshBindAccountUIListener.refreshUI();
								}
								if (onLoginStateListener!=null) {
									onLoginStateListener.bindSuccess(joData.optInt("third_login_type"));
								}
								// The topmost SDK activity closes after the listeners have
								// refreshed and before the success toast appears.
								MKActivityManager.getAppManager().finishActivity();
								mkToast(
										context,
										context.getApplication()
												.getApplicationContext()
												.getResources()
												.getString(
														MKResourceUtil
																.getString(
																		context.getApplication(),
																		"mk_bind_success")))
										.show();

								// ta绑定手机、微信、qq事件 : mj_bind_account
								String switch_type = "QQ";
								if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 1) {
									switch_type = "Phone";
								} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 2) {
									switch_type = "Wechat";
								} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 3) {
									switch_type = "QQ";
								}
								if (onSubmitTADataListener != null) {
									JSONObject jsonObject  = new JSONObject();
									jsonObject.put("mj_bind_name", switch_type);
									onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account",jsonObject);
								}
								
							}
						}
					}
				} catch (JSONException e) {
					bindAccountFail("");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				MKLogger.i(TAG, "goThreadBind:onFailure");
				mkToast(
						context,
						context.getApplication()
								.getApplicationContext()
								.getResources()
								.getString(
										MKResourceUtil.getString(
												context.getApplication(),
												"mk_network_error"))).show();
			}
		});
	}

	/**
	 * Binds the phone behind a one-key verification token, tagging the channel as "jiguang". Error
	 * handling matches goThreadPhoneBind; on success only the one-key dialog is dismissed and the
	 * top activity stays open.
	 */
	public void goThreadOneKeyTokenBind(Activity mContext, String verify_token) {
		MKMobileTokenBindMethod method = new MKMobileTokenBindMethod();
		method.verify_token = verify_token;
		method.verify_channel = "jiguang";
		method.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid", "");
		method.token = (String) MKSharedPreferencesUtil.getParam(context, "token", "");
		method.user_name = account;
		method.post( new MKAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "goThreadBind:" + content);
				JSONObject jo;
				try {
					jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							if (jo.optInt("error") == 11) {
								mkToast(
										context,
										"该手机"
												+ context.getApplication()
												.getApplicationContext()
												.getResources()
												.getString(MKResourceUtil.getString(context.getApplication(), "mk_bind_account_binded"))).show();
							} else {
								bindAccountFail(jo.optString("msg"));
							}
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								bindAccountFail("");
							} else {
								MKSharedPreferencesUtil.setParam(context, "uuid",
										joData.optString("uuid"));
								MKSharedPreferencesUtil.setParam(context, "token",
										joData.optString("token"));
								MKSharedPreferencesUtil.setParam(context, "showName",
										joData.optString("showName"));
								MKSharedPreferencesUtil.setParam(context,
										"displayName",
										joData.optString("displayName"));
								MKSharedPreferencesUtil.setParam(context,
										"third_login_type",
										joData.optInt("third_login_type"));

								parseBindThirdData(joData.optJSONArray("bind_third_login_type"));

								closeOneKeyActivity();

								if (onRefreshUserCenterUIListener != null) {
									onRefreshUserCenterUIListener.refreshUI(0);
								}
								if (onRefreshBindAccountUIListener != null) {
									onRefreshBindAccountUIListener.refreshUI();
								}
								if (onLoginStateListener!=null) {
									onLoginStateListener.bindSuccess(joData.optInt("third_login_type"));
								}
								mkToast(
										context,
										context.getApplication()
												.getApplicationContext()
												.getResources()
												.getString(
														MKResourceUtil
																.getString(
																		context.getApplication(),
																		"mk_bind_success")))
										.show();

								// ta绑定手机、微信、qq事件 : mj_bind_account
								String switch_type = "QQ";
								if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 1) {
									switch_type = "Phone";
								} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 2) {
									switch_type = "Wechat";
								} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 3) {
									switch_type = "QQ";
								}
								if (onSubmitTADataListener != null) {
									JSONObject jsonObject  = new JSONObject();
									jsonObject.put("mj_bind_name", switch_type);
									onSubmitTADataListener.submitTAUserInfo(0, "mj_bind_account",jsonObject);
								}
							}
						}
					}
				} catch (JSONException e) {
					bindAccountFail("");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				MKLogger.i(TAG, "goThreadBind:onFailure");
				mkToast(
						context,
						context.getApplication()
								.getApplicationContext()
								.getResources()
								.getString(
										MKResourceUtil.getString(
												context.getApplication(),
												"mk_network_error"))).show();
			}
		});
	}
	/**
	 * 实名认证接口
	 */
	public void goRealNameVerify(String name, String idcard) {
		// Submits name and ID number for the stored session. An error reply toasts the server
		// message and a missing data object stays silent; both report mj_certificate_submit with
		// success false. On success the identity is refreshed, every SDK screen closes, the game
		// gets the new idCardState, the success callback matching isSwitchLogin is repeated, and a
		// pay blocked for missing verification is retried.
		MKRealNameVerifyMethod method = new MKRealNameVerifyMethod();
		method.idcard = idcard;
		method.name = name;
		method.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid",
				"");
		method.token = (String) MKSharedPreferencesUtil.getParam(context, "token",
				"");
		method.post( new MKAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				MKLogger.i(TAG, "goThreadBind:" + content);
				JSONObject jo;
				try {
					jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							mkToast(
									context,
									jo.optString("msg"))
									.show();
							if (onSubmitTADataListener != null) {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("mj_certificate_success", false);
								jsonObject.put("mj_certificate_age", false);
								onSubmitTADataListener.submitTAUserInfo(0, "mj_certificate_submit", jsonObject);
							}
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								if (onSubmitTADataListener != null) {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("mj_certificate_success", false);
									jsonObject.put("mj_certificate_age", false);
									onSubmitTADataListener.submitTAUserInfo(0, "mj_certificate_submit", jsonObject);
								}
							} else {
								MKSharedPreferencesUtil.setParam(context, "uuid",
										joData.optString("uuid"));
								MKSharedPreferencesUtil.setParam(context, "token",
										joData.optString("token"));
								MKSharedPreferencesUtil.setParam(context, "showName",
										joData.optString("showName"));
								MKSharedPreferencesUtil.setParam(context,
										"displayName",
										joData.optString("displayName"));
								MKSharedPreferencesUtil.setParam(context,
										"third_login_type",
										joData.optInt("third_login_type"));
								birthDay = joData.optString("birthday");
								idCardState = joData.optInt("idCardState");
								fcm_uid  = joData.optString("uuid");
								mkToast(
										context,
										"认证成功")
										.show();
								MKActivityManager.getAppManager().finishAllActivity();
								if (onLoginStateListener != null) {
									onLoginStateListener.nameAuthSuccessCallBack(idCardState);
								}
								if (onSubmitTADataListener != null) {
									Boolean isCertificateAge = false;
									// Only idCardState 3 reports mj_certificate_age as true; every
									// other state reports false.
									if (idCardState == 3) {
										isCertificateAge = true;
									}
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("mj_certificate_success", true);
									jsonObject.put("mj_certificate_age", isCertificateAge);
									onSubmitTADataListener.submitTAUserInfo(0, "mj_certificate_submit", jsonObject);
								}
								// Repeats whichever success the game saw last; if idCardState is
								// still 0 after this reply, that call opens the real-name screen
								// again instead of telling the game.
								if (isSwitchLogin) {
									switchLoginSuccess((String) MKSharedPreferencesUtil
													.getParam(context, "showName",
															""),
											(String) MKSharedPreferencesUtil
													.getParam(context, "displayName",
															""));
								} else {
									loginSuccess(
											(String) MKSharedPreferencesUtil
													.getParam(context, "showName",
															""), false);
								}
								// Set by pay when the check returns 10001; it is cleared before
								// pay runs, and pay clears it again, so a second 10001 can set it
								// afresh.
								if (isPayRealNameVerify) {
									isPayRealNameVerify = false;
									pay(context, mkOrderInfo, onMKPayStateListener);
								}

							}
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable error) {
				MKLogger.i(TAG, "goThreadBind:onFailure");
				if (onSubmitTADataListener != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("mj_certificate_success", false);
						jsonObject.put("mj_certificate_age", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					onSubmitTADataListener.submitTAUserInfo(0, "mj_certificate_submit", jsonObject);
				}
				mkToast(
						context,
						context.getApplication()
								.getApplicationContext()
								.getResources()
								.getString(
										MKResourceUtil.getString(
												context.getApplication(),
												"mk_network_error"))).show();
			}
		});
	}

	/**
	 * 支付接口
	 */
	public void pay(final Context activity, MKOrderInfo orderInfo,OnMKPayStateListener payStateListener) {
		// Starts a payment: remembers the listener and order, then either runs the server
		// anti-addiction check or opens the pay web page directly. The check is skipped when
		// idCardState is 3 or when fcmOpen or fcmPayOpen is 2.
		onMKPayStateListener = payStateListener;
		mkOrderInfo = orderInfo;
		isPayRealNameVerify = false;
		if (idCardState != 3 && fcmOpen != 2 && fcmPayOpen != 2) {
			MKPayFcmCheckMethod m = new MKPayFcmCheckMethod();
			m.user_name = account;
			m.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid", "");
			m.token = (String) MKSharedPreferencesUtil.getParam(context,"token", "");
			// Precondition: orderInfo must not be null on this path, because getPay_money is
			// called on it while the request is built.
			m.pay_money = orderInfo.getPay_money() + "";
			m.postOrder( new MKLoadingHandler(context) {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.e(TAG, content);
					JSONObject jo =null;
					try {
						jo = new JSONObject(content);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					if (jo != null) {
						String fcm_tip_msg = jo.optString("msg");
						if (jo.optInt("error") == 0) {
							// The pay page URL is the fixed prefix followed by the query
							// MKHttpUtil.makeRequest builds from the order data and the game's
							// "game_secret"; a null order contributes an empty map.
							String url = "https://pay.mk-sdk.example/order/android/paypage/v161?";
							if (null != orderInfo) {
								url += MKHttpUtil.makeRequest(orderInfo.getData(), paramsMap.get("game_secret"));
							} else {
								Log.w(TAG, "订单信息为空");
								url += MKHttpUtil.makeRequest(new HashMap<String, String>(), paramsMap.get("game_secret"));
							}
							if (!TextUtils.isEmpty(url)) {
								Intent i = new Intent();
								i.setClass(activity, MKPayWeb.class);
								i.putExtra("url", url);
								// activity is only a Context, so NEW_TASK is needed in case it is
								// not an Activity.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(i);
							}
						} else if (jo.optInt("error") == 10002|| jo.optInt("error") == 10003|| jo.optInt("error") == 10004) {
							//未成年支付受限
							goFcmTipOneActivity(activity,fcm_tip_msg, 0, 0);

						} else if (jo.optInt("error") == 10001) {
							//未实名
							isPayRealNameVerify = true;
							// The real-name tip uses the static context rather than the activity
							// argument; after verification succeeds goRealNameVerify calls pay
							// again with that same context.
							goFcmTipTwoActivity(context, "", 0, 0);
						} else{
							mkToast(
									context,
									fcm_tip_msg)
									.show();
						}

					}
				}
				@Override
				public void onFailure(Throwable error) {
					// Any network failure of the check is shown as an expired-login toast, and no
					// pay callback is sent.
					Toast.makeText(activity, "登录态已失效,请重新登录",Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Without the check the page opens at once from the same prefix and signed query, with
			// no reply to wait for.
			String url = "https://pay.mk-sdk.example/order/android/paypage/v161?";

			if (null != orderInfo) {
				url += MKHttpUtil.makeRequest(orderInfo.getData(), paramsMap.get("game_secret"));
				Log.e(TAG, url);
			} else {
				url += MKHttpUtil.makeRequest(new HashMap<String, String>(), paramsMap.get("game_secret"));
			}
			if (!TextUtils.isEmpty(url)) {
				Intent i = new Intent();
				i.setClass(activity, MKPayWeb.class);
				i.putExtra("url", url);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			}
		}
	}
	/**
	 * Applies an identity object handed in as text (the data object itself, not a reply with error
	 * and data), sets isRealNameVerify, tells the game the new idCardState and repeats the success
	 * callback matching isSwitchLogin. Precondition: content must be a JSON object string.
	 */
	public void refreshSsid(String content){
		JSONObject joData = null;
		isRealNameVerify = true;
		Log.e(TAG, "content===" + content);
		try {
			joData = new JSONObject(content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MKSharedPreferencesUtil.setParam(context, "uuid",
				joData.optString("uuid"));
		MKSharedPreferencesUtil.setParam(context, "token",
				joData.optString("token"));
		MKSharedPreferencesUtil.setParam(context, "showName",
				joData.optString("showName"));
		MKSharedPreferencesUtil.setParam(context, "displayName" ,
				joData.optString("displayName"));
		MKSharedPreferencesUtil.setParam(context, "third_login_type",
				joData.optInt("third_login_type"));
		birthDay = joData.optString("birthday");
		idCardState = joData.optInt("idCardState");
		fcm_uid  = joData.optString("uuid");
		if (onLoginStateListener != null) {
			onLoginStateListener.nameAuthSuccessCallBack(idCardState);
		}

		if (isSwitchLogin) {
			switchLoginSuccess((String) MKSharedPreferencesUtil
							.getParam(context, "showName",
									""),
					(String) MKSharedPreferencesUtil
							.getParam(context, "displayName",
									""));
		} else {
			loginSuccess(
					(String) MKSharedPreferencesUtil
							.getParam(context, "showName",
									""), false);
		}

	}

	/**
	 * 防沉迷接口
	 */
	public void goNameAuthActivity(Context activity) {
		// idCardState 0 reports mj_certificate_popup and opens the real-name screen; any other
		// state goes straight to nameAuthSuccessCallBack with that state, so the game is told even
		// when no screen was shown.
		if (idCardState == 0) {
			if (onSubmitTADataListener  != null) {
				onSubmitTADataListener.submitTAUserInfo(0, "mj_certificate_popup",new JSONObject());
			}
			Intent i = new Intent();
			i.setClass(activity, MKUserRealNameActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
		} else {
			if (onLoginStateListener != null) {
				onLoginStateListener.nameAuthSuccessCallBack(idCardState);
			}
		}
	}


	/**
	 * Reports mj_prevent, then opens tip one with the message and both ints as extras. pay passes
	 * 0 and 0, and onFcmMessage passes 0 and 1.
	 */
	public void goFcmTipOneActivity(Context activity, String fcm_tip_msg,int mk_fcm_state, int mk_fcm_type) {
		if (onSubmitTADataListener  != null) {
			onSubmitTADataListener.submitTAUserInfo(0, "mj_prevent",new JSONObject());
		}
		Intent i = new Intent();
		i.setClass(activity, MKFCMOneTipActivity.class);
		i.putExtra("mk_fcm_state",mk_fcm_state);
		i.putExtra("mk_fcm_type",mk_fcm_type);
		i.putExtra("fcm_tip_msg",fcm_tip_msg);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}
	
	/**
	 * Same extras and mj_prevent report as goFcmTipOneActivity; pay opens it with an empty message
	 * when the check returns 10001.
	 */
	public void goFcmTipTwoActivity(Context activity, String fcm_tip_msg, int mk_fcm_state,int mk_fcm_type) {
		if (onSubmitTADataListener  != null) {
			onSubmitTADataListener.submitTAUserInfo(0, "mj_prevent",new JSONObject());
		}
		Intent i = new Intent();
		i.setClass(activity, MKFCMTwoTipActivity.class);
		i.putExtra("mk_fcm_state",mk_fcm_state);
		i.putExtra("mk_fcm_type",mk_fcm_type);
		i.putExtra("fcm_tip_msg",fcm_tip_msg);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}


	/**
	 * 二次确认
	 */
	public void showPrivacyActivity(String pri_url) {
		// Once UserPolicyActivate is stored as true, init succeeds at once. Otherwise
		// mj_agreement_popup is reported and the privacy screen opens with the policy URL, and
		// initSuccess is not called on that path.
		Boolean isUserPolicyActivate = (Boolean) MKSharedPreferencesUtil.getParam(context, "UserPolicyActivate", false);
		if (isUserPolicyActivate) {
			initSuccess();
		} else {
			if (onSubmitTADataListener  != null) {
				onSubmitTADataListener.submitTAUserInfo(0, "mj_agreement_popup",new JSONObject());
			}
			final Intent intent = new Intent();
			intent.setClass(context, MKPrivacyActivity.class);
			intent.putExtra("pri_url", pri_url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 二次未同意拒绝游戏提示
	 */
	public void showPrivacyTipActivity() {
		// Opens the screen shown when the policy was refused; unlike the others it reports no
		// analytics event.
		final Intent intent = new Intent();
		intent.setClass(context, MKPrivacyTipActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * 登录失效页面
	 */

	public void showLoginInvalidActivity(String account) {
		// Tourists (stored third_login_type 0) get a new tourist login with the given account
		// instead of the screen; any other login type sees the login-invalid screen.
		int loginType = (Integer) MKSharedPreferencesUtil.getParam(context,
				"third_login_type", 0);
		if (loginType == 0) {
			goTouristLogin(context, account);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, MKLoginInvalidActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Plain launchers: each of the following starts one SDK screen from the static context with
	 * NEW_TASK and no extras unless noted.
	 */
	public void goBindAccountActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKBindAccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goMobileInputBindActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKBindAccountPhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goMobileInputLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKSwitchAccountPhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 切换登录页面
	 */
	public void goSwitchAccountActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKSwitchAccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 切换账号提示页面
	 */

	public void goSwitchAccountTipActivity(int switch_account_tip) {
		// switch_account_tip 0 is passed when a login returned the already-stored uuid, and 1 when
		// it created a new account in a user-center switch.
		Intent intent = new Intent();
		intent.setClass(context, MKSwitchAccountTipActivity.class);
		intent.putExtra("switch_account_tip", switch_account_tip);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goSwitchAccountTouristTipActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKSwitchAccountTouristTipActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 个人中心
	 */
	public void goUserCenterActivity() {
		// Both branches start the same screen, so a missing uuid does not block the user center.
		if (MKSharedPreferencesUtil
				.getParam(context, "uuid", "") != null && ((String) MKSharedPreferencesUtil
				.getParam(context, "uuid", "")).length() > 0) {
			Intent intent = new Intent();
			intent.setClass(context, MKUserCenterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, MKUserCenterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void goUserCenterActivity(int isEnterGame) {
		// isEnterGame 0 first refreshes userSurveyOpen from the server and opens the user center
		// when the reply arrives; any other value opens it at once. A network failure in the
		// refresh opens nothing.
		this.isEnterGame = isEnterGame;
		if (isEnterGame == 0) {
			MKUserSurveyInitMethod m = new MKUserSurveyInitMethod();
			m.role_id = roleID;
			m.server_id = serverID;
			m.token = (String) MKSharedPreferencesUtil.getParam(context, "token", "");
			m.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid", "");
			m.post( new MKAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					MKLogger.i(TAG, "initUserSurvey:" + content);

					try {
						JSONObject jo = new JSONObject(content);
						if (jo != null) {
							if (jo.optInt("error") != 0) {
								userSurveyOpen = 0;
								goUserCenterActivity();
							} else {
								JSONObject joData = jo.optJSONObject("data");
								if (joData == null) {
									userSurveyOpen = 0;
									goUserCenterActivity();
								} else {
									// A missing is_open reads as 0 and disables getUserSurvey.
									userSurveyOpen = joData.optInt("is_open");
									goUserCenterActivity();
								}
							}
						}
					} catch (JSONException e) {
						goUserCenterActivity();
					}

				}
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		} else {
			goUserCenterActivity();
		}
	}

	/**
	 * Stores the IDs, then reports through the listener: only is_open 1 gives true, while an
	 * error, missing data, parse error or network failure gives false. Unlike
	 * goUserCenterActivity(0) it sends no token, and it leaves userSurveyOpen unchanged on error.
	 */
	public void isUserSurveyOpen(String roleID, String serverID, final OnInitUserSurveyListener onInitUserSurveyListener) {
		this.serverID = serverID;
		this.roleID = roleID;
		
		MKUserSurveyInitMethod m = new MKUserSurveyInitMethod();
		m.role_id = roleID;
		m.server_id = serverID;
		m.uuid = (String) MKSharedPreferencesUtil.getParam(context, "uuid", "");
		m.post( new MKAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jo = new JSONObject(content);
					if (jo != null) {
						if (jo.optInt("error") != 0) {
							// 不开放
							if (onInitUserSurveyListener != null) {
								onInitUserSurveyListener.initUserSurvey(false);
							}
						} else {
							JSONObject joData = jo.optJSONObject("data");
							if (joData == null) {
								// 不开放
								if (onInitUserSurveyListener != null) {
									onInitUserSurveyListener.initUserSurvey(false);
								}
							} else {
								userSurveyOpen = joData.optInt("is_open");
								if (userSurveyOpen == 1) {
									// 开放
									if (onInitUserSurveyListener != null) {
										onInitUserSurveyListener.initUserSurvey(true);
									}
								} else {
									// 不开放
									if (onInitUserSurveyListener != null) {
										onInitUserSurveyListener.initUserSurvey(false);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					// 不开放
					if (onInitUserSurveyListener != null) {
						onInitUserSurveyListener.initUserSurvey(false);
					}
				}

			}
			@Override
			public void onFailure(Throwable error) {
				MKLogger.i(TAG, error.toString());
				super.onFailure(error);
				// 不开放
				if (onInitUserSurveyListener != null) {
					onInitUserSurveyListener.initUserSurvey(false);
				}
			}
		});

	}

	/**
	 * Reports mj_agreement_entry before opening the privacy screen of the user center.
	 */
	public void goUserCenterPrivacyActivity() {
		if (onSubmitTADataListener  != null) {
			onSubmitTADataListener.submitTAUserInfo(0, "mj_agreement_entry",new JSONObject());
		}
		Intent intent = new Intent();
		intent.setClass(context, MKUserCenterPrivacyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * goUserSurvey 1 follows a successfully loaded survey list; 0 comes from an error-1 reply in
	 * getUserSurvey.
	 */
	public void goUserSurveyActivity(int goUserSurvey) {
		Intent intent = new Intent();
		intent.setClass(context, MKUserSurveyActivity.class);
		intent.putExtra("goUserSurvey", goUserSurvey);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goUserCenterCancelActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKAccountCancelPrivacyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goUserOldNoSurveyActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKUserOldNoSurveyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goUserCenterCancelInfoActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKAccountCancelInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goUserOldSurveyActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKUserOldSurveyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goAccountCancelAgainTipActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKAccountCancelAgainTipActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goAccountCancelCompleteActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKAccountCancelCompleteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void goAccountCancelTipActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MKAccountCancelTipActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * type 1 comes from the login dialog and 2 from the bind dialog; login_type 1 and 2 come from
	 * the Weixin and QQ icons. Icon clicks pass an empty verify_token, while the one-key success
	 * path passes the token and no login_type.
	 */
	public void goOneKeyLoginLoadingActivity(int type, int login_type, String verify_token) {
		Intent intent = new Intent();
		intent.setClass(context, MKOneKeyLoginLoadingActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("login_type", login_type);
		intent.putExtra("verify_token", verify_token);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * With one-key available the library dialog is styled by getDialogPortraitConfigLogin, used
	 * for both orientations and built twice, and only CODE_LOGIN_SUCCESS opens the loading screen
	 * with type 1 and the token; other codes do nothing here. Without it the manual phone-login
	 * screen opens.
	 */
	public void oneKeyLoginActivity() {
		if (isGetPhoneNumber) {
			JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfigLogin(), getDialogPortraitConfigLogin());

			JVerificationInterface.loginAuth(context, true, new VerifyListener() {
				@Override
				public void onResult(int code, String token, String operator) {
					Log.e(TAG, "onResult: code=" + code + ",operator=" + operator);
					if (code == CODE_LOGIN_SUCCESS) {
						Intent intent = new Intent();
						intent.setClass(context, MKOneKeyLoginLoadingActivity.class);
						intent.putExtra("verify_token", token);
						intent.putExtra("type", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
		} else {
			goMobileInputLoginActivity();
		}
	}

	/**
	 * Same flow as oneKeyLoginActivity with the bind layout, type 2 on success, and the manual
	 * phone-bind screen as the fallback.
	 */
	public void oneKeyBindActivity() {
		if (isGetPhoneNumber) {
			JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfigBind(), getDialogPortraitConfigBind());
			JVerificationInterface.loginAuth(context, true, new VerifyListener() {
				@Override
				public void onResult(int code, String token, String operator) {
					Log.e(TAG, "onResult: code=" + code + ",operator=" + operator);
					if (code == CODE_LOGIN_SUCCESS) {
						Intent intent = new Intent();
						intent.setClass(context, MKOneKeyLoginLoadingActivity.class);
						intent.putExtra("verify_token", token);
						intent.putExtra("type", 2);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
		} else {
			goMobileInputBindActivity();
		}
	}

	/**
	 * Builds the 303 by 303 dialog for one-key login. Custom views are stacked by top margin in
	 * dp: title 24, other-phone button 145, divider label 195, provider icons 225; the number
	 * field and login button use the builder's own offsets 63 and 101.
	 */
	private JVerifyUIConfig getDialogPortraitConfigLogin() {

		JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder().setDialogTheme(303, 303, 0, 0, false);

		uiConfigBuilder.setAuthBGImgPath("mk_background_shape")
				.setNumFieldOffsetY(63)
				.setNumberColor(0xFF707070)
				.setNumberSize(20)
				.setNumberFieldHeight(28)
				.setNumberFieldWidth(128)
				.setNumFieldOffsetX(88)
				.setSloganHidden(true)
				.setLogoHidden(true)
				.setLogBtnOffsetY(101)
				.setLogBtnOffsetX(24)
				.setLogBtnImgPath("mk_btn1_selector")
				.setLogBtnText("本机一键登录")
				.setLogBtnTextColor(0xffffffff)
				.setLogBtnHeight(36)
				.setLogBtnWidth(255)
				.setPrivacyState(true)
				.setPrivacyCheckboxHidden(true)
				.setAppPrivacyColor(0xFFA0A0A0, 0xFF000000)
				.setAppPrivacyOne("ExampleGame相关条款", "http://static.mk-sdk.example/protocol/hand_travel_agreement.html")
				.setPrivacyText("我已同意", "、", "", "")
				.setPrivacyTextWidth(255)
				.setPrivacyWithBookTitleMark(false)
				.setPrivacyTextBold(true)
				.setNeedCloseAnim(false)
				.setNeedStartAnim(false)
				.setPrivacyTextSize(11)
				.setPrivacyOffsetX(24)
				.setPrivacyOffsetY(20)
				.setPrivacyUnderlineText(true)
				.setPrivacyNavColor(0xFFFFFFFF);


		//登录页添加自定义控件
		//自定义返回按钮
		ImageView closeButton = new ImageView(context);
		// This size is given in raw pixels (48 by 48), unlike the other custom views, which go
		// through dp2Pix.
		RelativeLayout.LayoutParams mLayoutParamsClose = new RelativeLayout.LayoutParams(48, 48);
		mLayoutParamsClose.setMargins(dp2Pix(context, 20), dp2Pix(context, 20), 0, 0);
		mLayoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeButton.setLayoutParams(mLayoutParamsClose);
		closeButton.setImageResource((MKResourceUtil.getDrawable(context,"mk_back_btn")));
		// The back button and title apply to the privacy page opened from the dialog's policy
		// link, not to the dialog itself.
		uiConfigBuilder.setPrivacyNavReturnBtn(closeButton).setPrivacyNavColor(0xFFFFFFFF)
				.setPrivacyNavTitleTextColor(0xFF000000)
				.setPrivacyNavTitleTextSize(18)
				.setAppPrivacyNavTitle1("ExampleGame相关条款")
				.setPrivacyStatusBarHidden(true);
		//自定义关闭按钮
		ImageView closeBtn = new ImageView(context);
		RelativeLayout.LayoutParams mLayoutParamsCloseLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParamsCloseLP.setMargins(0, dp2Pix(context, 14), dp2Pix(context, 14), 0);
		mLayoutParamsCloseLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mLayoutParamsCloseLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeBtn.setLayoutParams(mLayoutParamsCloseLP);
		closeBtn.setImageResource(MKResourceUtil.getDrawable("mk_close_btn"));
		// The true flag makes this button close the dialog when tapped, without a callback.
		uiConfigBuilder.addCustomView(closeBtn, true, null);

		// 添加标题
		TextView oneKeyTitleTV = new TextView(context);
		RelativeLayout.LayoutParams mLayoutParamsTitleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParamsTitleLP.setMargins(0, dp2Pix(context, 24), 0, 0);
		mLayoutParamsTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLayoutParamsTitleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		oneKeyTitleTV.setLayoutParams(mLayoutParamsTitleLP);
		oneKeyTitleTV.setText("账号登录");
		oneKeyTitleTV.setTextColor(0xFF000000);
		oneKeyTitleTV.setTextSize(18);
		uiConfigBuilder.addCustomView(oneKeyTitleTV, false, null);

		// 其他登录方式提示
		TextView oneKeyOtherLoginTV = new TextView(context);
		RelativeLayout.LayoutParams mLayoutParamsOtherLoginLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParamsOtherLoginLP.setMargins(0, dp2Pix(context, 195), 0, 0);
		mLayoutParamsOtherLoginLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		oneKeyOtherLoginTV.setLayoutParams(mLayoutParamsOtherLoginLP);
		oneKeyOtherLoginTV.setText("— 其他登录方式 —");
		oneKeyOtherLoginTV.setTextColor(0xFF707070);
		oneKeyOtherLoginTV.setTextSize(14);



		uiConfigBuilder.addCustomView(oneKeyOtherLoginTV, false, null);
		
		// Both icons appear only when both open states are 1, each 100 dp in from its side;
		// otherwise a single centred icon shows Weixin when its state is 1 and QQ in every other
		// case.
		if(qqOpenState == 1&&weixinOpenState==1){
			ImageView mWeixinBtn = new ImageView(context);
			mWeixinBtn.setImageResource(MKResourceUtil.getDrawable("mk_weixin"));
			RelativeLayout.LayoutParams mLayoutParamsWeixin = new RelativeLayout.LayoutParams(dp2Pix(context, 32), dp2Pix(context, 32));
			mLayoutParamsWeixin.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mLayoutParamsWeixin.setMargins(dp2Pix(context, 100), dp2Pix(context, 225), 0, 0);
			mWeixinBtn.setLayoutParams(mLayoutParamsWeixin);
			uiConfigBuilder.addCustomView(mWeixinBtn, false, new JVerifyUIClickCallback() {
				@Override
				public void onClicked(Context context, View view) {
					goOneKeyLoginLoadingActivity(1, 1, "");

				}
			});
			final ImageView mQQBtn = new ImageView(context);
			mQQBtn.setImageResource(MKResourceUtil.getDrawable("mk_qq"));
			RelativeLayout.LayoutParams mLayoutParamsQQ = new RelativeLayout.LayoutParams(dp2Pix(context, 32), dp2Pix(context, 32));
			mLayoutParamsQQ.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mLayoutParamsQQ.setMargins(0, dp2Pix(context, 225), dp2Pix(context, 100), 0);
			mQQBtn.setLayoutParams(mLayoutParamsQQ);
			uiConfigBuilder.addCustomView(mQQBtn, false, new JVerifyUIClickCallback() {
				@Override
				public void onClicked(Context context, View view) {
					goOneKeyLoginLoadingActivity(1, 2, "");
				}
			});
		}else{
			final ImageView mThirdBtn = new ImageView(context);
			if(weixinOpenState == 1) {
				mThirdBtn.setImageResource(MKResourceUtil.getDrawable("mk_weixin"));
			}else{
				mThirdBtn.setImageResource(MKResourceUtil.getDrawable("mk_qq"));
			}
			RelativeLayout.LayoutParams mLayoutParamsThird = new RelativeLayout.LayoutParams(dp2Pix(context, 32), dp2Pix(context, 32));
			mLayoutParamsThird.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mLayoutParamsThird.setMargins(0, dp2Pix(context, 225), 0, 0);
			mThirdBtn.setLayoutParams(mLayoutParamsThird);
			uiConfigBuilder.addCustomView(mThirdBtn, false, new JVerifyUIClickCallback() {
				@Override
				public void onClicked(Context context, View view) {
					// The click re-reads weixinOpenState, so it follows the state at tap time,
					// which matches the icon unless the config changed after the dialog was built.
					if(weixinOpenState == 1) {
						goOneKeyLoginLoadingActivity(1, 1, "");
					}else{
						goOneKeyLoginLoadingActivity(1, 2, "");
					}
				}
			});
		}


		// 其他手机登录
		final Button otherPhoneLogin = new Button(context);
		otherPhoneLogin.setText("其他手机登录");
		otherPhoneLogin.setTextSize(14);
		otherPhoneLogin.setTextColor(0xFFE55353);

		otherPhoneLogin.setBackgroundResource(MKResourceUtil.getDrawable("mk_btn2_selector"));
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				dp2Pix(context, 255), dp2Pix(context, 38));
		// Example: at density 2.0 dp2Pix gives a 510 by 76 pixel button with 48 pixel side margins
		// and a 290 pixel top margin.
		mLayoutParams.setMargins(dp2Pix(context, 24), dp2Pix(context, 145),
				dp2Pix(context, 24), 0);
		otherPhoneLogin.setLayoutParams(mLayoutParams);
		uiConfigBuilder.addCustomView(otherPhoneLogin, false, new JVerifyUIClickCallback() {
			@Override
			public void onClicked(Context context, View view) {
				goMobileInputLoginActivity();
			}
		});

		return uiConfigBuilder.build();
	}

	/**
	 * Same layout and numbers as the login dialog with bind wording; icon clicks pass type 2, and
	 * the extra button opens the manual phone-bind screen.
	 */
	private JVerifyUIConfig getDialogPortraitConfigBind() {

		JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder().setDialogTheme(303, 303, 0, 0, false);

		uiConfigBuilder.setAuthBGImgPath("mk_background_shape")
				.setNumFieldOffsetY(63)
				.setNumberColor(0xFF707070)
				.setNumberSize(20)
				.setNumberFieldHeight(28)
				.setNumberFieldWidth(128)
				.setNumFieldOffsetX(88)
				.setSloganHidden(true)
				.setLogoHidden(true)
				.setLogBtnOffsetY(101)
				.setLogBtnOffsetX(24)
				.setLogBtnImgPath("mk_btn1_selector")
				.setLogBtnText("本机一键绑定")
				.setLogBtnTextColor(0xffffffff)
				.setLogBtnHeight(36)
				.setLogBtnWidth(255)
				.setPrivacyState(true)
				.setPrivacyCheckboxHidden(true)
				.setAppPrivacyColor(0xFFA0A0A0, 0xFF000000)
				.setAppPrivacyOne("ExampleGame相关条款", "http://static.mk-sdk.example/protocol/hand_travel_agreement.html")
				.setPrivacyText("我已同意", "、", "", "")
				.setPrivacyTextWidth(255)
				.setPrivacyWithBookTitleMark(false)
				.setPrivacyTextBold(true)
				.setNeedCloseAnim(false)
				.setNeedStartAnim(false)
				.setPrivacyTextSize(11)
				.setPrivacyOffsetX(24)
				.setPrivacyOffsetY(20)
				.setPrivacyUnderlineText(true)
				.setPrivacyNavColor(0xFFFFFFFF);


		//绑定页添加自定义控件
		//自定义返回按钮
		ImageView closeButton = new ImageView(context);
		RelativeLayout.LayoutParams mLayoutParamsClose = new RelativeLayout.LayoutParams(48, 48);
		mLayoutParamsClose.setMargins(dp2Pix(context, 20), dp2Pix(context, 20), 0, 0);
		mLayoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeButton.setLayoutParams(mLayoutParamsClose);
		closeButton.setImageResource((MKResourceUtil.getDrawable(context,"mk_back_btn")));
		uiConfigBuilder.setPrivacyNavReturnBtn(closeButton).setPrivacyNavColor(0xFFFFFFFF)
				.setPrivacyNavTitleTextColor(0xFF000000)
				.setPrivacyNavTitleTextSize(18)
				.setAppPrivacyNavTitle1("ExampleGame相关条款")
				.setPrivacyStatusBarHidden(true);
		//自定义关闭按钮
		ImageView closeBtn = new ImageView(context);
		RelativeLayout.LayoutParams mLayoutParamsCloseLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParamsCloseLP.setMargins(0, dp2Pix(context, 14), dp2Pix(context, 14), 0);
		mLayoutParamsCloseLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mLayoutParamsCloseLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeBtn.setLayoutParams(mLayoutParamsCloseLP);
		closeBtn.setImageResource(MKResourceUtil.getDrawable("mk_close_btn"));
		uiConfigBuilder.addCustomView(closeBtn, true, null);

		// 添加标题
		TextView oneKeyTitleTV = new TextView(context);
		RelativeLayout.LayoutParams mLayoutParamsTitleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParamsTitleLP.setMargins(0, dp2Pix(context, 24), 0, 0);
		mLayoutParamsTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLayoutParamsTitleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		oneKeyTitleTV.setLayoutParams(mLayoutParamsTitleLP);
		oneKeyTitleTV.setText("账号绑定");
		oneKeyTitleTV.setTextColor(0xFF000000);
		oneKeyTitleTV.setTextSize(18);
		uiConfigBuilder.addCustomView(oneKeyTitleTV, false, null);

		// 其他绑定方式提示
		TextView oneKeyOtherLoginTV = new TextView(context);
		RelativeLayout.LayoutParams mLayoutParamsOtherLoginLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParamsOtherLoginLP.setMargins(0, dp2Pix(context, 195), 0, 0);
		mLayoutParamsOtherLoginLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		oneKeyOtherLoginTV.setLayoutParams(mLayoutParamsOtherLoginLP);
		oneKeyOtherLoginTV.setText("— 其他绑定方式 —");
		oneKeyOtherLoginTV.setTextColor(0xFF707070);
		oneKeyOtherLoginTV.setTextSize(14);



		uiConfigBuilder.addCustomView(oneKeyOtherLoginTV, false, null);

		if(qqOpenState == 1&&weixinOpenState==1){
			ImageView mWeixinBtn = new ImageView(context);
			mWeixinBtn.setImageResource(MKResourceUtil.getDrawable("mk_weixin"));
			RelativeLayout.LayoutParams mLayoutParamsWeixin = new RelativeLayout.LayoutParams(dp2Pix(context, 32), dp2Pix(context, 32));
			mLayoutParamsWeixin.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mLayoutParamsWeixin.setMargins(dp2Pix(context, 100), dp2Pix(context, 225), 0, 0);
			mWeixinBtn.setLayoutParams(mLayoutParamsWeixin);
			uiConfigBuilder.addCustomView(mWeixinBtn, false, new JVerifyUIClickCallback() {
				@Override
				public void onClicked(Context context, View view) {
					goOneKeyLoginLoadingActivity(2, 1, "");

				}
			});
			final ImageView mQQBtn = new ImageView(context);
			mQQBtn.setImageResource(MKResourceUtil.getDrawable("mk_qq"));
			RelativeLayout.LayoutParams mLayoutParamsQQ = new RelativeLayout.LayoutParams(dp2Pix(context, 32), dp2Pix(context, 32));
			mLayoutParamsQQ.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mLayoutParamsQQ.setMargins(0, dp2Pix(context, 225), dp2Pix(context, 100), 0);
			mQQBtn.setLayoutParams(mLayoutParamsQQ);
			uiConfigBuilder.addCustomView(mQQBtn, false, new JVerifyUIClickCallback() {
				@Override
				public void onClicked(Context context, View view) {
					goOneKeyLoginLoadingActivity(2, 2, "");
				}
			});
		}else{
			final ImageView mThirdBtn = new ImageView(context);
			if(weixinOpenState == 1) {
				mThirdBtn.setImageResource(MKResourceUtil.getDrawable("mk_weixin"));
			}else{
				mThirdBtn.setImageResource(MKResourceUtil.getDrawable("mk_qq"));
			}
			RelativeLayout.LayoutParams mLayoutParamsThird = new RelativeLayout.LayoutParams(dp2Pix(context, 32), dp2Pix(context, 32));
			mLayoutParamsThird.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mLayoutParamsThird.setMargins(0, dp2Pix(context, 225), 0, 0);
			mThirdBtn.setLayoutParams(mLayoutParamsThird);
			uiConfigBuilder.addCustomView(mThirdBtn, false, new JVerifyUIClickCallback() {
				@Override
				public void onClicked(Context context, View view) {
					if(weixinOpenState == 1) {
						goOneKeyLoginLoadingActivity(2, 1, "");
					}else{
						goOneKeyLoginLoadingActivity(2, 2, "");
					}
				}
			});
		}

		// 其他手机绑定
		final Button otherPhoneLogin = new Button(context);
		otherPhoneLogin.setText("其他手机绑定");
		otherPhoneLogin.setTextSize(14);
		otherPhoneLogin.setTextColor(0xFFE55353);

		otherPhoneLogin.setBackgroundResource(MKResourceUtil.getDrawable("mk_btn2_selector"));
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				dp2Pix(context, 255), dp2Pix(context, 38));
		mLayoutParams.setMargins(dp2Pix(context, 24), dp2Pix(context, 145),
				dp2Pix(context, 24), 0);
		otherPhoneLogin.setLayoutParams(mLayoutParams);
		uiConfigBuilder.addCustomView(otherPhoneLogin, false, new JVerifyUIClickCallback() {
			@Override
			public void onClicked(Context context, View view) {
				goMobileInputBindActivity();
			}
		});

		return uiConfigBuilder.build();
	}

	/**
	 * Clears the cached preLogin result and dismisses the library's auth dialog without animation;
	 * the result is only logged, and isGetPhoneNumber is not reset here.
	 */
	public void closeOneKeyActivity() {
		JVerificationInterface.clearPreLoginCache();
		JVerificationInterface.dismissLoginAuthActivity(false, new RequestCallback<String>() {
			@Override
			public void onResult(int code, String desc) {
				Log.i(TAG,"[dismissLoginAuthActivity] code = " + code + " desc = " + desc);
			}
		});
	}

	/**
	 * Rounds dp times density to the nearest pixel: 15 dp at density 1.5 gives (int)(22.5 + 0.5) =
	 * 23. If the resources cannot be read, the dp value is used as pixels.
	 */
	private int dp2Pix(Context context, float dp) {
		int px;
		try {
			float scale = context.getResources().getDisplayMetrics().density;
			px = (int) (dp * scale + 0.5f);
		} catch (Exception e) {
			px = (int) dp;
		}
		return px;
	}

	@SuppressLint("WrongConstant")
	public void showWelcome(String displayName) {
		// The prefix follows the stored third_login_type: 6 phone, 5 QQ, 4 Weixin, anything else
		// player; an empty displayName shows nothing.
		int loginType = (Integer) MKSharedPreferencesUtil.getParam(context, "third_login_type", 0);
		String showLoginType = "玩家:";
		if (loginType == 6) {
			showLoginType = "手机:";
		} else if (loginType == 5) {
			showLoginType = "QQ:";
		} else if (loginType == 4) {
			showLoginType = "微信:";
		}
		if (!TextUtils.isEmpty(displayName)) {
			// 桌面自定义toast

			View layout = LayoutInflater.from(
					context.getApplication()
							.getApplicationContext())
					.inflate(MKResourceUtil.getLayout(
							context.getApplication(),
							"mk_welcome_tips"), null);

			TextView text = layout.findViewById(MKResourceUtil
					.getId(context.getApplication(),
							"mk_tips_tv"));

			text.setText(showLoginType+displayName
					+ ","
					+ context.getApplication()
					.getApplicationContext()
					.getResources()
					.getString(
							MKResourceUtil.getString(
									context.getApplication(),
									"mk_welcome")));
			text.setTextSize(14);
			layout.setPadding(10, 25, 10, 25);

			Toast toast = new Toast(context.getApplication()
					.getApplicationContext());
			// setDuration is given 2000 instead of LENGTH_SHORT or LENGTH_LONG, which is why the
			// WrongConstant lint is suppressed on these methods.
			toast.setDuration(2000);
			toast.setView(layout);
			// Placed at the top, centred horizontally and 30 pixels down, with a custom layout
			// instead of the default toast view.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);

			toast.show();
		}
	}

	@SuppressLint("WrongConstant")
	public Toast mkToast(Context context, String toastText) {

		// Builds but never shows a centred toast with white text on the mk_toast_shape background;
		// every caller must call show().
		Toast toast = new Toast(context);
		// 时间
		toast.setDuration(2000);
		// 显示位置

		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout llToast = new LinearLayout(context);
		TextView tvToast = new TextView(context);
		tvToast.setText(toastText);
		tvToast.setTextColor(Color.WHITE);
		tvToast.setTextSize(14);
		tvToast.setPadding(32, 22, 32, 22);
		tvToast.setGravity(Gravity.CENTER);
		llToast.addView(tvToast);
		llToast.setBackgroundResource(MKResourceUtil.getDrawable(
				"mk_toast_shape"));
		toast.setView(llToast);
		return toast;

	}

	/**
	 * 防沉迷接口
	 */

	private int screenOrientation = 0;
	private int total_online_time;
	/**
	 * uuid of the current account, set by logins, binds and verification; onResume reconnects only
	 * while it is nonempty and isLogin is true.
	 */
	private String fcm_uid;

	private Boolean needFcmTip = true;
	private Boolean need22_8FcmTip = true;
	/**
	 * These switches default to 2, which makes onFcmMessage and, for fcmOpen and fcmPayOpen, the
	 * pay check do nothing until the config sets another value.
	 */
	private int fcmOnlineTimeOpen = 2;
	private int fcmOpen = 2;
	private int fcmPayOpen = 2;
	/**
	 * Default tip text, replaced by fcm_tips from the config or by the mk_fcm_text_10 resource in
	 * onFcmMessage.
	 */
	private String fcmMsg = "未成年玩家可在周五、周六、周日和法定节假日的20时至21时登录游戏，其他时间无法进行游戏";
	/**
	 * Threshold compared with total_online_time plus onlinetime; 60*60 = 3600 unless the config's
	 * fcm_limit_time overwrites it.
	 */
	private int fcmTime = 60*60;
	private Boolean tourNeedFcmTip = true;

	private Boolean tour2NeedFcmTip = true;
	
	/**
	 * Last play_time read back from preferences in onFcmMessage.
	 */
	private int storedPlayTime = 0;

	/**
	 * Handles one websocket message. Nothing happens for idCardState 3 or when either switch is 2,
	 * and accounts with idCardState 0 get no tip here. For other states, a playtime other than 4
	 * always opens tip one; playtime 4 opens it only once total_online_time plus onlinetime
	 * reaches fcmTime, so with fcmTime 3600 an onlinetime of 3599 shows nothing and 3600 shows the
	 * tip.
	 */
	public void onFcmMessage(String msg) {
		if (idCardState == 3) {
			return;
		}
		if (fcmOnlineTimeOpen == 2) {
			return;
		}
		if (fcmOpen == 2) {
			return;
		}
		JSONObject jo = null;
		try {
			jo = new JSONObject(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Precondition: msg must be a JSON object string; missing keys read as 0.
		int onlinetime = jo.optInt("onlinetime");

		int playtime = jo.optInt("playtime");

		// onlinetime 0 stores needFcmTip true; the stored flag is then read back into the field.
		if (onlinetime == 0) {
			MKSharedPreferencesUtil.setParam(context, "needFcmTip", true);
		}
		// Playtime 4 is remembered, so a later message with a different playtime switches the tip
		// to the mk_fcm_text_10 text.
		if (playtime == 4) {
			MKSharedPreferencesUtil.setParam(context, "play_time", 4);
		}
		needFcmTip = (Boolean) MKSharedPreferencesUtil.getParam(context, "needFcmTip", false);

		if (idCardState != 0 && idCardState != 3 && playtime != 4) {
			storedPlayTime = (Integer) MKSharedPreferencesUtil.getParam(context, "play_time", 0);

			if (storedPlayTime == 4 && playtime!=storedPlayTime) {
				fcmMsg = context.getResources().getString(MKResourceUtil.getString(context, "mk_fcm_text_10"));
				// Screens are started through runOnUiThread, so this method can be called from a
				// thread other than the UI thread.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goFcmTipOneActivity(context, fcmMsg, 0, 1);
					}
				});

			} else {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goFcmTipOneActivity(context, fcmMsg, 0, 1);
					}
				});
			}
		} else if (idCardState != 0 && idCardState != 3
				&& ((total_online_time + onlinetime) >= fcmTime)) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					goFcmTipOneActivity(context, fcmMsg, 0, 1);
				}
			});
		}

	}

	/**
	 * Sends platform_id "5", the uid and the game's "game_id" as the handshake JSON. The host
	 * comes from the system property mk.ws.host with a built-in default, or a fixed test host when
	 * is_test is 1; any exception is only printed.
	 */
	public void runWebsocket(String uid) {
		try {
			JSONObject json = new JSONObject();
			json.put("platform_id", "5");
			json.put("uid", uid);
			json.put("game_id", paramsMap.get("game_id"));
			MKLogger.e(TAG, "=====runWebsocket======" + is_test);

			if(is_test == 1){
				WebSocketUtil.getInstance().wsInit(context, "ws://ws-anti_indulgence.example", json.toString());
			}else{
				WebSocketUtil.getInstance().wsInit(context, System.getProperty("mk.ws.host", "ws://api-prevent.example:9012"), json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reconnects the websocket for a logged-in account with a uuid, first re-arming the tip flags
	 * that match its idCardState. onPause tears the connection down, so the two should be called
	 * in pairs.
	 */
	public void onResume() {
		
		MKLogger.e(TAG, "==onResume==");

		if (fcm_uid != null && fcm_uid.length() > 0 &&isLogin) {
			if (idCardState == 0) {
				tourNeedFcmTip = true;
				tour2NeedFcmTip = true;
			}
			if (idCardState != 0 && idCardState != 3) {
				need22_8FcmTip = true;
			}

			runWebsocket(fcm_uid);
		}
	}

	public void onPause() {
		MKLogger.e(TAG, "==onPause==");
		WebSocketUtil.getInstance().onDestroy();
	}

	/**
	 * 初始化成功
	 */
	public void initSuccess() {
		if (onInitListener != null) {
			onInitListener.initSuccess();
		}
	}

	/**
	 * 初始化失败
	 */
	private void initFail() {
		if (onInitListener != null) {
			onInitListener.initFail();
		}
	}

	/**
	 * 登录失败
	 */
	public void loginFail() {
		// The one-key dialog is dismissed only when a login listener is set.
		if (onLoginStateListener != null) {
			onLoginStateListener.loginFail();
			closeOneKeyActivity();
		}
	}

	@SuppressLint("WrongConstant")
	private void loginSuccess(String uuid, Boolean isVisitor) {
		isSwitchLogin = false;
		if (idCardState == 0) {
			goNameAuthActivity(context);
		} else {
			if (onLoginStateListener != null) {
				onLoginStateListener.loginSuccess(uuid, isVisitor);
			}
			// ta登录成功事件 : mj_login_account
			int loginType = (Integer) MKSharedPreferencesUtil.getParam(context, "third_login_type", 0);
			try {
				JSONObject jsonObject = new JSONObject();
				if (loginType == 6) {
					jsonObject.put("mj_login_method", "Phone");
				} else if (loginType == 5) {
					jsonObject.put("mj_login_method", "QQ");
				} else if (loginType == 4) {
					jsonObject.put("mj_login_method", "Wechat");
				}
				if (onSubmitTADataListener  != null) {
					onSubmitTADataListener.submitTAUserInfo(0, "mj_login_account",jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Same as loginSuccess for a switched account, with isSwitchLogin set true and a welcome toast
	 * shown before the analytics report.
	 */
	public void switchLoginSuccess(String uuid,String displayName) {
		isSwitchLogin = true;
		if (idCardState == 0) {
			goNameAuthActivity(context);
		} else {
			if (onLoginStateListener != null) {
				onLoginStateListener.switchLoginSuccess(uuid);
			}
			showWelcome(displayName);
			// ta登录成功 : mj_login_account
			int loginType = (Integer) MKSharedPreferencesUtil.getParam(context, "third_login_type", 0);

			try {
				JSONObject jsonObject = new JSONObject();
				if (loginType == 6) {
					jsonObject.put("mj_login_method", "Phone");
				} else if (loginType == 5) {
					jsonObject.put("mj_login_method", "QQ");
				} else if (loginType == 4) {
					jsonObject.put("mj_login_method", "Wechat");
				}
				if (onSubmitTADataListener  != null) {
					onSubmitTADataListener.submitTAUserInfo(0, "mj_login_account",jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * A nonempty server message is shown as is; otherwise the text is the stored switch_type name
	 * (1 phone, 2 Weixin, 3 QQ, anything else empty) followed by the mk_switch_account_fail
	 * string.
	 */
	public void switchLoginFail(String msg) {
		String switchAccountFail = "";
		if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 1) {
			switchAccountFail = "手机";
		} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 2) {
			switchAccountFail = "微信";
		} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 3) {
			switchAccountFail = "QQ";
		}
		if (msg != null && msg.length() > 0) {
			mkToast(context, msg).show();
		} else {
			mkToast(
					context,
					switchAccountFail
							+ context.getResources().getString(
							MKResourceUtil.getString("mk_switch_account_fail")))
					.show();
		}
	}


	/**
	 * Same wording rules as switchLoginFail with the bind-failure string, and the one-key dialog
	 * is always dismissed afterwards.
	 */
	public void bindAccountFail(String msg) {
		String switchAccountFail = "";
		if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 1) {
			switchAccountFail = "该手机";
		} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 2) {
			switchAccountFail = "该微信";
		} else if ((Integer) MKSharedPreferencesUtil.getParam(context, "switch_type", 0) == 3) {
			switchAccountFail = "该QQ";
		}
		if (msg != null && msg.length() > 0) {
			mkToast(context, msg).show();
		} else {
			mkToast(
					context,
					switchAccountFail
							+ context.getResources().getString(
							MKResourceUtil.getString("mk_bind_account_fail")))
					.show();
		}
		closeOneKeyActivity();
	}
	
	private String baseDecode(String str) {
		String s = new String(Base64.decode(str, Base64.DEFAULT));
		// Base64-decodes the config value and drops six characters from each end: a 20-character
		// decoded string yields its characters 6 to 13, eight in all. A decoded string shorter
		// than 12 characters makes substring throw.
		return s.substring(6, s.length() - 6);
	}
	

	public void commitPayInitOrder(String order_id) {
		MKLogger.e(TAG, "=====commitPayInitOrder======");
		if (onSubmitTADataListener != null) {
			try {
				JSONObject jsonObject = new JSONObject();
				// Precondition: pay or setMkOrderInfo must have run first, since the stored
				// order's fields are read here.
				jsonObject.put("mj_product_id", mkOrderInfo.getProduct_id());
				jsonObject.put("mj_receipt_id", order_id);
				jsonObject.put("mj_num", mkOrderInfo.getPay_money());
				jsonObject.put("mj_u8_order_id", mkOrderInfo.getGame_order_id());
				onSubmitTADataListener.submitTAUserInfo(0, "mj_order_init",jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void parseBindThirdData(JSONArray jsonArray) {
		// Resets all three flags, then sets bindPhone to 1 for type 6, bindWeixin to 2 for 4 and
		// bindQQ to 3 for 5, so a nonzero value means bound. Example: [6, 5] gives 1, 0 and 3.
		// Precondition: the array is non-null and holds JSON integers.
		bindQQ = 0;
		bindWeixin = 0;
		bindPhone = 0;
		if (jsonArray.length() != 0) {
			int bind_third_login_type ;

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					bind_third_login_type = (Integer) jsonArray.get(i);

					if (bind_third_login_type == 6) {
						bindPhone = 1;
					} else if (bind_third_login_type == 4) {
						bindWeixin = 2;
					} else if (bind_third_login_type == 5) {
						bindQQ = 3;
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	public String getTime() {
		// Formats the current local time to millisecond precision; a new formatter per call avoids
		// sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
		return sDateFormat.format(new Date());
	}

	/**
	 * Hands the URL to any app handling ACTION_VIEW; NEW_TASK lets a non-Activity context start
	 * it.
	 */
	public void openBrowser(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Static so classes without the instance can reach the current Activity; null until initMKSDK
	 * or a login method sets it.
	 */
	public static Activity getContext() {
		return context;
	}

	public static HashMap<String, String> getParamsMap() {
		return paramsMap;
	}

	public OnInitListener getOnInitListener() {
		return onInitListener;
	}

	public void setOnInitListener(OnInitListener onInitListener) {
		this.onInitListener = onInitListener;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public OnRefreshUserCenterUIListener getOnRefreshUserCenterUIListener() {
		return onRefreshUserCenterUIListener;
	}

	public void setOnRefreshUserCenterUIListener(
			OnRefreshUserCenterUIListener onRefreshUserCenterUIListener) {
		this.onRefreshUserCenterUIListener = onRefreshUserCenterUIListener;
	}

	public OnRefreshBindAccountUIListener getOnRefreshBindAccountUIListener() {
		return onRefreshBindAccountUIListener;
	}

	public void setOnRefreshBindAccountUIListener(
			OnRefreshBindAccountUIListener onRefreshBindAccountUIListener) {
		this.onRefreshBindAccountUIListener = onRefreshBindAccountUIListener;
	}

	public Boolean getLoginInvalidIn() {
		return isLoginInvalidIn;
	}

	/**
	 * Must be set before a third-party, phone or token login to choose the login-invalid path in
	 * those methods.
	 */
	public void setLoginInvalidIn(Boolean loginInvalidIn) {
		this.isLoginInvalidIn = loginInvalidIn;
	}

	public int getPhoneOpenState() {
		return phoneOpenState;
	}

	public void setPhoneOpenState(int phoneOpenState) {
		this.phoneOpenState = phoneOpenState;
	}

	public int getQqOpenState() {
		return qqOpenState;
	}

	public void setQqOpenState(int qqOpenState) {
		this.qqOpenState = qqOpenState;
	}

	public int getWeixinOpenState() {
		return weixinOpenState;
	}

	public void setWeixinOpenState(int weixinOpenState) {
		this.weixinOpenState = weixinOpenState;
	}

	public int getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(int bindPhone) {
		this.bindPhone = bindPhone;
	}

	public int getBindWeixin() {
		return bindWeixin;
	}

	public void setBindWeixin(int bindWeixin) {
		this.bindWeixin = bindWeixin;
	}

	public int getBindQQ() {
		return bindQQ;
	}

	public void setBindQQ(int bindQQ) {
		this.bindQQ = bindQQ;
	}

	public String getQqAppID() {
		return qqAppID;
	}

	public void setQqAppID(String qqAppID) {
		this.qqAppID = qqAppID;
	}

	public String getWeixinAppID() {
		return weixinAppID;
	}

	public void setWeixinAppID(String weixinAppID) {
		this.weixinAppID = weixinAppID;
	}

	public Boolean getLogin() {
		return isLogin;
	}

	public void setLogin(Boolean login) {
		isLogin = login;
	}

	public void setIdCardState(int idCardState) {
		this.idCardState = idCardState;
	}

	public int getIdCardState() {
		return this.idCardState;
	}

	public OnMKPayStateListener getOnMKPayStateListener() {
		return onMKPayStateListener;
	}

	public void setOnMKPayStateListener(OnMKPayStateListener onMKPayStateListener) {
		this.onMKPayStateListener = onMKPayStateListener;
	}

	public String getPayStatus() {
		return payStatus;
	}

	/**
	 * Read only by checkOrder for status 6, where "0", "1" and "2" become success, fail and
	 * cancel.
	 */
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public MKOrderInfo getMkOrderInfo() {
		return mkOrderInfo;
	}

	public void setMkOrderInfo(MKOrderInfo mkOrderInfo) {
		this.mkOrderInfo = mkOrderInfo;
	}

	public String getWeixinAppKey() {
		return weixinAppKey;
	}

	public void setWeixinAppKey(String weixinAppKey) {
		this.weixinAppKey = weixinAppKey;
	}

	public OnMKWXPayStatusListener getOnMKWXPayStatusListener() {
		return onMKWXPayStatusListener;
	}

	public void setOnMKWXPayStatusListener(OnMKWXPayStatusListener onMKWXPayStatusListener) {
		this.onMKWXPayStatusListener = onMKWXPayStatusListener;
	}

	public OnMKWXLoginSuccessListener getOnMKWXLoginSuccessListener() {
		return onMKWXLoginSuccessListener;
	}

	public void setOnMKWXLoginSuccessListener(OnMKWXLoginSuccessListener onMKWXLoginSuccessListener) {
		this.onMKWXLoginSuccessListener = onMKWXLoginSuccessListener;
	}

	public OnMKQQLoginSuccessListener getOnMKQQLoginSuccessListener() {
		return onMKQQLoginSuccessListener;
	}

	public void setOnMKQQLoginSuccessListener(OnMKQQLoginSuccessListener onMKQQLoginSuccessListener) {
		this.onMKQQLoginSuccessListener = onMKQQLoginSuccessListener;
	}

	public String getOrder_money() {
		return order_money;
	}

	public void setOrder_money(String order_money) {
		this.order_money = order_money;
	}

	public int getIs_test() {
		return is_test;
	}

	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}

	public Boolean getPayRealNameVerify() {
		return isPayRealNameVerify;
	}

	public void setPayRealNameVerify(Boolean payRealNameVerify) {
		isPayRealNameVerify = payRealNameVerify;
	}

	private Boolean isPayRealNameVerify = false;

	public Boolean getRealNameVerify() {
		return isRealNameVerify;
	}

	public void setRealNameVerify(Boolean realNameVerify) {
		isRealNameVerify = realNameVerify;
	}

	public Boolean getFCMRealNameVerify() {
		return isFCMRealNameVerify;
	}

	public void setFCMRealNameVerify(Boolean FCMRealNameVerify) {
		isFCMRealNameVerify = FCMRealNameVerify;
	}

	public String getFcmMsg() {
		return fcmMsg;
	}

	public void setFcmMsg(String fcmMsg) {
		this.fcmMsg = fcmMsg;
	}

	public int getFcmTime() {
		return fcmTime;
	}

	public void setFcmTime(int fcmTime) {
		this.fcmTime = fcmTime;
	}
	public Boolean getSwitchLogin() {
		return isSwitchLogin;
	}

	public void setSwitchLogin(Boolean switchLogin) {
		isSwitchLogin = switchLogin;
	}


	public OnSubmitTADataListener getOnSubmitTADataListener() {
		return onSubmitTADataListener;
	}

	public void setOnSubmitTADataListener(OnSubmitTADataListener onSubmitTADataListener) {
		this.onSubmitTADataListener = onSubmitTADataListener;
	}

	public long getCurrent_timestamp() {
		return current_timestamp;
	}

	public void setCurrent_timestamp(long current_timestamp) {
		this.current_timestamp = current_timestamp;
	}

	/**
	 * Server time taken from the config during init; nothing else in this class updates it.
	 */
	private long current_timestamp;

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public List<String[]> getGiftOldIcon() {
		return giftOldIcon;
	}

	public void setGiftOldIcon(List<String[]> giftOldIcon) {
		this.giftOldIcon = giftOldIcon;
	}

	public List<String[]> getGiftOldNum() {
		return giftOldNum;
	}

	public void setGiftOldNum(List<String[]> giftOldNum) {
		this.giftOldNum = giftOldNum;
	}

	private List<String[]> giftOldIcon = new ArrayList<String[]>();

	private List<String[]> giftOldNum = new ArrayList<String[]>();

	public int getUserOldSurveyNum() {
		return userOldSurveyNum;
	}

	public void setUserOldSurveyNum(int userOldSurveyNum) {
		this.userOldSurveyNum = userOldSurveyNum;
	}

	public String[] getUserOldSurveyTime() {
		return userOldSurveyTime;
	}

	public void setUserOldSurveyTime(String[] userOldSurveyTime) {
		this.userOldSurveyTime = userOldSurveyTime;
	}

	public int getUserSurveyOpen() {
		return userSurveyOpen;
	}

	public void setUserSurveyOpen(int userSurveyOpen) {
		this.userSurveyOpen = userSurveyOpen;
	}

	public int getIsEnterGame() {
		return isEnterGame;
	}

	public void setIsEnterGame(int isEnterGame) {
		this.isEnterGame = isEnterGame;
	}

	/**
	 * Last value passed to goUserCenterActivity(int); 0 means the survey state was refreshed
	 * before the user center opened.
	 */
	private int isEnterGame = 0;

	public int getUserSurveyNum() {
		return userSurveyNum;
	}

	public void setUserSurveyNum(int userSurveyNum) {
		this.userSurveyNum = userSurveyNum;
	}

	public List<MKSurveyModel> getSurveyList() {
		return surveyList;
	}

	public void setSurveyList(List<MKSurveyModel> surveyList) {
		this.surveyList = surveyList;
	}

	public String getDelete_user_policy() {
		return delete_user_policy;
	}

	public void setDelete_user_policy(String delete_user_policy) {
		this.delete_user_policy = delete_user_policy;
	}

	public List<MKOldSurveyModel> getOldSurveyList() {
		return oldSurveyList;
	}

	public void setOldSurveyList(List<MKOldSurveyModel> oldSurveyList) {
		this.oldSurveyList = oldSurveyList;
	}

}
