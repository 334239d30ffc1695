/*
 * Tests part 9's database collection, the single-database resource and the customer tweets that
 * depend on the selected database. Unlike part 8, a repeated POST gives 412, a POST without a Slug
 * gives 409, and unsupported methods give 405 with an Allow header. Registrations are kept under
 * pds:/tutorial/rest/dbconfig, so a separately built Kernel sees them too. Each test first deletes
 * databases 1 and 2, the ids that most tests create.
 */
package tutorial.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tutorial.rest.Host.send;

import host.Kernel;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;

class Part9Test {
	/**
	 * This is database 1's entry in the collection. Its name is restdb2 followed by the id, as
	 * restdb22 for id 2 also shows, and its status is running once created.
	 */
	private static final String DATABASE_1 = "<database><id>1</id><name>restdb21</name><status>running</status></database>";

	@BeforeEach
	void noDatabases() throws Exception {
		send("DELETE", "part9/database/1");
		send("DELETE", "part9/database/2");
	}

	@Test
	void postCreatesAndSelectsDatabases() throws Throwable {
		// Only the first POST runs inside Host.log, so the captured text holds that request's log
		// line.
		String log = Host.log(() -> {
			HttpResponse<String> created = send("POST", "part9/database", "Slug", "1");
			assertEquals(201, created.statusCode());
			assertEquals("http://localhost:8080/tutorial/rest/part9/database/1", created.headers().firstValue("Location").orElse(null));
		});
		assertTrue(log.contains("A request was received for [res:/tutorial/rest/part9/database]"), log);
		HttpResponse<String> again = send("POST", "part9/database", "Slug", "1");
		assertEquals(412, again.statusCode());
		assertEquals("Database already running", again.body());
		// A POST without a Slug header is refused with 409.
		assertEquals(409, send("POST", "part9/database").statusCode());
		// A Slug of .. makes the request fail on the server, which the front end turns into 500.
		assertEquals(500, send("POST", "part9/database", "Slug", "..").statusCode());
		// The collection names the selected database, which here is the only one created.
		assertEquals("<databases><selected>1</selected>" + DATABASE_1 + "</databases>", send("GET", "part9/database").body());
		HttpResponse<String> put = send("PUT", "part9/database");
		assertEquals(405, put.statusCode());
		assertEquals("GET, POST", put.headers().firstValue("Allow").orElse(null));
		send("POST", "part9/database", "Slug", "2");
		// The list keeps creation order, so database 1's entry is followed directly by database
		// 2's.
		assertTrue(send("GET", "part9/database").body().contains(DATABASE_1 + "<database><id>2</id><name>restdb22</name>"));
	}

	@Test
	void aDatabaseIsReadAndRemovedAndOutlivesARestart() throws Exception {
		send("POST", "part9/database", "Slug", "1");
		// A Kernel built afresh in the same JVM, and so with the same pds.file property, still
		// reports database 1 as created and selected.
		assertEquals("<databases><selected>1</selected>" + DATABASE_1 + "</databases>",
				new Kernel().context().source("active:database+action@status", String.class));
		assertEquals("<databases><selected>1</selected>" + DATABASE_1 + "</databases>", send("GET", "part9/database/1").body());
		HttpResponse<String> put = send("PUT", "part9/database/1");
		assertEquals(405, put.statusCode());
		assertEquals("GET, DELETE", put.headers().firstValue("Allow").orElse(null));
		HttpResponse<String> removed = send("DELETE", "part9/database/1");
		assertEquals(200, removed.statusCode());
		assertEquals("Database [1] is not in system", removed.body());
		assertEquals("<databases><selected></selected></databases>", send("GET", "part9/database").body());
		// The database's data file, named after it, must be gone from the DBMS directory after the
		// DELETE.
		assertFalse(new java.io.File(Host.databases, "restdb21.data.db").exists());
	}

	@Test
	void aDatabaseWhoseFilesStayStaysRegistered() throws Exception {
		// This Slug contains a space, so the DELETE URI below carries it percent-encoded.
		send("POST", "part9/database", "Slug", "a b");
		// When the DELETE fails with 500, the pds registration stays. The test therefore removes
		// it directly, so that no other test sees it.
		assertEquals(500, send("DELETE", "part9/database/a%20b").statusCode());
		assertTrue(Host.KERNEL.context().exists("pds:/tutorial/rest/dbconfig/a b"));
		Host.KERNEL.context().delete("pds:/tutorial/rest/dbconfig/a b");
	}

	@Test
	void customerTweetsFollowTheSelectedDatabase() throws Exception {
		send("POST", "part9/database", "Slug", "1");
		// Customer 2's tweets are fetched from TwitterServer using the Twitter id stored for that
		// customer in the selected database.
		assertEquals("<tweets><tweet>A URI names one resource.</tweet></tweets>", send("GET", "part9/customer/2/tweets").body());
		HttpResponse<String> missing = send("GET", "part9/customer/9/tweets");
		// An unknown customer gives 412 here, where part 8 gave 500.
		assertEquals(412, missing.statusCode());
		assertEquals("Customer [9] does not exist", missing.body());
		assertEquals(405, send("DELETE", "part9/customer/2/tweets").statusCode());
	}

	@Test
	void sinkReplacesACustomersTwitterIds() throws Exception {
		send("POST", "part9/database", "Slug", "1");
		INKFRequestContext context = Host.KERNEL.context();
		// HTTP requests arrive only as SOURCE, so the customer's Twitter ids are replaced with a
		// SINK issued directly through the kernel. Customer 1's tweets then begin with that id's
		// text.
		context.sink("active:customerTwitter+id@1", "<customer><twitter><id>verbnerd</id></twitter></customer>");
		assertTrue(send("GET", "part9/customer/1/tweets").body().startsWith("<tweets><tweet>SINK, SOURCE"));
		assertTrue(context.exists("active:customerTwitter+id@1"));
		assertFalse(context.exists("active:customerTwitter+id@3"));
		// The kernel rethrows a RuntimeException unchanged, so the endpoint's own failure message
		// reaches the caller.
		NKFException missing = assertThrows(NKFException.class, () -> context.sink("active:customerTwitter+id@9", "<customer><twitter/></customer>"));
		assertTrue(missing.getMessage().startsWith("Customer does not exist"), missing.getMessage());
	}
}
