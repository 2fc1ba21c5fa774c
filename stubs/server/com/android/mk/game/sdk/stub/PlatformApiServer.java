/* Stand-in for the platform's API server (tests and the start run it on 127.0.0.1) */
package com.android.mk.game.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers every path the SDK's http/api classes post to with {"error":0,"msg":"","data":{...}}, computed from the
 * request and a small in-memory state. Login types follow the SDK: 0 tourist, 4 WeChat, 5 QQ, 6 phone.
 * idCardState: 0 not verified, 3 adult, minors 1 (under 8), 2 (8 to 15), 4 (16 and 17).
 * Order status: 0 paid, 1 cancelled, 2 unpaid (the state of a new order), 6 "use the local result".
 */
public class PlatformApiServer {

	/** One request as received: path and form fields (query and body). */
	public static final class Request {
		public final String path;
		public final Map<String, String> fields;

		Request(String path, Map<String, String> fields) {
			this.path = path;
			this.fields = fields;
		}
	}

	/** An account; a test may read it. */
	public static final class Account {
		public final String uuid;
		public String token = "";
		public int type;
		public String touristName, phone, weixinOpenid, qqOpenid;
		public String realName, idCard, birthday = "";
		public int idCardState;
		public long cancelApplyMillis;

		Account(String uuid, int type) {
			this.uuid = uuid;
			this.type = type;
		}
	}

	private static final class Order {
		String uuid;
		double money;
		int status = 2;
		final YearMonth month = YearMonth.now();
	}

	/** The phone's own number (one-key login and bind). */
	private static final String SIM_PHONE = "13800138000";

	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String gameKey, paySecret;
	private int nextUuid = 10000001, nextOrder = 1;

	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Integer> activations = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, JSONArray> oldSurveys = new HashMap<>();
	private String weixinOpenid = "wx_openid_0001";
	private JSONArray surveys;
	private boolean surveyOpen = true;
	private JSONObject gameCfg, gameOtherCfg;
	private int initError;
	private String initMsg = "";
	private Integer fcmError;
	private String fcmErrorMsg = "";
	private long cancelPeriodSeconds = 3 * 24 * 3600;

	/** gameKey = MK_LOGIN_KEY, paySecret = MK_PAY_KEY: each request's sign is checked with them. */
	public PlatformApiServer(String gameKey, String paySecret) {
		this.gameKey = gameKey;
		this.paySecret = paySecret;
		json(() -> {
			gameCfg = new JSONObject().put("fcm_enable", 1).put("online_time_open", 1).put("pay_fcm_enable", 1)
					.put("fcm_limit_time", 3600)
					.put("fcm_tips", "未成年玩家仅可在周五、周六、周日和法定节假日的20时至21时进行游戏，其他时间无法进行游戏");
			return gameOtherCfg = new JSONObject().put("third_login", new JSONArray()).put("user_policy_open", 1)
					.put("user_policy", "https://policy.mk-sdk.example/user.html")
					.put("delete_user_policy", "https://policy.mk-sdk.example/delete_user.html");
		});
		setThirdLogin("jiguang", null, 1);
		setThirdLogin("qq", "1100000001", 1);
		setThirdLogin("weixin", "wx0000000000000001", 1);
	}

	// ---- life cycle ----

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		surveys = new JSONArray();
		addSurvey("/survey/page/1", 3 * 24 * 3600, "/gift/diamond.png", "x100", "/gift/gold.png", "x5000");
		addSurvey("/survey/page/2", 7 * 24 * 3600, "/gift/diamond.png", "x50");
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void setKeys(String gameKey, String paySecret) {
		this.gameKey = gameKey;
		this.paySecret = paySecret;
	}

	// ---- test API ----

	public List<Request> requests(String path) {
		List<Request> out = new ArrayList<>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) out.add(r);
			}
		}
		return out;
	}

	public Request lastRequest(String path) {
		List<Request> l = requests(path);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The last code sent to this phone, as the phone would show it (null if none). */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized int activationCount(String device) {
		return activations.getOrDefault(device, 0);
	}

	public synchronized Account getAccount(String uuid) {
		return accounts.get(uuid);
	}

	public synchronized List<Account> getAccounts() {
		return new ArrayList<>(accounts.values());
	}

	/** Creates an account as if it had logged in before: type 0 key = tourist name, 4 WeChat openid, 5 QQ openid, 6 phone. */
	public synchronized Account addAccount(int type, String key) {
		Account a = new Account(String.valueOf(nextUuid++), type);
		accounts.put(a.uuid, a);
		link(a, type, key);
		return a;
	}

	/** Makes the account's current token invalid (as after a login elsewhere). */
	public synchronized void invalidateToken(String uuid) {
		accounts.get(uuid).token = newToken();
	}

	/** The WeChat user signed in on the phone: every code resolves to it. */
	public synchronized void setWeixinOpenid(String openid) { weixinOpenid = openid; }

	/** The live init config objects (change them in place, or replace; null omits the part). */
	public synchronized JSONObject getGameCfg() { return gameCfg; }

	public synchronized void setGameCfg(JSONObject cfg) { gameCfg = cfg; }

	public synchronized JSONObject getGameOtherCfg() { return gameOtherCfg; }

	public synchronized void setGameOtherCfg(JSONObject cfg) { gameOtherCfg = cfg; }

	/** Init answers this error (0 = normal answer). */
	public synchronized void setInitError(int error, String msg) {
		initError = error;
		initMsg = msg == null ? "" : msg;
	}

	/** Sets a third_login entry (provider jiguang/qq/weixin); the app id goes out in the padded base64 form. */
	public synchronized void setThirdLogin(String provider, String appId, int open) {
		json(() -> {
			JSONArray list = gameOtherCfg.getJSONArray("third_login");
			JSONObject entry = null;
			for (int i = 0; i < list.length(); i++) {
				if (provider.equals(list.getJSONObject(i).optString("provider"))) entry = list.getJSONObject(i);
			}
			if (entry == null) {
				entry = new JSONObject().put("provider", provider);
				list.put(entry);
			}
			entry.put("open", open);
			return appId == null ? entry : entry.put("appid", encodeAppId(appId));
		});
	}

	public synchronized void setUserPolicyOpen(int open) {
		json(() -> gameOtherCfg.put("user_policy_open", open));
	}

	/** Forces the answer of /order/checkFcm to this error (null = computed). */
	public synchronized void setFcmCheckError(Integer error, String msg) {
		fcmError = error;
		fcmErrorMsg = msg == null ? "" : msg;
	}

	/** Creates the order the pay page would create from its URL (MKCommplatformSDK.pay); returns the order id. */
	public synchronized String createOrder(String payPageUrl) {
		Map<String, String> q = parseForm(URI.create(payPageUrl).getRawQuery());
		Order o = new Order();
		o.uuid = q.get("uuid");
		o.money = parseMoney(q.get("pay_money"));
		String id = "MK" + date("yyyyMMddHHmmss", System.currentTimeMillis()) + (nextOrder++);
		orders.put(id, o);
		return id;
	}

	/** 0 paid, 1 cancelled, 2 unpaid, 6 local result, anything else failed. */
	public synchronized void setOrderStatus(String orderId, int status) {
		orders.get(orderId).status = status;
	}

	public void markOrderPaid(String orderId) {
		setOrderStatus(orderId, 0);
	}

	public synchronized void setSurveyOpen(boolean open) { surveyOpen = open; }

	public synchronized void clearSurveys() { surveys = new JSONArray(); }

	/** Records that this user answered the survey at url (as the survey site would); it moves to the old surveys. */
	public synchronized void completeSurvey(String uuid, String url) {
		json(() -> {
			for (int i = 0; i < surveys.length(); i++) {
				JSONObject s = surveys.getJSONObject(i);
				if (s.getString("survey_url").equals(url)) {
					oldSurveys.computeIfAbsent(uuid, k -> new JSONArray()).put(new JSONObject().put("survey_url", url)
							.put("complete_time", date("yyyy-MM-dd HH:mm", System.currentTimeMillis()))
							.put("gift_content", s.getJSONArray("gift_content")));
				}
			}
			return null;
		});
	}

	/** How long a cancellation stays pending before the account is gone. */
	public synchronized void setCancelPeriodSeconds(long seconds) { cancelPeriodSeconds = seconds; }

	/** The real-name web page: verifies and returns the user info the page hands to refreshUserinfo. */
	public synchronized String realNameByPage(String uuid, String name, String idcard) {
		Account a = accounts.get(uuid);
		String problem = verifyRealName(a, name, idcard);
		if (problem != null) throw new IllegalArgumentException(problem);
		return json(() -> userData(a, false)).toString();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), answer;
		try {
			Map<String, String> f = parseForm(ex.getRequestURI().getRawQuery());
			f.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			requests.add(new Request(path, f));
			synchronized (this) {
				answer = answer(path, f).toString();
			}
		} catch (JSONException | RuntimeException e) {
			answer = "{\"error\":1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private JSONObject answer(String path, Map<String, String> f) throws JSONException {
		boolean payKeyed = path.equals("/order/checkFcm") || path.equals("/order/android/recentstatus/v161");
		if (!sign(f, payKeyed ? paySecret : gameKey).equals(f.get("sign"))) return err(4, "签名错误");
		Account a = session(f);
		switch (path) {
			case "/device/active/v160": {
				activations.merge(f.get("device"), 1, Integer::sum);
				return ok(new JSONObject());
			}
			case "/login/android/inits/v160": {
				if (initError != 0) return err(initError, initMsg);
				JSONObject data = new JSONObject();
				if (gameCfg != null) {
					JSONObject cfg = new JSONObject(gameCfg.toString());
					if (!cfg.has("current_timestamp")) cfg.put("current_timestamp", System.currentTimeMillis());
					data.put("game_cfg", cfg);
				}
				if (gameOtherCfg != null) data.put("game_other_cfg", gameOtherCfg);
				return ok(data);
			}
			case "/login/stand-alone/v160": {
				if (empty(f.get("user_name"))) return err(1, "设备标识为空");
				return loginBy(0, f.get("user_name"));
			}
			case "/login/v160": {
				if (a == null) return expired();
				return login(a, false);
			}
			case "/person/vfcode/v160": {
				// No message is sent to the phone: the six-digit code is only stored here, and
				// tests read it through lastSmsCode.
				smsCodes.put(f.get("mobile"), String.format(Locale.US, "%06d", random.nextInt(1000000)));
				return ok(new JSONObject());
			}
			case "/login/mobile/codeVerify/v160": {
				String phone = f.get("mobile");
				if (!takeSmsCode(phone, f.get("code"))) return err(3, "验证码错误");
				return loginBy(6, phone);
			}
			case "/login/mobile/oneClick/v160": {
				if (empty(f.get("verify_token"))) return err(1, "一键登录校验失败，请使用其他方式登录");
				// Any non-empty verify_token is accepted and always logs in the fixed SIM_PHONE
				// number. A real one-key login service exchanges the token for the number of the
				// phone that made it, and would reject a token it did not issue.
				return loginBy(6, SIM_PHONE);
			}
			case "/login/thirdAccount/v160": {
				int t = parseInt(f.get("type"));
				String id = t == 4 ? weixinUser(f.get("code")) : t == 5 ? f.get("open_id") : null;
				if (empty(id)) return err(1, t == 4 ? "微信授权失败" : "QQ授权失败");
				return loginBy(t, id);
			}
			case "/login/bindThirdAccount/v160": {
				if (a == null) return expired();
				int t = parseInt(f.get("bind_type"));
				String id = t == 4 ? weixinUser(f.get("code")) : t == 5 ? Tencent.openIdOf(f.get("third_token")) : null;
				if (empty(id)) return err(1, t == 4 ? "微信授权失败" : "QQ授权失败");
				return bind(a, t, id);
			}
			case "/person/mobile/bind/v160": {
				if (a == null) return expired();
				String phone = f.get("mobile");
				if (!takeSmsCode(phone, f.get("code"))) return err(3, "验证码错误");
				return bind(a, 6, phone);
			}
			case "/person/oneClick/bind/v160": {
				if (a == null) return expired();
				if (empty(f.get("verify_token"))) return err(1, "一键绑定校验失败，请使用验证码绑定");
				return bind(a, 6, SIM_PHONE);
			}
			case "/person/realname/verify/v160": {
				if (a == null) return expired();
				String problem = verifyRealName(a, f.get("name"), f.get("idcard"));
				return problem != null ? err(1, problem) : ok(userData(a, false));
			}
			case "/order/checkFcm": {
				if (a == null) return expired();
				return checkFcm(a, parseMoney(f.get("pay_money")));
			}
			case "/order/android/recentstatus/v161": {
				if (a == null) return expired();
				Order o = orders.get(f.get("order_id"));
				if (o == null) return err(1, "订单不存在");
				return ok(new JSONObject().put("order_id", f.get("order_id")).put("status", o.status));
			}
			case "/login/checkDeleteAccount":
			case "/login/deleteAccount": {
				if (a == null) return expired();
				if (!String.valueOf(f.get("realname")).equals(a.realName)
						|| !String.valueOf(f.get("idcard")).equalsIgnoreCase(a.idCard)) {
					return err(1, "姓名或身份证号与账号实名信息不一致");
				}
				if (path.equals("/login/checkDeleteAccount")) {
					return a.cancelApplyMillis != 0 ? err(1, "该账号已在注销中") : ok(new JSONObject());
				}
				if (a.cancelApplyMillis == 0) a.cancelApplyMillis = System.currentTimeMillis();
				return ok(new JSONObject().put("create_time", date("yyyy-MM-dd HH:mm:ss", a.cancelApplyMillis))
						.put("off_day", (cancelLeft(a) + 86399) / 86400));
			}
			case "/login/cancelDeleteAccount": {
				if (a == null) return expired();
				if (a.cancelApplyMillis == 0) return err(1, "该账号没有注销申请");
				a.cancelApplyMillis = 0;
				return ok(new JSONObject());
			}
			case "/login/getAccountCancelTime": {
				if (a == null) return expired();
				boolean pending = a.cancelApplyMillis != 0;
				return ok(new JSONObject().put("status", pending ? 1 : 0).put("time", pending ? cancelLeft(a) : 0));
			}
			case "/survey/isOpen": {
				return ok(new JSONObject().put("is_open", surveyOpen && openSurveys(f.get("uuid")).length() > 0 ? 1 : 0));
			}
			case "/survey/getSurvey": {
				if (a == null) return expired();
				JSONArray list = openSurveys(f.get("uuid"));
				return list.length() == 0 ? err(1, "暂无问卷") : ok(new JSONObject().put("survey", list));
			}
			case "/survey/getOldSurvey": {
				JSONArray done = oldSurveys.get(f.get("uuid"));
				return ok(new JSONObject().put("survey", done == null ? new JSONArray() : done));
			}
			default:
				return err(404, "unknown path " + path);
		}
	}

	// ---- accounts ----

	private static void link(Account a, int type, String key) {
		if (type == 0) a.touristName = key;
		if (type == 4) a.weixinOpenid = key;
		if (type == 5) a.qqOpenid = key;
		if (type == 6) a.phone = key;
	}

	private static String linked(Account a, int type) {
		return type == 0 ? a.touristName : type == 4 ? a.weixinOpenid : type == 5 ? a.qqOpenid : type == 6 ? a.phone : null;
	}

	private Account find(int type, String key) {
		for (Account a : accounts.values()) {
			if (key != null && key.equals(linked(a, type))) return a;
		}
		return null;
	}

	private Account session(Map<String, String> f) {
		Account a = accounts.get(f.get("uuid"));
		return a != null && !empty(a.token) && a.token.equals(f.get("token")) ? a : null;
	}

	/** Logs in the account with this key, made on first use; a tourist login keeps the type the account has. */
	private JSONObject loginBy(int type, String key) throws JSONException {
		Account a = find(type, key);
		boolean isNew = a == null;
		if (isNew) a = addAccount(type, key);
		if (type != 0) a.type = type;
		return login(a, isNew);
	}

	private JSONObject login(Account a, boolean isNew) throws JSONException {
		a.token = newToken();
		return ok(userData(a, isNew));
	}

	private JSONObject bind(Account a, int type, String key) throws JSONException {
		String name = type == 6 ? "手机号" : type == 4 ? "微信" : "QQ";
		if (find(type, key) != null) return err(11, "该" + name + "已绑定其他账号");
		if (linked(a, type) != null) return err(10, "当前账号已绑定" + name);
		link(a, type, key);
		if (a.type == 0) a.type = type;
		return ok(userData(a, false));
	}

	private JSONObject userData(Account a, boolean isNew) throws JSONException {
		JSONArray bound = new JSONArray();
		for (int t : new int[] {6, 4, 5}) {
			if (linked(a, t) != null) bound.put(t);
		}
		String display = a.type == 6 ? a.phone.substring(0, 3) + "****" + a.phone.substring(7)
				: a.type == 4 ? "微信用户" + a.uuid : a.type == 5 ? "QQ用户" + a.uuid : "游客" + a.uuid;
		return new JSONObject().put("uuid", a.uuid).put("token", a.token).put("showName", "MK" + a.uuid)
				.put("displayName", display).put("third_login_type", a.type).put("bind_third_login_type", bound)
				.put("idCardState", a.idCardState).put("birthday", a.birthday).put("isNew", isNew ? 1 : 0);
	}

	private String verifyRealName(Account a, String name, String idcard) {
		if (a.idCardState != 0) return "该账号已完成实名认证";
		if (empty(name) || name.trim().length() < 2) return "请输入真实姓名";
		LocalDate birth;
		try {
			// Only the shape of the number and the date in digits 7 to 14 are checked. The last
			// check character defined by the national ID number standard is not verified, and the
			// name and number are not compared with any registry, so any well-formed number with a
			// valid date is accepted.
			if (!idcard.matches("\\d{17}[\\dXx]")) return "身份证号格式不正确";
			birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (RuntimeException e) {
			return "身份证号格式不正确";
		}
		a.realName = name.trim();
		a.idCard = idcard;
		a.birthday = birth.toString();
		int age = age(a);
		a.idCardState = age >= 18 ? 3 : age < 8 ? 1 : age < 16 ? 2 : 4;
		return null;
	}

	private static int age(Account a) {
		return Period.between(LocalDate.parse(a.birthday), LocalDate.now()).getYears();
	}

	// ---- pay, cancellation, surveys ----

	private JSONObject checkFcm(Account a, double money) throws JSONException {
		if (fcmError != null) return err(fcmError, fcmErrorMsg);
		if (a.idCardState == 0) return err(10001, "根据国家相关规定，未实名认证的用户不能充值，请先完成实名认证");
		int age = age(a);
		if (age >= 18) return ok(new JSONObject());
		if (age < 8) return err(10002, "根据国家相关规定，未满8周岁的用户不能充值");
		boolean young = age < 16;
		double single = young ? 50 : 100, monthly = young ? 200 : 400, paid = 0;
		for (Order o : orders.values()) {
			if (o.status == 0 && a.uuid.equals(o.uuid) && o.month.equals(YearMonth.now())) paid += o.money;
		}
		if (money > single || paid + money > monthly) {
			return err(young ? 10003 : 10004, String.format(Locale.US,
					"根据国家相关规定，%s的用户单次充值不得超过%.0f元，每月累计不得超过%.0f元",
					young ? "8周岁以上未满16周岁" : "16周岁以上未满18周岁", single, monthly));
		}
		return ok(new JSONObject());
	}

	private long cancelLeft(Account a) {
		return Math.max(0, (a.cancelApplyMillis + cancelPeriodSeconds * 1000 - System.currentTimeMillis()) / 1000);
	}

	/** Adds an open survey at this path of the server; gifts are pairs of icon path and count text. */
	private void addSurvey(String path, long secondsLeft, String... giftIconAndNum) {
		json(() -> {
			JSONArray gifts = new JSONArray();
			for (int i = 0; i + 1 < giftIconAndNum.length; i += 2) {
				gifts.put(new JSONObject().put("icon_url", getBaseUrl() + giftIconAndNum[i])
						.put("gift_num", giftIconAndNum[i + 1]));
			}
			return surveys.put(new JSONObject().put("survey_url", getBaseUrl() + path)
					.put("end", System.currentTimeMillis() + secondsLeft * 1000).put("gift_content", gifts));
		});
	}

	private JSONArray openSurveys(String uuid) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray done = oldSurveys.get(uuid);
		for (int i = 0; i < surveys.length(); i++) {
			JSONObject s = surveys.getJSONObject(i);
			long left = (s.getLong("end") - System.currentTimeMillis()) / 1000;
			boolean answered = false;
			for (int j = 0; done != null && j < done.length(); j++) {
				answered |= done.getJSONObject(j).getString("survey_url").equals(s.getString("survey_url"));
			}
			if (left > 0 && !answered) {
				out.put(new JSONObject().put("countdown", String.valueOf(left)).put("survey_url", s.getString("survey_url"))
						.put("gift_content", s.getJSONArray("gift_content")));
			}
		}
		return out;
	}

	// ---- helpers ----

	private boolean takeSmsCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return false;
		smsCodes.remove(phone);
		return true;
	}

	private String weixinUser(String code) {
		// Any non-empty code resolves to the single openid set by setWeixinOpenid, and a code may
		// be used any number of times. WeChat's own code exchange gives the openid of the user who
		// authorised that code and accepts each code only once.
		return empty(code) ? null : weixinOpenid;
	}

	private String encodeAppId(String appId) {
		String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789", pad = "";
		for (int i = 0; i < 12; i++) pad += alphabet.charAt(random.nextInt(alphabet.length()));
		String padded = pad.substring(0, 6) + appId + pad.substring(6);
		return Base64.getEncoder().encodeToString(padded.getBytes(StandardCharsets.UTF_8));
	}

	private String newToken() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	/** The client's sign: MD5 (lower-case hex) of the values in key order, then the key. */
	private static String sign(Map<String, String> f, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
			if (!e.getKey().equals("sign")) sb.append(e.getValue());
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(sb.append(key).toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private interface JsonWork<T> {
		T run() throws JSONException;
	}

	/** Runs JSON building that cannot fail on the values given here. */
	private static <T> T json(JsonWork<T> work) {
		try {
			return work.run();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("error", 0).put("msg", "").put("data", data);
	}

	private static JSONObject err(int error, String msg) throws JSONException {
		return new JSONObject().put("error", error).put("msg", msg);
	}

	private static JSONObject expired() throws JSONException {
		return err(2, "登录已失效，请重新登录");
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static double parseMoney(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String date(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}
}
