/*
 * Lazily creates one shared client whose GET and POST calls each return the response body as a
 * string through BasicResponseHandler, which throws HttpResponseException for any status of 300 or
 * above. A single HttpClient with a pooling connection manager serves every caller of the
 * instance.
 */
package com.fenlevan.frame.chttp;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 共用的 HTTP 客户端: 返回响应体字符串, 状态 300 以上抛 HttpResponseException.
 */
public class UrlClientHttp {
	private static UrlClientHttp client = null;
	/** 线程池里的任务同时使用, 所以用 Pooling 连接管理. */
	private HttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

	/**
	 * Synchronized so that two threads racing on first use cannot create two instances, each with
	 * its own connection pool.
	 */
	public static synchronized UrlClientHttp getHttpCilent() {
		if (client == null) {
			client = new UrlClientHttp();
		}
		return client;
	}

	public String doStandardGet(String uri) throws IOException {
		return httpClient.execute(new HttpGet(uri), new BasicResponseHandler());
	}

	public String doStandardGetLoop(String uri) throws IOException {
		return doStandardGet(uri);
	}

	public String doStandardPost(String uri, String data) throws IOException {
		HttpPost post = new HttpPost(uri);
		post.setEntity(new StringEntity(data, "UTF-8"));
		return httpClient.execute(post, new BasicResponseHandler());
	}
}
