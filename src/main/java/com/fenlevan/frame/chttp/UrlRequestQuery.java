/*
 * Runs one GET request for `uri` through `doStandardGet` and hands the body to a bound Handler as
 * `DATA_RESPONSE`. A body containing "<xml>" is parsed into `responseMap` and stamped with
 * `t_status`; any other body is passed on as the raw String. The receiver must therefore check the
 * object's type. Failures go to `dealException`, which requeues this instance on `HttpExecutor`
 * and finally posts `ERROR_FAIL`.
 */
package com.fenlevan.frame.chttp;

import android.os.Handler;

import com.fenlevan.frame.kit.HttpExecutor;
import com.fenlevan.frame.kit.XmlParser;
import com.fenlevan.frame.utra.C;
import com.fenlevan.frame.utra.trace;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class UrlRequestQuery implements Runnable {
	private static final trace log = trace.log();
	/** 用於返回獲數據的 結果. */
	public static final int DATA_RESPONSE = 1;
	/**任务执行发现异常 */
	public static final int ERROR_FAIL = 7;

	/** 请求的地址. */
	public String uri = "";
	/** 解析类型. */
	private int parseType;
	/** 请求失败后已重试的次数.*/
	public int retrys = 0;
	/** 绑定的listener handler. */
	private Handler listenerHandler = null;

	/** 线程返回的Map. */
	private HashMap<String, Object> responseMap = new HashMap<String, Object>();

	public UrlRequestQuery(int parseType, String uri) {
		super();
		this.uri = uri;
		this.parseType = parseType;
	}

	public void setLinstener(Handler lis) {
		this.listenerHandler = lis;
	}

	@Override
	public void run() {
		try {
			String data = UrlClientHttp.getHttpCilent().doStandardGet(uri);
			// An empty or null body ends the task without any message to the Handler.
			if (data == null || data.length() == 0) {
				return;
			}
			log.e("http response data = " + data);
			if (data != null && data.contains("<xml>")) {
				XmlParser.parse(data.getBytes("utf-8"), parseType, responseMap);
				comeBackData(responseMap);
			} else {
				// The raw text goes out without a `t_status` entry; only the map path adds it.
				comeBackData(data);
			}
		} catch (HttpResponseException e) {
			dealException("HttpResponseException", e);
		} catch (ClientProtocolException e) {
			dealException("ClientProtocolException", e);
		} catch (IOException e) {
			dealException("IOException", e);
		} catch (IllegalArgumentException e) {
			dealException("IllegalArgumentException", e);
		} catch (NullPointerException e) {
			dealException("NullPointerException", e);
		}
	}

	/**
	 * This overload sends the String unchanged, so the Handler gets a String object.
	 */
	protected void comeBackData(String result) {
		backInMainUI(DATA_RESPONSE, result);
	}

	protected void comeBackData(HashMap<String, Object> result) {
		result.put("t_status", C.TKCODE);
		backInMainUI(DATA_RESPONSE, result);
	}

	/**
	 * 将信息返回主界面
	 * @param what
	 * @param obj
	 */
	public void backInMainUI(int what, Object obj) {
		// Dedup uses the pair (`what`, obj); the same String or map instance already queued under
		// the same `what` is not sent twice.
		if (listenerHandler != null && !listenerHandler.hasMessages(what, obj)) {
			listenerHandler.sendMessage(listenerHandler.obtainMessage(what, obj));
		}
	}

	public void backInMainUIStatus(int what) {
		if (listenerHandler != null && !listenerHandler.hasMessages(what)) {
			listenerHandler.sendEmptyMessage(what);
		}
	}

	private Object lock = new Object();

	/**
	 * 处理异常.
	 *
	 * @param what 异常原因 字符串表示
	 * @param e the e
	 */
	protected void dealException(String what, Exception e) {
		log.e("Exception : " + what + ", uri:" + uri + " msg:" + e.getLocalizedMessage());
		// Only `IOException` waits 800 ms before retrying; the other caught exceptions resubmit at
		// once.
		if (what.equals("IOException")) {
			//先等待一会儿再重试
			synchronized (lock) {
				try {
					lock.wait(800);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		// With `retrys` values 0 and 1 allowed, the task runs at most 3 times in all; the third
		// failure posts `ERROR_FAIL` instead.
		if (retrys < 2) {
			retrys++;
			log.d("http retry agin");
			HttpExecutor.getInstance().requestAgain(this);
		} else {
			//任务失败
			backInMainUIStatus(ERROR_FAIL);
		}
	}
}
