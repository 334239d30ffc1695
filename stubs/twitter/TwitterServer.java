// Stand-in for Twitter's old XML timeline API, which is gone: GET /statuses/user_timeline/{id}.xml answers the
// statuses that statuses.txt beside it holds for that user (user, id, created_at, text, tab separated; a #
// line is a comment), and 404 for a user it doesn't know. The program reaches it as its HTTP proxy, so it
// sees absolute request URIs.
package twitter;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	public static HttpServer start(int port) throws IOException {
		String[] statuses = new String(TwitterServer.class.getResourceAsStream("statuses.txt").readAllBytes(), StandardCharsets.UTF_8).split("\n");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/statuses/user_timeline/", exchange -> {
			Matcher user = Pattern.compile(".*/statuses/user_timeline/([^/]+)\\.xml").matcher(exchange.getRequestURI().getPath());
			StringBuilder xml = new StringBuilder();
			for (String line : statuses) {
				String[] status = line.split("\t", 4);
				if (user.matches() && status[0].equals(user.group(1)))
					xml.append("<status><id>").append(status[1]).append("</id><created_at>").append(status[2])
							.append("</created_at><text>").append(status[3].replace("&", "&amp;").replace("<", "&lt;"))
							.append("</text><user><screen_name>").append(status[0]).append("</screen_name></user></status>");
			}
			boolean known = xml.length() > 0;
			byte[] body = (known ? "<statuses>" + xml + "</statuses>" : "Not found").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", known ? "text/xml" : "text/plain");
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.getInteger("twitter.port", 8081));
	}
}
