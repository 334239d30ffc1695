/*
 * Drives parts 3 and 4 of the tutorial module over HTTP through Host.send, which starts the kernel
 * and its front end when Host is first used, and checks the text that each endpoint returns for a
 * customer identifier. Part 4b is also reached directly through the kernel's context, for the
 * verbs that no HTTP method maps to.
 */
package tutorial.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tutorial.rest.Host.send;

import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;
import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;

class FoundationTest {
	@Test
	void part3AnswersTheCustomerOfTheIdentifier() throws Exception {
		assertEquals("You asked for customer [42]", send("GET", "part3/customer/42").body());
	}

	@Test
	void part4aAnswersEachHttpMethodAsText() throws Exception {
		for (String method : new String[] { "GET", "PUT", "POST", "DELETE" }) {
			HttpResponse<String> response = send(method, "part4a/customer/7");
			assertEquals(method + " Method for customer [7]", response.body());
			assertEquals("text/plain", response.headers().firstValue("Content-Type").orElse(null));
		}
		// PATCH is not one of the four handled methods, so part 4a answers with its
		// unhandled-method text instead of failing.
		assertEquals("Unhandled method [PATCH] for customer [7]", send("PATCH", "part4a/customer/7").body());
	}

	@Test
	void part4bTranslatesHttpMethodsToVerbs() throws Throwable {
		String[][] verbs = { { "GET", "SOURCE" }, { "POST", "SINK" }, { "PUT", "SINK" }, { "DELETE", "DELETE" } };
		for (String[] verb : verbs)
			assertEquals(verb[1] + " verb used for customer [7]", send(verb[0], "part4b/customer/7").body());
		HttpResponse<String> head = send("HEAD", "part4b/customer/7");
		assertEquals(200, head.statusCode());
		assertEquals("", head.body());
		// For an unknown method, part 4b falls back to SOURCE and only logs it. Host.log captures
		// System.out, which is where Context.logRaw writes while the request runs.
		String log = Host.log(() -> assertEquals("SOURCE verb used for customer [7]", send("PATCH", "part4b/customer/7").body()));
		assertTrue(log.contains("Unsupported HTTP method [PATCH]"), log);
	}

	@Test
	void part4bNewAndExistsAreReachedInsideTheKernel() {
		INKFRequestContext context = Host.KERNEL.context();
		// In the host's numbering, 16 is NEW and 4 is EXISTS. The front end turns every HTTP call
		// into a SOURCE request, so these verbs can only be issued through the kernel.
		for (int verb : new int[] { 16, 4 }) {
			INKFRequest request = context.createRequest("res:/tutorial/rest/part4b/customer/7");
			request.setVerb(verb);
			assertEquals((verb == 16 ? "NEW" : "EXISTS") + " verb used for customer [7]", context.issueRequest(request));
		}
	}
}
