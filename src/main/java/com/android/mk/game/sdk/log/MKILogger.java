/*
 * Logging contract with an open/close switch, a generic println that takes a level, and one method
 * per level from verbose to error.
 */
package com.android.mk.game.sdk.log;

public interface MKILogger {
	void close();

	void open();
	
	public void println(int level, String tag, String msg);

	public void v(String tag, String msg);

	public void i(String tag, String msg);

	public void d(String tag, String msg);

	public void w(String tag, String msg);

	public void e(String tag, String msg);
}
