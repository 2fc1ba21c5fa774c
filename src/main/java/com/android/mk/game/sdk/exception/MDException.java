/*
 * Checked base exception that subclasses, such as the file-exists case, pass their detail message
 * up through.
 */
package com.android.mk.game.sdk.exception;

public class MDException extends Exception{

	private static final long serialVersionUID = 6076062937360030163L;

	public MDException() {
		super();
	}
	
	public MDException(String detailMessage){
		super(detailMessage);
	}
}
