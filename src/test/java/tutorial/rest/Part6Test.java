/*
 * Checks content negotiation in part 6. The Accept header sent with GET part6/customer picks the
 * mime type and document returned, with the highest quality first. An Accept header that allows
 * nothing gets 406, text/plain from FailureResultAccessor.
 */
package tutorial.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tutorial.rest.Host.send;

import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;

class Part6Test {
	private static HttpResponse<String> accept(String accept) throws Exception {
		return send("GET", "part6/customer", "Accept", accept);
	}

	@Test
	void eachMimeTypeGetsItsDocument() throws Exception {
		assertTrue(accept("text/html").body().startsWith("<html>"));
		assertTrue(accept("application/xml").body().startsWith("<customer>"));
		assertEquals("text/plain", accept("text/plain").headers().firstValue("Content-Type").orElse(null));
	}

	@Test
	void highestQualityComesFirstAndAnyTypeGetsTheRequestAsItCame() throws Exception {
		assertEquals("text/xml", accept("text/plain;q=0.5, text/xml;q=0.9").headers().firstValue("Content-Type").orElse(null));
		// A quality that cannot be read, such as q=high, must not put its type ahead of
		// text/plain.
		assertEquals("text/plain", accept("text/html;q=high, text/plain").headers().firstValue("Content-Type").orElse(null));
		String plain = new String(getClass().getResourceAsStream("/tutorial/rest/part6/customer").readAllBytes());
		assertEquals(plain, accept("*/*").body());
	}

	@Test
	void nothingAcceptableAnswers406() throws Exception {
		HttpResponse<String> response = accept("*/*;q=0.0");
		assertEquals(406, response.statusCode());
		assertEquals("text/plain", response.headers().firstValue("Content-Type").orElse(null));
	}
}
