package com.fenlevan.frame;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fenlevan.frame.chttp.UrlRequest;
import com.fenlevan.frame.chttp.UrlRequestData;
import com.fenlevan.frame.chttp.UrlRequestLoop;
import com.fenlevan.frame.chttp.UrlRequestQuery;
import com.fenlevan.frame.kit.HttpExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A short example of the library, outside the default test run: every task on one URL, as a
 * caller would run them, each answer printed as it arrives.
 *
 *     mvn -B test -Dtest=Example -Durl=http://127.0.0.1:8080/user.json -Dpost='{"user":"tom"}'
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private final HandlerThread thread = new HandlerThread("example");
	/**
	 * One count per message; a task given an empty body sends none, so the wait below runs out.
	 */
	private final CountDownLatch answered = new CountDownLatch(4);

	@Test
	public void run() throws InterruptedException {
		// Must be set with -Durl; every task gets this value as it is.
		String url = System.getProperty("url");
		thread.start();
		HttpExecutor executor = HttpExecutor.getInstance();

		UrlRequest request = new UrlRequest(0, url);
		request.setLinstener(printer("UrlRequest"));
		executor.execute(request);

		UrlRequestQuery query = new UrlRequestQuery(0, url);
		query.setLinstener(printer("UrlRequestQuery"));
		executor.execute(query);

		UrlRequestLoop loop = new UrlRequestLoop(0, url);
		loop.setLinstener(printer("UrlRequestLoop"));
		executor.execute(loop);

		UrlRequestData data = new UrlRequestData(url, 0, System.getProperty("post", ""));
		data.setTaskBindingHandler(printer("UrlRequestData"));
		executor.executePostDataTask(data);

		// A failed task counts too, since its ERROR_FAIL is a message.
		if (!answered.await(30, TimeUnit.SECONDS)) {
			System.out.println("timed out: " + answered.getCount() + " task(s) did not answer");
		}
	}

	/** A handler of its own for each task, so that each message says which task sent it. */
	private Handler printer(final String task) {
		// All four handlers share one looper thread, so their prints never interleave.
		return new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println(task + ": what=" + msg.what + " obj=" + msg.obj);
				answered.countDown();
			}
		};
	}
}
