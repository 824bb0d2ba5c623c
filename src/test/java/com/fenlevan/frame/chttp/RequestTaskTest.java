/*
 * Runs each request task against a local HttpServer whose status and body for each path are set by
 * serve. Whatever each task sends to a handler on its own looper thread is collected into a queue.
 * Tests read that queue with a ten-second limit and check the server's per-path hit counts and
 * posted bodies to see how often, and with what, each path was requested.
 */
package com.fenlevan.frame.chttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fenlevan.frame.kit.HttpExecutor;
import com.fenlevan.frame.kit.LoadCiCore;
import com.fenlevan.frame.utra.C;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
	private static HttpServer server;
	private static String base;
	/** path -> status and body the server answers with */
	private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	/**
	 * Request count per path, kept across tests. A task that keeps failing should bring its path
	 * to 3.
	 */
	private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	/**
	 * Last request body per path, which is empty for a GET.
	 */
	private static final Map<String, String> posted = new ConcurrentHashMap<>();

	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty queue.
	 */
	private final BlockingQueue<Object[]> messages = new LinkedBlockingQueue<>();
	private Handler handler;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and base records the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
			// The body is read before answering, so that tests can check what a POST sent.
			posted.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object[] answer = answers.get(path);
			byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, which is how "/empty" answers 200
			// with nothing.
			exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void startHandler() {
		// A fresh looper thread per test, so handler callbacks run off the test thread and land in
		// messages.
		HandlerThread thread = new HandlerThread("listener");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(new Object[] { msg.what, msg.obj });
			}
		};
	}

	private static String serve(String path, int status, String body) {
		answers.put(path, new Object[] { status, body });
		return base + path;
	}

	private Object[] next() throws InterruptedException {
		// Returns null if no message arrives within ten seconds.
		return messages.poll(10, TimeUnit.SECONDS);
	}

	/** Waits for DATA_RESPONSE and returns its object. */
	private Object data() throws InterruptedException {
		Object[] message = next();
		assertEquals(UrlRequest.DATA_RESPONSE, message[0]);
		return message[1];
	}

	@Test
	public void loopDeliversJsonAndXmlAsMaps() throws Exception {
		UrlRequestLoop json = new UrlRequestLoop(0, serve("/loop.json", 200, "{\"name\":\"tom\",\"inner\":{\"n\":3}}"));
		json.setLinstener(handler);
		HttpExecutor.getInstance().execute(json);
		Map<?, ?> map = (Map<?, ?>) data();
		assertEquals("tom", map.get("name"));
		// JSON numbers decode as Long, hence 3L rather than 3.
		assertEquals(3L, ((Map<?, ?>) map.get("inner")).get("n"));
		assertEquals(C.TKCODE, map.get("t_status"));

		UrlRequestLoop xml = new UrlRequestLoop(0, serve("/loop.xml", 200, "<xml><name>tom</name><age>7</age></xml>"));
		xml.setLinstener(handler);
		HttpExecutor.getInstance().execute(xml);
		map = (Map<?, ?>) data();
		assertEquals("tom", map.get("name"));
		// XML text stays a String, so age is "7" and not a number.
		assertEquals("7", map.get("age"));
		assertEquals(C.TKCODE, map.get("t_status"));
	}

	@Test
	public void queryDeliversTextAsString() throws Exception {
		UrlRequestQuery query = new UrlRequestQuery(0, serve("/query", 200, "plain answer"));
		query.setLinstener(handler);
		HttpExecutor.getInstance().execute(query);
		// A query delivers the body itself rather than a map.
		assertEquals("plain answer", data());
	}

	@Test
	public void requestDeliversJsonAsMap() throws Exception {
		UrlRequest request = new UrlRequest(0, serve("/request", 200, "{\"id\":\"42\"}"));
		request.setLinstener(handler);
		HttpExecutor.getInstance().execute(request);
		Map<?, ?> map = (Map<?, ?>) data();
		assertEquals("42", map.get("id"));
		assertEquals(C.TKCODE, map.get("t_status"));
	}

	@Test
	public void dataPostsItsTextAndDeliversJsonAndXml() throws Exception {
		UrlRequestData json = new UrlRequestData(serve("/data.json", 200, "{\"ok\":\"yes\"}"), 0, "user=汤姆&pass=1");
		json.setTaskBindingHandler(handler);
		HttpExecutor.getInstance().executePostDataTask(json);
		assertEquals("yes", ((Map<?, ?>) data()).get("ok"));
		// The server decodes the posted bytes as UTF-8, so the non-ASCII name arriving intact
		// shows the text was sent in that encoding.
		assertEquals("user=汤姆&pass=1", posted.get("/data.json"));

		postData("/data.xml", "<root><ok>yes</ok></root>");
		assertEquals("yes", ((Map<?, ?>) data()).get("ok"));
	}

	@Test
	public void failingAnswersAreRetriedThenFail() throws Exception {
		UrlRequestQuery status = new UrlRequestQuery(0, serve("/fail", 500, "broken"));
		status.setLinstener(handler);
		HttpExecutor.getInstance().execute(status);
		assertEquals(UrlRequestQuery.ERROR_FAIL, next()[0]);
		// Status 500 makes BasicResponseHandler throw, and the three hits are the first try plus
		// two retries.
		assertEquals(3, hits.get("/fail").get());

		// The mismatched end tag makes the XML parse fail, which is retried the same way as a bad
		// status.
		UrlRequestQuery badXml = new UrlRequestQuery(0, serve("/badxml", 200, "<xml><a>1</b></xml>"));
		badXml.setLinstener(handler);
		HttpExecutor.getInstance().execute(badXml);
		assertEquals(UrlRequestQuery.ERROR_FAIL, next()[0]);
		assertEquals(3, hits.get("/badxml").get());
	}

	@Test
	public void emptyBodySendsNothing() throws Exception {
		UrlRequestLoop loop = new UrlRequestLoop(0, serve("/empty", 200, ""));
		loop.setLinstener(handler);
		HttpExecutor.getInstance().execute(loop);
		// Nothing arrives, and the server was hit once, so an empty body is neither delivered nor
		// retried.
		assertNull(messages.poll(1500, TimeUnit.MILLISECONDS));
		assertEquals(1, hits.get("/empty").get());
	}

	private void postData(String path, String answer) {
		UrlRequestData task = new UrlRequestData(serve(path, 200, answer), 0, "q");
		task.setTaskBindingHandler(handler);
		HttpExecutor.getInstance().executePostDataTask(task);
	}

	private static String base64(String text) {
		// Java's standard Base64 encoder, the same alphabet that Android's DEFAULT decoding reads.
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void dataDecryptsBase64Answers() throws Exception {
		// A body with XML, a Lua part and the C.cfode1 end marker should give both the XML field
		// and a certkey entry.
		postData("/crypt.lua", base64("<root><GetSpriteData>sprite</GetSpriteData></root>Lua tt2ce\0rt\4k!e\ty" + C.cfode1));
		Map<?, ?> map = (Map<?, ?>) data();
		assertEquals("sprite", map.get("GetSpriteData"));
		assertEquals("certkey", map.get("certkey"));

		// Without the end marker, only the XML field is stored and no certkey entry is made.
		postData("/crypt.nokey", base64("<root><GetSpriteData>sprite</GetSpriteData></root>Lua tt2certkey"));
		map = (Map<?, ?>) data();
		assertEquals("sprite", map.get("GetSpriteData"));
		assertNull(map.get("certkey"));

		// Decoded text that is JSON is parsed as JSON.
		postData("/crypt.json", base64("{\"ok\":\"yes\"}"));
		assertEquals("yes", ((Map<?, ?>) data()).get("ok"));
	}

	@Test
	public void dataRetriesAnswerThatIsNotBase64() throws Exception {
		// Text that is not Base64 fails to decode, so the task is tried three times and then sends
		// ERROR_FAIL.
		postData("/crypt.bad", "not base64!");
		assertEquals(UrlRequestData.ERROR_FAIL, next()[0]);
		assertEquals(3, hits.get("/crypt.bad").get());
	}

	@Test
	public void loadCiCoreReachesTheNativeLibrary() {
		// Checks that the native library loads and that encrlldss returns "being" unchanged for
		// this input.
		assertEquals("being", LoadCiCore.getCon().encrlldss("being"));
	}
}
