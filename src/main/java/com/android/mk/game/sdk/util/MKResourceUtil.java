/*
 * Looks up resource ids by name and type in the calling app's own package. Each typed method
 * passes a fixed type name to one shared lookup. The name-only overloads use the SDK's stored
 * context, so that context must be set before they are called.
 */
package com.android.mk.game.sdk.util;

import android.content.Context;

import com.android.mk.game.sdk.MKCommplatformSDK;

/**
 * 按名称查找应用包内的资源id
 */
public class MKResourceUtil {

	private static int getIdentifier(Context context, String name, String type) {
		// Resources.getIdentifier returns 0 when no resource has that name and type. Callers get 0
		// rather than an exception, and a 0 id fails only later, when it is used.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getString(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getAnim(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	/**
	 * The overloads without a context all resolve against MKCommplatformSDK.getContext(). Colors
	 * can only be looked up this way.
	 */
	public static int getLayout(String name) {
		return getLayout(MKCommplatformSDK.getContext(), name);
	}

	public static int getId(String name) {
		return getId(MKCommplatformSDK.getContext(), name);
	}

	public static int getString(String name) {
		return getString(MKCommplatformSDK.getContext(), name);
	}

	public static int getDrawable(String name) {
		return getDrawable(MKCommplatformSDK.getContext(), name);
	}

	public static int getColor(String name) {
		return getIdentifier(MKCommplatformSDK.getContext(), name, "color");
	}
}
