/*
 * Runs one GET request for `uri` and delivers the result to a bound Handler. The body is parsed
 * either as XML into `responseMap` or through `UtilJ.decode`, stamped with `t_status`, then posted
 * as `DATA_RESPONSE`. On a caught exception, `dealException` resubmits this same instance to
 * `HttpExecutor`, so `retrys` carries across attempts. When the retries run out, it posts
 * `ERROR_FAIL`. `setLinstener` must be called before the task runs, otherwise every message is
 * dropped.
 */
package com.fenlevan.frame.chttp;

import android.os.Handler;

import com.fenlevan.frame.kit.HttpExecutor;
import com.fenlevan.frame.kit.XmlParser;
import com.fenlevan.frame.mode.UtilJ;
import com.fenlevan.frame.utra.C;
import com.fenlevan.frame.utra.trace;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class UrlRequestLoop implements Runnable {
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

	public UrlRequestLoop(int parseType, String uri) {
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
			String data = UrlClientHttp.getHttpCilent().doStandardGetLoop(uri);
			// A null or empty body ends the task quietly: the Handler receives neither
			// `DATA_RESPONSE` nor `ERROR_FAIL`, and no retry happens.
			if (data == null || data.length() == 0) {
				return;
			}
			log.e("http response data = " + data);
			// Only the exact substring "<xml>" selects the XML path; any other body, including XML
			// without that tag, goes to `UtilJ.decode`.
			if (data != null && data.contains("<xml>")) {
				// The parser writes into the existing `responseMap` rather than a new map.
				XmlParser.parse(data.getBytes("utf-8"), parseType, responseMap);
			} else {
				//将字符串直接转成Map
				responseMap = (HashMap<String, Object>) UtilJ.decode(data);
			}
			comeBackData(responseMap);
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
		// Nothing is sent when no Handler is bound, or when a message with the same `what` and the
		// same object is already queued.
		if (listenerHandler != null && !listenerHandler.hasMessages(what, obj)) {
			listenerHandler.sendMessage(listenerHandler.obtainMessage(what, obj));
		}
	}

	public void backInMainUIStatus(int what) {
		// Status messages are deduplicated by `what` alone, so an `ERROR_FAIL` already pending
		// absorbs a second one.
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
		// Only an `IOException` pauses before retrying; the timed wait on the private `lock` acts
		// as a 500 ms sleep.
		if (what.equals("IOException")) {
			//先等待一会儿再重试
			synchronized (lock) {
				try {
					lock.wait(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		// With `retrys` starting at 0, values 0 through 6 resubmit, so the request runs at most 8
		// times (1 + 7) before `ERROR_FAIL` is posted.
		if (retrys < 7) {
			retrys++;
			log.d("http retry agin");
			HttpExecutor.getInstance().requestAgain(this);
		} else {
			//任务失败
			backInMainUIStatus(ERROR_FAIL);
		}
	}
}
