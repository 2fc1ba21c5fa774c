/*
 * Bridges the U8SDK layer to the MKCommplatformSDK game platform and to three external services:
 * ThinkingAnalytics for user and event analytics, AppsFlyer for attribution events, and AnyThink
 * for rewarded video ads. A single shared instance is configured by initSDK(SDKParams), which must
 * run before the other methods because it fills the keys they read and creates the analytics
 * instance. Platform callbacks for init, login, binding, real-name checks and payment become
 * numeric result codes on U8SDK, and a successful login also starts loading a rewarded ad. Most
 * analytics writes go through submitTAUserInfo1, which does nothing unless a TA app ID was
 * configured.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.api.OnInitListener;
import com.android.mk.game.sdk.api.OnLoginStateListener;
import com.android.mk.game.sdk.api.OnMKPayStateListener;
import com.android.mk.game.sdk.api.OnSubmitTADataListener;
import com.android.mk.game.sdk.entity.MKOrderInfo;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKMobileUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;
import com.anythink.china.api.ATChinaSDKHandler;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.ad.DJAccountLoginListener;
import com.u8.sdk.ad.DJRealNameVerifyListener;
import com.u8.sdk.ad.RewardVideoAdInfo;
import com.u8.sdk.ad.RewardVideoAdListener;
import com.u8.sdk.analytics.UDAgent;
import com.u8.sdk.utils.GUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MKSDK {
	
	public static final String TAG = "TFSDK";
	/**
	 * Created by getInstance on first use and then reused for the life of the process.
	 */
	private static MKSDK instance = null;
	
	/**
	 * Filled by parseSDKParams and null until then; a null or empty TA_APP_ID turns every
	 * analytics call in this class off.
	 */
	private String mk_game_id,mk_login_key,mk_pay_key,mk_bugly_app_id,appsflyerKey,topOnAppID,topOnAppKey,topOnAppADPosID,TA_APP_ID,TA_SERVER_URL;
	private int mk_screen_orientation;

	/**
	 * Created anew on each loadingAD call, which runs after each successful login, so it is null
	 * before the first login; gameRewardVideoAd checks for that.
	 */
	private ATRewardVideoAd mRewardVideoAd;
	/**
	 * Replaced by gameRewardVideoAd on each ad request; the ad callbacks forward to whichever
	 * listener was set last and skip it when it is null.
	 */
	private RewardVideoAdListener rewardVideoAdListener;
	/**
	 * Stays null unless TA_APP_ID is non-empty, which is why every direct use is guarded by that
	 * same check.
	 */
	private ThinkingAnalyticsSDK taInstance;

	/**
	 * The first call creates the instance; later calls return the same object.
	 */
	public static MKSDK getInstance() {
		if (instance == null) {
			instance = new MKSDK();
		}
		return instance;
	}
	/**
	 * The keys must be parsed before initSDK() runs, because it reads them straight from the
	 * fields.
	 */
	public void initSDK(SDKParams params)
	{
		parseSDKParams(params);
		initSDK();
	}
	 
	private void initSDK() {
		Log.e(TAG, "==initSDK==");
		// The analytics instance exists only when a TA app ID is configured. Every later use of
		// taInstance repeats this check, since it stays null otherwise.
		if(TA_APP_ID!=null&&TA_APP_ID.length()>0){
			TDConfig config = TDConfig.getInstance(U8SDK.getInstance().getContext(), TA_APP_ID, TA_SERVER_URL);
			taInstance = ThinkingAnalyticsSDK.sharedInstance(config);
			ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
			try {
				JSONObject superProperties = new JSONObject();
				superProperties.put("mj_log_channel", U8SDK.getInstance().getCurrChannel());
				superProperties.put("mj_mujoy_version",MKConstants.MK_SDK_VERSION);
				taInstance.setSuperProperties(superProperties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			taInstance.identify(getAndroidId(U8SDK.getInstance().getContext()));
			List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
			taInstance.enableAutoTrack(eventTypeList);
		}
		// The keys and screen orientation go to the platform init, and the three listeners passed
		// with them receive init, login and analytics callbacks for the rest of the session.
		HashMap<String, String> paramsMap=new HashMap<>();
		paramsMap.put("game_id", mk_game_id);
		paramsMap.put("game_key", mk_login_key);
		paramsMap.put("game_secret", mk_pay_key);
		paramsMap.put("bugly_appid", mk_bugly_app_id);
		MKCommplatformSDK.getInstance().initMKSDK(U8SDK.getInstance().getContext(), paramsMap, mk_screen_orientation, new OnInitListener() {
			@Override
			public void initSuccess() {
				// Sends code 1 to U8SDK, then a user_set (event type 1) of channel, SDK version
				// and game version.
				U8SDK.getInstance().onResult(1,"initSuccess");
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put ("mj_channel_id", U8SDK.getInstance().getCurrChannel());
					jsonObject.put ("mj_version_sdk", MKConstants.MK_SDK_VERSION);
					jsonObject.put ("mj_version_game", GUtils.getVersionName());
					submitTAUserInfo1(1,"",jsonObject);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Re-syncs analytics time with the platform's server timestamp, replacing the NTP
				// calibration done during setup.
				if(TA_APP_ID!=null&&TA_APP_ID.length()>0) {
					ThinkingAnalyticsSDK.calibrateTime(MKCommplatformSDK.getInstance().getCurrent_timestamp());
				}
			}
			@Override
			public void initFail()
			{
				U8SDK.getInstance().onResult(2,"initFail");
			}
			@Override
			public void exitAppCallBack() {
				// Closes the game activity and ends the whole process, so nothing after this runs.
				U8SDK.getInstance().getContext().finish();
				System.exit(0);
			}
		}, new OnLoginStateListener() {
			@Override
			public void loginSuccess(String uuid, Boolean isVisitor) {
				Log.e(TAG, "===loginSuccess==="+uuid+"=="+isVisitor);
				// The visitor flag is stored on U8SDK before the login result, so it is already
				// current when the game handles that result.
				U8SDK.getInstance().setIsVisitor(isVisitor);
				try {
					JSONObject json = new JSONObject();
					// The game receives a JSON object of the form {"platformUserName": uuid}.
					json.put("platformUserName", uuid);
					// Reports data type 8 through UDAgent before notifying the game.
					submitOtherData(8);
					U8SDK.getInstance().onLoginResult(json.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Each successful login builds and loads a fresh rewarded ad, so ads become
				// available only after a login.
				loadingAD();
			}
			@Override
			public void loginFail() {
				Log.e(TAG, "===loginFail===");
				U8SDK.getInstance().onResult(5, "loginFail");
			}
			@Override
			public void bindSuccess(int thirdType){
				U8SDK.getInstance().onResult(36, "bindSuccess");
				submitOtherData(9);
			}
			@Override
			public void switchLoginSuccess(String uuid) {
				// A switched account is always marked as non-visitor and goes to onSwitchAccount
				// instead of onLoginResult; no ad is loaded on this path.
				U8SDK.getInstance().setIsVisitor(false);
				Log.e(TAG, "===switchLoginSuccess==="+uuid);
				try {
					JSONObject json = new JSONObject();
					json.put("platformUserName", uuid);
					submitOtherData(8);
					U8SDK.getInstance().onSwitchAccount(json.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void nameAuthSuccessCallBack(int idCardState) {
				// Fires the attribution event first, then passes the ID card state to the game as
				// a string under code 37.
				gameEvent("af_mj_complete_verified", new HashMap<String, Object>());
				U8SDK.getInstance().onResult(37, idCardState+"");
			}
		}, new OnSubmitTADataListener() {
			@Override
			public void submitTAUserInfo(int eventType, String eventID, JSONObject jsonObject) {
				// Analytics requests that come from the platform use the same dispatch as this
				// class's own calls, so they are dropped when TA is not configured.
				submitTAUserInfo1(eventType,eventID,jsonObject);
			}
		});

		String deviceId = "";
		// getDeviceIMEI returns "" when an exception occurs and the text "null" when the telephony
		// service returns null, because appending null to a String yields "null"; in both cases
		// the Android ID from MKMobileUtil is used instead.
		if (getDeviceIMEI()!=null&&getDeviceIMEI().length()>0&&!getDeviceIMEI().equals("null")) {
			deviceId = getDeviceIMEI();
		}else {
			deviceId = MKMobileUtil.getAndroidId();
		}
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				for (String attrName : conversionData.keySet())
					Log.e(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
				// A shared-preference flag makes af_ledu fire only on the first successful
				// conversion callback per install; the flag is written before the event is sent.
				Boolean af_ledu = (Boolean) MKSharedPreferencesUtil.getParam(U8SDK.getInstance().getContext(), "af_ledu", false);
				if (!af_ledu) {
					MKSharedPreferencesUtil.setParam(U8SDK.getInstance().getContext(), "af_ledu", true);
					gameEvent ("af_ledu", new HashMap<String, Object>());
				}
			}
			@Override
			public void onConversionDataFail(String errorMessage) {
				Log.e(TAG, "error getting conversion data: " + errorMessage);
			}
			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.e(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}
			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.e(TAG, "error onAttributionFailure : " + errorMessage);
			}
		};
		AppsFlyerLib.getInstance().setDebugLog(true);
		// Initialised with the application context rather than the activity, and started only
		// after the collection options and the chosen device ID have been set.
		AppsFlyerLib.getInstance().init(appsflyerKey, conversionListener, U8SDK.getInstance().getApplication().getApplicationContext());
		AppsFlyerLib.getInstance().setCollectOaid(true);
		AppsFlyerLib.getInstance().setCollectAndroidID(true);
		AppsFlyerLib.getInstance().setAndroidIdData(deviceId);
		AppsFlyerLib.getInstance().setCollectIMEI(true);
		AppsFlyerLib.getInstance().start(U8SDK.getInstance().getApplication().getApplicationContext());
		ATSDK.setNetworkLogDebug(true);
		ATSDK.integrationChecking(U8SDK.getInstance().getApplication());
		Map<String, Object> customMap = new HashMap<>();
		customMap.put("user_id", getAndroidId(U8SDK.getInstance().getContext())); // 用户的外部id，上传进Anythink服务器
		ATSDK.initCustomMap(customMap);
		// The custom map is applied before init, so the Android ID is already in place when the ad
		// SDK starts.
		ATSDK.init(U8SDK.getInstance().getContext(), topOnAppID, topOnAppKey);
		ATChinaSDKHandler chinaSDKHandler = new ATChinaSDKHandler();
		ATChinaSDKHandler.requestPermissionIfNecessary(U8SDK.getInstance().getContext());
		// Forwards activity resume and pause to the platform SDK after the adapter's own handling.
		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			@Override
			public void onResume() {
				super.onResume();
				MKCommplatformSDK.getInstance().onResume();
			}
			@Override
			public void onPause() {
				super.onPause();
				MKCommplatformSDK.getInstance().onPause();
			}
		});

		// An empty or absent marker under device_active_time means this is the first launch on the
		// device.
		if(MKSharedPreferencesUtil.getParam(U8SDK.getInstance().getContext(), "device_active_time", "")!=null &&
				((String) MKSharedPreferencesUtil.getParam(U8SDK.getInstance().getContext(), "device_active_time", "")).length()>0){
			Log.e(TAG, "===device_active_time===");
			try {
				// On later launches only channel and SDK version are sent, through user_setOnce
				// (event type 2).
				JSONObject jsonObject = new JSONObject();
				jsonObject.put ("mj_channel_id", U8SDK.getInstance().getCurrChannel());
				jsonObject.put ("mj_version_sdk", MKConstants.MK_SDK_VERSION);
				submitTAUserInfo1(2,"",jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				Log.e(TAG, "===device_active_time===1");
				// The marker is written before the events are built, so a failure while building
				// them still counts this launch as the first.
				MKSharedPreferencesUtil.setParam(U8SDK.getInstance().getContext(), "device_active_time","device_active_time");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put ("mj_device_active_time", getTime());
				submitTAUserInfo1(2,"",jsonObject);

				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put ("mj_channel_id", U8SDK.getInstance().getCurrChannel());
				jsonObject1.put ("mj_version_sdk", MKConstants.MK_SDK_VERSION);
				submitTAUserInfo1(2,"",jsonObject1);
				if(TA_APP_ID!=null&&TA_APP_ID.length()>0){
					// The first-launch event mj_device_active is tracked only here, guarded
					// because taInstance is null without a TA app ID.
					taInstance.track(new TDFirstEvent("mj_device_active", new JSONObject()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Copies every key out of the channel parameters; it must run before initSDK() or any ad or
     * analytics call, since those read these fields.
     */
    public void parseSDKParams(SDKParams data)
    {
		mk_game_id = data.getString("MK_GAME_ID");
		mk_login_key = data.getString("MK_LOGIN_KEY");
		mk_pay_key = data.getString("MK_PAY_KEY");
		mk_bugly_app_id = data.getString("MK_BUGLY_APP_ID");
		mk_screen_orientation = data.getInt("MK_SCREEN_ORIENTATION");
		appsflyerKey = data.getString("MK_APPSFLYER_KEY");
		topOnAppID = data.getString("MK_TOPON_APPID");
		topOnAppKey = data.getString("MK_TOPON_APPKEY");
		topOnAppADPosID = data.getString("MK_TOPON_APP_AD_POS_ID");

		TA_APP_ID = data.getString("MK_TA_APP_ID");
		TA_SERVER_URL = data.getString("MK_TA_SERVER_URL");
    }
    
	public void login() {
		Log.e(TAG, "==login==");
		// The outcome arrives later through the OnLoginStateListener registered in initSDK.
		MKCommplatformSDK.getInstance().goLogin(U8SDK.getInstance().getContext());
	}
	public void djChannelAccount(String account) {
		MKCommplatformSDK.getInstance().goDJLogin(U8SDK.getInstance().getContext(),account);
	}

	/**
	 * A null map is replaced with an empty one; a non-null map from the caller is modified in
	 * place, gaining device_id set to the AppsFlyer UID.
	 */
	public void gameEvent(String eventId, Map<String, Object> eventData) {
		Log.e(TAG, "=======gameEvent===="+eventId+"===");
		if(eventData==null){
			eventData = new HashMap<>();
		}
		eventData.put("device_id", AppsFlyerLib.getInstance().getAppsFlyerUID(U8SDK.getInstance().getContext()));
		AppsFlyerLib.getInstance().logEvent(U8SDK.getInstance().getApplication().getApplicationContext(), eventId, eventData);
	}

	public void submitExtraData(UserExtraData data) {
		Log.e(TAG,"=="+ data.getRoleID());
		// The user survey is set up for every data type, whether or not analytics is configured.
		MKCommplatformSDK.getInstance().initUserSurvey(data.getRoleID(), data.getServerID()+"");

		if(TA_APP_ID!=null&&TA_APP_ID.length()>0){
			// Data type 3 handles a role entering the game: analytics and attribution both
			// identify the user as serverID_roleID, so server 12 with role "abc" gives "12_abc".
			if (data.getDataType() == 3) {
				taInstance.login(data.getServerID() + "_" + data.getRoleID());
				try {
					AppsFlyerLib.getInstance().setCustomerUserId(data.getServerID() + "_" + data.getRoleID());

					Boolean isCertificateAge = false;
					// mj_certificate_age is true only when the platform's ID card state equals 3.
					if (MKCommplatformSDK.getInstance().getIdCardState() == 3) {
						isCertificateAge = true;
					}
					JSONObject login_role = new JSONObject();
					login_role.put("mj_certificate_age", isCertificateAge);
					submitTAUserInfo1(0, "mj_login_role", login_role);
					JSONObject jsonTime = new JSONObject();
					long current=System.currentTimeMillis();
					// Start of the current day in milliseconds: current in local time (plus the
					// zone's raw offset) is floored to a day boundary, then the offset is subtracted.
					// At UTC+8 (offset 28,800,000), 03:00 UTC is 11:00 local, floors to 00:00, minus
					// 8 h gives 16:00 UTC of the day before, which is 00:00 local on the same date.
					long zero=(current+TimeZone.getDefault().getRawOffset())/(1000*3600*24)*(1000*3600*24)- TimeZone.getDefault().getRawOffset();
					jsonTime.put("test",zero);
					Log.d(TAG,"==jsonTime=="+ data.getRoleID());
					// role_active_time holds a JSON object that maps role IDs to the day-start
					// time of the last active day counted for that role.
					if(MKSharedPreferencesUtil.getParam(U8SDK.getInstance().getContext(), "role_active_time", "")!=null &&
							((String) MKSharedPreferencesUtil.getParam(U8SDK.getInstance().getContext(), "role_active_time", "")).length()>0){
						jsonTime = new JSONObject((String) MKSharedPreferencesUtil.getParam(U8SDK.getInstance().getContext(), "role_active_time", ""));
						Log.d(TAG,"==jsonTime==1");
						// For a role already in the map, one active day is added only when at
						// least 86,400,000 ms have passed since the stored day start; with today's
						// 00:00 stored, a login at 23:59 does not count, but one at 00:00 tomorrow
						// does and stores tomorrow's start.
						if(jsonTime.has(data.getRoleID())){
							Log.d(TAG,"==jsonTime2==");
							Iterator<String> itTime = jsonTime.keys();
							while (itTime.hasNext()) {
								String key = itTime.next();
								if(data.getRoleID().equals(key)){
									long saveZero =  jsonTime.getLong(key);
									if (current - saveZero>=(1000*3600*24)) {
										Log.d(TAG,"==jsonTime3==");
										JSONObject jsonObject = new JSONObject();
										jsonObject.put ("mj_activedays", 1);
										submitTAUserInfo1(3,"",jsonObject);
										jsonTime.put(data.getRoleID(),zero);
									}
								}
							}
						}else{
							// A role not yet in the stored map gets its first active day counted
							// and its day start recorded.
							Log.d(TAG,"==jsonTime4==");
							JSONObject jsonObject = new JSONObject();
							jsonObject.put ("mj_activedays", 1);
							submitTAUserInfo1(3,"",jsonObject);
							jsonTime.put(data.getRoleID(),zero);
						}
						MKSharedPreferencesUtil.setParam(U8SDK.getInstance().getContext(), "role_active_time", jsonTime.toString());
					}else{
						// With nothing stored yet, the saved map holds the "test" entry put above
						// plus this role.
						Log.d(TAG,"==jsonTime5==");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put ("mj_activedays", 1);
						submitTAUserInfo1(3,"",jsonObject);
						jsonTime.put(data.getRoleID(),zero);
						MKSharedPreferencesUtil.setParam(U8SDK.getInstance().getContext(), "role_active_time",jsonTime.toString());
					}

					// Every type-3 submission also sets the last login time and adds 1 to the
					// total login count.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put ("mj_last_login", getTime());
					submitTAUserInfo1(1,"",jsonObject);

					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put ("mj_total_login_num", 1);
					submitTAUserInfo1(3,"",jsonObject1);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Data type 2 handles role creation: profile fields go through user_setOnce and an
			// mj_create_role event is tracked, and the attribution user ID is set outside the try
			// block here.
			if (data.getDataType() == 2) {
				taInstance.login(data.getServerID() + "_" + data.getRoleID());
				AppsFlyerLib.getInstance().setCustomerUserId(data.getServerID() + "_" + data.getRoleID());
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put ("mj_role_id", data.getRoleID());
					jsonObject.put ("mj_birth", MKCommplatformSDK.getInstance().getBirthDay());
					jsonObject.put ("mj_role_name", data.getRoleName());
					jsonObject.put ("mj_rolename", data.getRoleName());
					jsonObject.put ("mj_passport", MKSharedPreferencesUtil.getParam(U8SDK.getInstance().getContext(), "displayName", ""));
					jsonObject.put ("mj_server_id", data.getServerID());
					jsonObject.put ("mj_location", data.getServerName());
					jsonObject.put ("mj_channel_id", U8SDK.getInstance().getCurrChannel());
					jsonObject.put ("mj_version_sdk", MKConstants.MK_SDK_VERSION);
					jsonObject.put ("mj_version_game", GUtils.getVersionName());
					jsonObject.put ("mj_role_create_time", getTime());
					submitTAUserInfo1(2,"",jsonObject);
					submitTAUserInfo1(0, "mj_create_role",new JSONObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showAccountCenter() {
		Log.e(TAG, "==showAccountCenter==");
		// Opens the platform's user center with argument 0.
		MKCommplatformSDK.getInstance().goUserCenterActivity(0);
	}

	public void pay(final PayParams params) {
		Log.e(TAG, "==pay==");
		// Copies the order fields from PayParams into the platform's order object; the extension
		// string is also what the game gets back with each result.
		MKOrderInfo m = new MKOrderInfo();
		m.setGame_order_id(params.getOrderID());
		m.setDesc(params.getProductDesc());
		m.setServer_id(params.getServerId());
		m.setRole_name(params.getRoleName());
		m.setPay_money(params.getPrice());
		m.setRole_id(params.getRoleId());
		m.setServer_name(params.getServerName());
		m.setProduct_id(params.getProductId());
		m.setExtra(params.getExtension());
		MKCommplatformSDK.getInstance().pay(U8SDK.getInstance().getContext(), m, new OnMKPayStateListener() {
			@Override
			public void payStateCallBack(int payResultCode, MKOrderInfo payResultInfo) {
				// Maps platform results to U8SDK codes 10 for success, 33 for cancel and 11 for
				// fail; any other code has no case, so the game gets no callback for it.
				switch (payResultCode) {
					case MKConstants.PAY_SUCCESS:
						U8SDK.getInstance().onResult(10, params.getExtension());
						break;
					case MKConstants.PAY_CANCEL:
						U8SDK.getInstance().onResult(33, params.getExtension());
						break;
					case MKConstants.PAY_FAIL:
						U8SDK.getInstance().onResult(11, params.getExtension());
						break;
				}
			}
		});
	}

	/**
	 * Sends a UDAgent report for events not tied to a real role: only the data type varies, while
	 * role and server fields are "1" and money and create time are 0.
	 */
	private void submitOtherData(int dataType) {
		UserExtraData data = new UserExtraData();
		data.setDataType(dataType);
		data.setMoneyNum(0);
		data.setRoleCreateTime(0);
		data.setRoleID("1");
		data.setRoleName("1");
		data.setRoleLevel("1");
		data.setRoleLevelUpTime(1);
		data.setServerID(1);
		data.setServerName("1");
		UDAgent.getInstance().submitUserInfo(U8SDK.getInstance().getContext(), data);
	}


	public void loadingAD(){
		Log.e(TAG, "=======loadingAD====");
		// Replaces any earlier ad object; later show and reload calls use this one and the
		// listener set below.
		mRewardVideoAd = new ATRewardVideoAd(U8SDK.getInstance().getContext(), topOnAppADPosID);
		mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				Log.e(TAG, "=======onRewardedVideoAdLoaded====");
				if (rewardVideoAdListener != null) {
					rewardVideoAdListener.onRequestADSuccess();
				}
			}

			@Override
			public void onRewardedVideoAdFailed(AdError adError) {
				Log.e(TAG, "=======onRewardedVideoAdFailed===="+adError.getFullErrorInfo());
				// A failed load is retried after 10 seconds on a new thread, and this repeats on
				// each failure; meanwhile gameRewardVideoAd reports code 1000 because no ad is
				// ready.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mRewardVideoAd.load();
					};
				}.start();
			}

			@Override
			public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
				// Tracks mj_ad_init when playback starts.
				submitTAUserInfo1(0, "mj_ad_init",new JSONObject());
				Log.e(TAG, "=======onRewardedVideoAdPlayStart====");
				if (atAdInfo.getNetworkFirmId() == 6){
				}else if (atAdInfo.getNetworkFirmId() == 8){
				}else if (atAdInfo.getNetworkFirmId() == 29){
				}else if (atAdInfo.getNetworkFirmId() == 28){
				}else if (atAdInfo.getNetworkFirmId() == 15){
				}else if (atAdInfo.getNetworkFirmId() == 17){
				}else if (atAdInfo.getNetworkFirmId() == 22){
				}
			}

			@Override
			public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
				Log.e(TAG, "=======onRewardedVideoAdPlayEnd====");
			}

			@Override
			public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
				Log.e(TAG, "=======onRewardedVideoAdPlayFailed===="+adError.getFullErrorInfo());
				// The game gets the ad error code parsed as an integer, and a new ad is loaded so
				// that the next request can succeed.
				if (rewardVideoAdListener != null) {
					rewardVideoAdListener.onRequestADFail(Integer.valueOf(adError.getCode()));
				}
				mRewardVideoAd.load();
			}

			@Override
			public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
				Log.e(TAG, "=======onRewardedVideoAdClosed====");
				if (rewardVideoAdListener != null) {
					rewardVideoAdListener.onRewardVideoAdClose();
				}
				// Closing also loads the next ad, so one is ready for a later request.
				mRewardVideoAd.load();
			}

			@Override
			public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
				Log.e(TAG, "=======onRewardedVideoAdPlayClicked===="+atAdInfo.getNetworkFirmId()+"=="+atAdInfo.getAdsourceId());
				if (atAdInfo.getNetworkFirmId() == 6){
				}else if (atAdInfo.getNetworkFirmId() == 8){
				}else if (atAdInfo.getNetworkFirmId() == 29){
				}else if (atAdInfo.getNetworkFirmId() == 28){
				}else if (atAdInfo.getNetworkFirmId() == 15){
				}else if (atAdInfo.getNetworkFirmId() == 17){
				}else if (atAdInfo.getNetworkFirmId() == 22){
				}
			}

			@Override
			public void onReward(ATAdInfo atAdInfo) {
				Log.e(TAG, "=======onReward====");
				// The reward event is tracked even without a listener, but the completion callback
				// and the type-6 report are sent only when a listener is set.
				submitTAUserInfo1(0, "mj_ad_finish",new JSONObject());
				if (rewardVideoAdListener != null) {
					rewardVideoAdListener.onRewardVideoAdComplete();
					submitOtherData(6);
				}
			}
		});
		mRewardVideoAd.load();
	}

	/**
	 * mRewardVideoAd is assigned only in loadingAD, after a login; before that there is no ad and
	 * the caller gets 1000. The listener is stored before showing so that the ad callbacks reach
	 * this caller.
	 */
	public void gameRewardVideoAd(Activity context, RewardVideoAdInfo info, RewardVideoAdListener rewardVideoAdListener) {
		Log.e(TAG, "===gameRewardVideoAd===");
		this.rewardVideoAdListener = rewardVideoAdListener;
		if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
			mRewardVideoAd.show(U8SDK.getInstance().getContext());
		} else {
			if (rewardVideoAdListener != null) {
				rewardVideoAdListener.onRequestADFail(1000);
			}
			// Loads only if a login has already created the ad object; otherwise nothing loads
			// until the next login.
			if (mRewardVideoAd != null) {
				mRewardVideoAd.load();
			}
		}
	}

	public void realNameVerify(final DJRealNameVerifyListener realNameVerifyListener) {
		Log.e(TAG, "=======realNameVerify========");
		// Reports the platform's current ID card state as a success right away; there is no
		// failure path, and a null listener means nothing happens.
		if(realNameVerifyListener!=null){
			Log.e(TAG, "=======nameAuthSuccessCallBack========"+MKCommplatformSDK.getInstance().getIdCardState());
			realNameVerifyListener.onDJRealNameVerifySuccess(MKCommplatformSDK.getInstance().getIdCardState());
		}
	}
	public void djAccountLogin(final DJAccountLoginListener djAccountLoginListener) {
		Log.e(TAG, "=======djAccountLogin========");
		// Always reports success with the fixed JSON {"account":""}; the fail callback runs only
		// if building that JSON throws.
		try {
			JSONObject json = new JSONObject();
			json.put("account", "");
			if(djAccountLoginListener!=null){
				djAccountLoginListener.onAccountLoginSuccess(json.toString());
			}
		} catch (Exception e1) {
			if(djAccountLoginListener!=null) {
				djAccountLoginListener.onAccountLoginFail(e1.toString());
			}
		}
	}

	public String getTime() {
		// Formats the device's local time as yyyy-MM-dd HH:mm:ss.SSS, the form used for the time
		// properties sent to analytics.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
		return sDateFormat.format(new Date());
	}
	public static String getAndroidId(Context context) {
		// Reads the "android_id" setting through the content resolver; the result serves as the
		// analytics identity and as the ad user ID.
		return Settings.System.getString(context.getContentResolver(), "android_id");
	}

	public void submitTAUserInfo1(int eventType, String eventID, JSONObject jsonObject) {
		// jsonObject must be non-null, because it is logged before any check.
		Log.e(TAG, "eventType: "+eventType+"=eventID: "+eventID+"=jsonObject: "+jsonObject.toString());
		// With no TA app ID every event type is dropped, including type 5, which would otherwise
		// forward to gameEvent.
		if(TA_APP_ID!=null&&TA_APP_ID.length()>0){
			Log.e(TAG, "submitTAUserInfo1");
			// Dispatch: 0 tracks the named event, 1 is user_set, 2 user_setOnce, 3 user_add for
			// numeric increments, 4 sets super properties, and 5 sends an attribution event named
			// eventID; any other value does nothing.
			if (eventType == 0) {
				taInstance.track(eventID, jsonObject);
			} else if (eventType == 1) {
				taInstance.user_set(jsonObject);
			} else if (eventType == 2) {
				taInstance.user_setOnce(jsonObject);
			} else if (eventType == 3) {
				taInstance.user_add(jsonObject);
			} else if (eventType == 4) {
				taInstance.setSuperProperties(jsonObject);
			}else if (eventType == 5) {
				gameEvent(eventID, null);
			}
		}
	}
	private static String getDeviceIMEI() {
		String deviceId = "";
		try {
			// Any exception, such as a SecurityException from getDeviceId, is swallowed and "" is
			// returned.
			TelephonyManager tm = (TelephonyManager) U8SDK.getInstance().getApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			deviceId += tm.getDeviceId();
		}catch(Exception e){}
		return deviceId;
	}

}
