package tutorial.rest;

import host.HttpFrontEnd;
import host.Kernel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.junit.jupiter.api.function.Executable;
import twitter.TwitterServer;

/** The program as the tests run it: the kernel with its module on port 8080, the Twitter stand-in as its HTTP proxy. */
final class Host {
	static final int TWITTER_PORT = 8091;
	static final Kernel KERNEL = start();
	/** The module's DBMS directory, emptied at the start. */
	static File databases;
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private static Kernel start() {
		try {
			System.setProperty("pds.file", Files.createTempFile("pds", ".properties").toString());
			twitterOnline(true);
			TwitterServer.start(TWITTER_PORT);
			Kernel kernel = new Kernel();
			databases = new File(URI.create(kernel.context().source("res:/etc/DBMSDirectory", String.class)));
			File[] files = databases.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			new HttpFrontEnd(kernel).start(8080);
			return kernel;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Points the program's HTTP proxy at the Twitter stand-in, or at a port where nothing answers. */
	static void twitterOnline(boolean online) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(online ? TWITTER_PORT : TWITTER_PORT + 1));
	}

	static HttpResponse<String> send(String method, String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:8080/tutorial/rest/" + path))
				.method(method, HttpRequest.BodyPublishers.ofString("body"));
		if (headers.length > 0)
			request.headers(headers);
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** What the program logs while the action runs. */
	static String log(Executable action) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			action.execute();
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}
}
