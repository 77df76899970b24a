package com.pelvovex.android.framework;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPIResponseListener;
import com.pelvovex.android.framework.mvc.common.JPRequest;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.cache.JPFileCache;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用基类：保存全局实例、文件缓存，并按名称登记和执行命令（命令在后台线程执行）。
 */
public class JPApplication extends Application {

	private static JPApplication application;
	private static final ExecutorService commandExecutor = Executors.newCachedThreadPool();
	private final HashMap<String, Class<? extends JPCommand>> commands = new HashMap<String, Class<? extends JPCommand>>();
	private JPFileCache mFileCache;
	private Handler uiHandler;

	@Override
	public void onCreate() {
		application = this;
		super.onCreate();
		onAfterCreateApplication();
	}

	/**
	 * 应用创建完成后调用，子类覆盖。
	 */
	protected void onAfterCreateApplication() {
	}

	public static JPApplication getApplication() {
		return application;
	}

	public JPFileCache getFileCache() {
		return mFileCache;
	}

	public void setFileCache(JPFileCache fileCache) {
		this.mFileCache = fileCache;
	}

	public void registerCommand(String commandKey, Class<? extends JPCommand> command) {
		if (command != null) {
			synchronized (commands) {
				commands.put(commandKey, command);
			}
		}
	}

	/**
	 * 执行已登记的命令：在后台线程运行，结果经 UI 线程交给 listener。
	 * 
	 * @param record 是否记录命令（保留参数）
	 */
	public void doCommand(String commandKey, JPRequest request, JPIResponseListener listener, boolean record) {
		Class<? extends JPCommand> commandClass;
		synchronized (commands) {
			commandClass = commands.get(commandKey);
		}
		if (commandClass == null) {
			JPLogger.d(this, "命令未登记：" + commandKey);
			return;
		}
		final JPCommand command;
		try {
			command = commandClass.newInstance();
		} catch (Exception e) {
			JPLogger.d(this, "命令创建失败：" + commandKey);
			return;
		}
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		command.setRequest(request);
		command.setResponseListener(listener);
		command.setHandler(uiHandler);
		commandExecutor.execute(new Runnable() {
			@Override
			public void run() {
				command.execute();
			}
		});
	}
}
