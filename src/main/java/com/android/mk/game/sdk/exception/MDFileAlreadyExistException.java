/*
 * Checked subtype of MDException whose only constructor requires a detail message.
 */
package com.android.mk.game.sdk.exception;

public class MDFileAlreadyExistException extends MDException{

	private static final long serialVersionUID = -7048870348979505149L;

	public MDFileAlreadyExistException(String detailMessage) {
		super(detailMessage);
	}
}
