package com.pelvovex.android.framework.mvc.command;

import android.os.Handler;

import com.pelvovex.android.framework.mvc.common.JPIResponseListener;
import com.pelvovex.android.framework.mvc.common.JPRequest;
import com.pelvovex.android.framework.mvc.common.JPResponse;

/**
 * 命令基类。execute() 在后台线程运行 executeCommand()，结果通过 handler 送到 UI 线程的 listener。
 */
public abstract class JPCommand {
	private JPRequest request;
	private JPResponse response;
	private JPIResponseListener listener;
	private Handler handler;

	public JPRequest getRequest() {
		return request;
	}

	public void setRequest(JPRequest request) {
		this.request = request;
	}

	public JPResponse getResponse() {
		return response;
	}

	public void setResponseListener(JPIResponseListener listener) {
		this.listener = listener;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void execute() {
		sendStartMessage();
		try {
			executeCommand();
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendFailureMessage(e);
		}
		sendFinishMessage();
	}

	protected abstract void executeCommand();

	protected void sendStartMessage() {
		post(new Runnable() {
			public void run() {
				listener.onStart();
			}
		});
	}

	protected void sendSuccessMessage(Object object) {
		final JPResponse r = wrap(object);
		post(new Runnable() {
			public void run() {
				listener.onSuccess(r);
			}
		});
	}

	protected void sendRuntingMessage(Object object) {
		final JPResponse r = wrap(object);
		post(new Runnable() {
			public void run() {
				listener.onRuning(r);
			}
		});
	}

	protected void sendFailureMessage(Object object) {
		final JPResponse r = wrap(object);
		post(new Runnable() {
			public void run() {
				listener.onFailure(r);
			}
		});
	}

	protected void sendFinishMessage() {
		post(new Runnable() {
			public void run() {
				listener.onFinish();
			}
		});
	}

	private JPResponse wrap(Object object) {
		response = new JPResponse();
		response.setData(object);
		return response;
	}

	private void post(Runnable r) {
		if (listener == null) {
			return;
		}
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}
}
