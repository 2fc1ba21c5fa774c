/*
 * Serializable base type that entity classes such as the order info extend.
 */
package com.android.mk.game.sdk.entity;

import java.io.Serializable;

public class MKBaseEntity implements Serializable{
	
	private static final long serialVersionUID = -7991302046674028435L;
	
}
