/*
 * Stand-in for the service that the library's tasks talk to, which can't be had: a small HTTP
 * server on 127.0.0.1. A GET answers with the file of that path in DIR (404 when there is none);
 * a POST answers with the body it received.
 *
 *     java stubs/StubServer.java DIR PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class StubServer {
	public static void main(String[] args) throws Exception {
		Path dir = Path.of(args[0]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			int status = 200;
			if (!exchange.getRequestMethod().equals("POST")) {
				Path file = dir.resolve("." + exchange.getRequestURI().getPath()).normalize();
				if (file.startsWith(dir) && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				} else {
					status = 404;
					body = "not found".getBytes();
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("serving " + dir + " on http://127.0.0.1:" + args[1]);
	}
}
