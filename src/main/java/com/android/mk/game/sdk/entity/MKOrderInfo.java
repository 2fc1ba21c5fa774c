/*
 * Holds the fields of a payment order and turns them into a string map for a request. Callers fill
 * the public fields or setters, then getData copies each value into the shared data map. getData
 * also adds the uuid and token read from saved preferences through the SDK context, so that
 * context must be set before the call.
 */
package com.android.mk.game.sdk.entity;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

import java.util.HashMap;

public class MKOrderInfo extends MKBaseEntity {
	private static final long serialVersionUID = -8999133412886911102L;
	
	public String game_order_id = "";		
	public String server_id = "";		
	public String role_name = "";
	public String role_id = "";	
	public String server_name = "";	
	/**
	 * This is the only field getData does not copy into the map.
	 */
	public String order_protocol = "";
	public double pay_money = 0;		
	public String desc = "";		

	public String product_id = "";
	public String extra = "";
	
	/**
	 * The same map is reused by every getData call. Keys are overwritten but never removed, so
	 * extra entries a caller put in stay in the map.
	 */
	public HashMap<String, String> data = new HashMap<String, String>();
	
	public String getGame_order_id() {
		return game_order_id;
	}
	public void setGame_order_id(String game_order_id) {
		this.game_order_id = game_order_id;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	public String getRole_name() {
		return role_name;
	}
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	public double getPay_money() {
		return pay_money;
	}
	public void setPay_money(double pay_money) {
		this.pay_money = pay_money;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public HashMap<String, String> getData() {
		data.put("game_order_id", game_order_id);
		// uuid and token are not fields of the order. Each call reads the currently saved values
		// and falls back to an empty string when none is stored.
		data.put("uuid", (String) MKSharedPreferencesUtil.getParam(MKCommplatformSDK.getContext(), "uuid", ""));
		data.put("token", (String) MKSharedPreferencesUtil.getParam(MKCommplatformSDK.getContext(), "token", ""));
		data.put("server_id", server_id);
		data.put("role_name", role_name);
		data.put("role_id", role_id);
		data.put("server_name", server_name);
		data.put("product_id", product_id);
		// The double becomes text through string concatenation: 6 gives "6.0", 0.1 gives "0.1",
		// and 10000000 gives "1.0E7".
		data.put("pay_money", pay_money+"");
		data.put("desc", desc);
		data.put("extra", extra);
		
		return data;
	}
	public String getOrder_protocol() {
		return order_protocol;
	}
	public void setOrder_protocol(String order_protocol) {
		this.order_protocol = order_protocol;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getRole_id() {
		return role_id;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	public String getServer_name() {
		return server_name;
	}
	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
}
