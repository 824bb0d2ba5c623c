/*
 * Runs one GET of uri through the shared UrlClientHttp, turns the body into a map and posts it to
 * the bound handler as DATA_RESPONSE. A body containing "<xml>" is parsed by XmlParser into the
 * existing map, and any other body is decoded as JSON, which replaces the map. Each caught failure
 * goes to dealException, which either requeues this same object through HttpExecutor or sends
 * ERROR_FAIL once its retries are used up.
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

/**
 * The plain GET task: doStandardGet, the body parsed into a map and posted to the bound handler.
 * On failure it requeues itself through HttpExecutor, up to two times.
 */
public class UrlRequest implements Runnable {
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

	public UrlRequest(int parseType, String uri) {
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
			// A null or empty body ends the task with no message and no retry.
			if (data == null || data.length() == 0) {
				return;
			}
			log.e("http response data = " + data);
			if (data.contains("<xml>")) {
				XmlParser.parse(data.getBytes("utf-8"), parseType, responseMap);
			} else {
				//将字符串直接转成Map
				responseMap = (HashMap<String, Object>) UtilJ.decode(data);
			}
			// A body that is neither XML nor JSON leaves responseMap null here, so this line
			// throws NullPointerException and is retried like any other failure.
			responseMap.put("t_status", C.TKCODE);
			// Skips sending while this same map is still waiting in the handler's queue.
			if (listenerHandler != null && !listenerHandler.hasMessages(DATA_RESPONSE, responseMap)) {
				listenerHandler.sendMessage(listenerHandler.obtainMessage(DATA_RESPONSE, responseMap));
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

	private Object lock = new Object();

	/**
	 * 处理异常.
	 *
	 * @param what 异常原因 字符串表示
	 * @param e the e
	 */
	protected void dealException(String what, Exception e) {
		log.e("Exception : " + what + ", uri:" + uri + " msg:" + e.getLocalizedMessage());
		if (what.equals("IOException")) {
			//先等待一会儿再重试
			synchronized (lock) {
				try {
					// Only an IOException pauses here, for up to 800 ms on this task's own lock,
					// before the task is requeued.
					lock.wait(800);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		// This gives three attempts in all. Failures with retrys at 0 and at 1 requeue the task,
		// and the third failure finds 2 and sends ERROR_FAIL, unless an ERROR_FAIL is already
		// queued.
		if (retrys < 2) {
			retrys++;
			log.d("http retry agin");
			HttpExecutor.getInstance().requestAgain(this);
		} else if (listenerHandler != null && !listenerHandler.hasMessages(ERROR_FAIL)) {
			//任务失败
			listenerHandler.sendEmptyMessage(ERROR_FAIL);
		}
	}
}
