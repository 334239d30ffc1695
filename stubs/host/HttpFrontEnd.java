// Stand-in for the host's HTTP front end: each HTTP request /X on localhost becomes a SOURCE request for
// res:/X, and httpRequest:/... and httpResponse:/... serve the HTTP request that it is issued on behalf of.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class HttpFrontEnd implements HttpHandler {
	private final Kernel kernel;

	public HttpFrontEnd(Kernel kernel) {
		this.kernel = kernel;
	}

	public void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		Exchange http = new Exchange(exchange);
		byte[] body;
		try {
			Response response = kernel.issue(new Request("res:" + exchange.getRequestURI().getPath()), new Context(kernel, null, http));
			Object representation = response.representation;
			body = representation == null ? new byte[0] : representation instanceof byte[] bytes ? bytes
					: ((String) Kernel.transrept(representation, String.class)).getBytes(StandardCharsets.UTF_8);
			if (response.mimeType != null)
				exchange.getResponseHeaders().set("Content-Type", response.mimeType);
		} catch (Exception e) {
			http.code = e instanceof NKFException failure && Kernel.UNRESOLVED.equals(failure.getId()) ? 404 : 500;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(http.code, head || body.length == 0 ? -1 : body.length);
		if (!head)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** An HTTP request being served, with the status code that its response will have. */
	static class Exchange {
		final HttpExchange exchange;
		int code = 200;
		private String body;

		Exchange(HttpExchange exchange) {
			this.exchange = exchange;
		}

		String body() throws IOException {
			if (body == null)
				body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			return body;
		}
	}

	/** httpRequest:/method, httpRequest:/header/NAME, httpRequest:/body; httpResponse:/code, httpResponse:/header/NAME. */
	static class Requests extends StandardAccessorImpl {
		public void onSource(INKFRequestContext context) throws Exception {
			Exchange http = ((Context) context).http;
			String id = context.getThisRequest().getIdentifier();
			if (id.equals("httpRequest:/method"))
				context.createResponseFrom(http.exchange.getRequestMethod());
			else if (id.equals("httpRequest:/body"))
				context.createResponseFrom(http.body());
			else if (id.startsWith("httpRequest:/header/"))
				context.createResponseFrom(http.exchange.getRequestHeaders().getFirst(id.substring(20)));
			else
				throw new NKFException(Kernel.UNRESOLVED, id);
		}

		public void onSink(INKFRequestContext context) {
			Exchange http = ((Context) context).http;
			String id = context.getThisRequest().getIdentifier();
			Object value = context.getThisRequest().getPrimary();
			if (id.equals("httpResponse:/code"))
				http.code = (Integer) value;
			else if (id.startsWith("httpResponse:/header/"))
				http.exchange.getResponseHeaders().set(id.substring(21), String.valueOf(value));
			else
				throw new NKFException(Kernel.UNRESOLVED, id);
		}
	}
}
