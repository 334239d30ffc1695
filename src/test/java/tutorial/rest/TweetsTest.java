/*
 * Checks the Twitter-backed resources of parts 8 and 9 against the TwitterServer that Host runs as
 * the HTTP proxy on port 8091. Some tests point the proxy at a port where nothing answers, to make
 * Twitter unreachable. The AfterEach method restores the proxy so that later tests, in any class,
 * find Twitter online.
 */
package tutorial.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tutorial.rest.Host.send;

import java.net.http.HttpResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TweetsTest {
	/**
	 * Part 9 answers with this body both for a user with no tweets and when the service cannot be
	 * reached.
	 */
	private static final String UNAVAILABLE = "<tweets><message>The twitter service is not available</message></tweets>";

	@AfterEach
	void twitterBack() {
		Host.twitterOnline(true);
	}

	@Test
	void part8TwitterAnswersEachUsersTweets() throws Exception {
		HttpResponse<String> tweets = send("GET", "part8/twitter/resttalk");
		assertEquals("text/xml", tweets.headers().firstValue("Content-Type").orElse(null));
		// The ampersand arrives escaped as &amp;, because the tweets come back as XML text.
		assertTrue(tweets.body().contains("<tweets><tweet>Resources have identifiers, not endpoints.</tweet><tweet>GET is safe &amp; idempotent"), tweets.body());
		String other = send("GET", "part8/twitter/uriwatch").body();
		assertTrue(other.contains("<tweets><tweet>A URI names one resource.</tweet></tweets>"), other);
	}

	@Test
	void part8CustomerTweetsFollowTheCustomersTwitterId() throws Exception {
		send("DELETE", "part8/database/1");
		send("POST", "part8/database", "Slug", "1");
		String tweets = send("GET", "part8/customer/3/tweets").body();
		// Customer 3's Twitter id in database 1 selects these tweets.
		assertTrue(tweets.contains("<tweet>SINK, SOURCE, DELETE, EXISTS, NEW.</tweet><tweet>POST makes, PUT replaces.</tweet>"), tweets);
		HttpResponse<String> missing = send("GET", "part8/customer/9/tweets");
		// In part 8 an unknown customer shows up only as a generic 500 service failure.
		assertEquals(500, missing.statusCode());
		assertEquals("A service failure occurred.", missing.body());
		Host.twitterOnline(false);
		// With the proxy on a dead port, part 8 fails with 500, whereas part 9 below still answers
		// with its message.
		assertEquals(500, send("GET", "part8/customer/3/tweets").statusCode());
	}

	@Test
	void part9TwitterAnswersTweetsOrAMessage() throws Exception {
		HttpResponse<String> tweets = send("GET", "part9/twitter/uriwatch");
		assertEquals(200, tweets.statusCode());
		assertEquals("<tweets><tweet>A URI names one resource.</tweet></tweets>", tweets.body());
		assertEquals(UNAVAILABLE, send("GET", "part9/twitter/nobody").body());
		HttpResponse<String> post = send("POST", "part9/twitter/uriwatch");
		assertEquals(405, post.statusCode());
		// Only GET is allowed on a part 9 twitter resource.
		assertEquals("GET", post.headers().firstValue("Allow").orElse(null));
		Host.twitterOnline(false);
		assertEquals(UNAVAILABLE, send("GET", "part9/twitter/uriwatch").body());
	}
}
