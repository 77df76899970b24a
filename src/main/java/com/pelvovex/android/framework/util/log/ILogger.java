/*
 * Logging contract: implementations are opened and closed, and write tagged messages by level or
 * by numeric priority.
 */
package com.pelvovex.android.framework.util.log;

public interface ILogger {
	void open();

	void close();

	void d(String tag, String message);

	void e(String tag, String message);

	void i(String tag, String message);

	void w(String tag, String message);

	void v(String tag, String message);

	void println(int priority, String tag, String message);
}
