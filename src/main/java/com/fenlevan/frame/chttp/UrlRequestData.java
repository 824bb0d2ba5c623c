package com.fenlevan.frame.chttp;

import android.os.Handler;

import com.fenlevan.frame.kit.HttpExecutor;
import com.fenlevan.frame.kit.XmlParser;
import com.fenlevan.frame.local.Base64;
import com.fenlevan.frame.local.JniCrypto;
import com.fenlevan.frame.mode.UtilJ;
import com.fenlevan.frame.utra.C;
import com.fenlevan.frame.utra.trace;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class UrlRequestData implements Runnable {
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
	public int retry = 0;
	/** 绑定的listener handler. */
	private Handler listener = null;
	/** 线程返回的Map. */
	private HashMap<String, Object> response = new HashMap<String, Object>();
	/** POST 的数据. */
	private String data = null;

	public UrlRequestData(String uri, int parseType, String data) {
		super();
		this.uri = uri;
		this.parseType = parseType;
		this.data = data;
	}

	public void setTaskBindingHandler(Handler lis) {
		this.listener = lis;
	}

	@Override
	public void run() {
		try {
			String _httpResponseData;
			byte[] decrypted = null;
			/** 連接網路獲取數據  */
			_httpResponseData = UrlClientHttp.getHttpCilent().doStandardPost(uri, data);
			if (_httpResponseData != null && _httpResponseData.length() > 0) {
				log.e("_httpResponseData : " + _httpResponseData);
				/** 如果是Json数据就直接转换成.. */
				if (_httpResponseData.contains("{")) {
					response = (HashMap<String, Object>) UtilJ.decode(_httpResponseData);
				} else if (_httpResponseData.contains("<xml") || _httpResponseData.contains("<")) {
					/** 返回的是 XML.. */
					XmlParser.parse(_httpResponseData.getBytes("utf-8"), parseType, response);
				} else {
					/** 返回的是加密的.. 先反Base64 再解密 再转换成字符串 */
					try {
						byte[] deBase64 = Base64.decode(_httpResponseData);
						decrypted = JniCrypto.deEncryptJni(deBase64);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					String text = new String(decrypted);
					if (text != null && text.contains("</root>") && (text.lastIndexOf("GetSpriteData") != -1 || text.lastIndexOf("LuaTell") != -1)) {
						// xml
						if (text.lastIndexOf("</root>") != -1) {
							String xml = text.substring(0, text.lastIndexOf("</root>") + "</root>".length());
							log.e("xml substring data : @" + xml + "@");
							XmlParser.parse(xml.getBytes("utf-8"), parseType, response);
						}
						// lua
						if (text.lastIndexOf("</root>") != -1 && text.lastIndexOf("Lua") != -1) {
							String lua = text.substring(text.lastIndexOf("</root>") + "</root>".length());

							int start = lua.lastIndexOf("tt2");
							int end = lua.lastIndexOf(C.cfode1);
							if (start != -1 && end >= start + "tt2".length()) {
								String certkey = lua.substring(start + "tt2".length(), end);
								response.put("certkey", asciiToString(stringToAscii(certkey)));
							}
						}
					} else if (text.contains("<xml") || text.contains("<")) {
						XmlParser.parse(text.getBytes("utf-8"), parseType, response);
					} else {
						/** 不是xml 转换为Map 的 .. */
						response = (HashMap<String, Object>) UtilJ.decode(text);
					}
				}
				//返回结果
				comeBackData(response);
			}
		} catch (HttpResponseException e) {
			dealException("HttpResponseException", e);
		} catch (ClientProtocolException e) {
			dealException("ClientProtocolException", e);
		} catch (IOException e) {
			dealException("IOException", e);
		} catch (NullPointerException e) {
			dealException("NullPointerException", e);
		}
	}

	public static String stringToAscii(String value) {
		StringBuffer sbu = new StringBuffer();
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (i != chars.length - 1) {
				if (chars[i] == '\u0000' || chars[i] == '\u0004' || chars[i] == '!' || chars[i] == '	') {

				} else {
					sbu.append((int) chars[i]).append(",");
				}
			} else {
				if (chars[i] == '\u0000' || chars[i] == '\u0004' || chars[i] == '!' || chars[i] == '	') {

				} else {
					sbu.append((int) chars[i]);
				}
			}
		}
		return sbu.toString();
	}

	public static String asciiToString(String value) {
		StringBuffer sbu = new StringBuffer();
		String[] codes = value.isEmpty() ? new String[0] : value.split(",");
		for (int i = 0; i < codes.length; i++) {
			sbu.append((char) Integer.parseInt(codes[i]));
		}
		return sbu.toString();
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
		if (listener != null && !listener.hasMessages(what, obj)) {
			listener.sendMessage(listener.obtainMessage(what, obj));
		}
	}

	public void backInMainUIStatus(int what) {
		if (listener != null && !listener.hasMessages(what)) {
			listener.sendEmptyMessage(what);
		}
	}

	private Object lock = new Object();

	/**
	 * 处理异常.
	 *
	 * @param what 
	 * @param e the e
	 */
	protected void dealException(String what, Exception e) {
		log.e("Exception : " + what + ", uri:" + uri + " msg:" + e.getLocalizedMessage());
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
		if (retry < 2) {
			retry++;
			HttpExecutor.getInstance().requestAgain(this);
		} else {
			//任务失败
			backInMainUIStatus(ERROR_FAIL);
		}
	}
}
