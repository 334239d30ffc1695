/*
 * Exercises part 8's single database. POST with a Slug header of 1 creates it, GET on its status
 * reports running or stopped, and DELETE removes it along with its restdb files from
 * Host.databases. Each test begins with a DELETE, so state left by an earlier test, in whatever
 * order JUnit runs them, does not leak in.
 */
package tutorial.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static tutorial.rest.Host.send;

import java.net.http.HttpResponse;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Part8Test {
	@BeforeEach
	void noDatabase() throws Exception {
		// The status is not checked because the database may not exist yet.
		send("DELETE", "part8/database/1");
	}

	private static String status() throws Exception {
		return send("GET", "part8/database/1/status").body();
	}

	@Test
	void postCreatesTheOneDatabaseOnce() throws Exception {
		// Slug names the database to create, and the Location header of the 201 answer gives its
		// new URI.
		HttpResponse<String> created = send("POST", "part8/database", "Slug", "1");
		assertEquals(201, created.statusCode());
		assertEquals("The database was created successfully", created.body());
		assertEquals("http://localhost:8080/tutorial/rest/part8/database/1", created.headers().firstValue("Location").orElse(null));
		HttpResponse<String> again = send("POST", "part8/database", "Slug", "1");
		// A second POST while the database is running gives 409 and does not create it again.
		assertEquals(409, again.statusCode());
		assertEquals("Database already running", again.body());
		// Only a Slug of 1 is accepted here; any other value gives 400.
		assertEquals(400, send("POST", "part8/database", "Slug", "2").statusCode());
		HttpResponse<String> get = send("GET", "part8/database");
		assertEquals(400, get.statusCode());
		assertEquals("Unsupported Method", get.body());
	}

	@Test
	void statusFollowsCreationAndRemoval() throws Exception {
		assertEquals("<status>stopped</status>", status());
		send("POST", "part8/database", "Slug", "1");
		assertEquals("<status>running</status>", status());
		send("DELETE", "part8/database/1");
		assertEquals("<status>stopped</status>", status());
	}

	@Test
	void deleteRemovesTheDatabaseFiles() throws Exception {
		send("POST", "part8/database", "Slug", "1");
		HttpResponse<String> removed = send("DELETE", "part8/database/1");
		assertEquals(200, removed.statusCode());
		assertEquals("The database was removed successfully", removed.body());
		String[] files = Host.databases.list();
		// list() returns null when the directory is missing, and that also counts as no restdb
		// files left.
		assertFalse(files != null && Arrays.stream(files).anyMatch(name -> name.startsWith("restdb.")), Arrays.toString(files));
		// After removal, the same Slug can be created again.
		assertEquals(201, send("POST", "part8/database", "Slug", "1").statusCode());
		HttpResponse<String> unknown = send("DELETE", "part8/database/2");
		assertEquals(400, unknown.statusCode());
		assertEquals("Unknown database", unknown.body());
		// The single-database URI takes only DELETE. GET gives 400 with a lowercase "method",
		// unlike the collection's "Unsupported Method".
		HttpResponse<String> get = send("GET", "part8/database/1");
		assertEquals(400, get.statusCode());
		assertEquals("Unsupported method", get.body());
	}
}
