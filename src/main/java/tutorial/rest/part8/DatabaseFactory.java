package tutorial.rest.part8;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

/*
 * This example is the factory for creating SQL database instances.
 * 
 * The factory accepts POST requests to create new database instances.
 */
public class DatabaseFactory extends StandardAccessorImpl {

	public static final String DB_DIRECTORY = "resttutorial";

	public static final String DB_NAME = "restdb";

	public void onSource(INKFRequestContext aContext) throws Exception {

		String httpMethod = aContext.source("httpRequest:/method", String.class);

		INKFResponse response;

		if ("POST".equals(httpMethod)) {
			/*
			 * In HTTP the POST method is used to create new resources. Here, we 
			 * accept POST for creating database instances. If the database already 
			 * runs or an error occurs, we return the appropriate error codes.
			 */
			String dbName = aContext.source("httpRequest:/header/Slug", String.class);
			if (!"1".equals(dbName)) {
				/*
				 * We only accept requests whose Slug header names the 
				 * database "1".
				 */
				response = aContext.createResponseFrom("Unsupported DB name ["+dbName+"]");
				response.setMimeType("text/plain");
				aContext.sink("httpResponse:/code", 400);
			} else {
				/*
				 * We read the status of the database, to check if it already 
				 * runs, so we return an error to the client.
				 */
				
				IHDSNode dbStatus = aContext.source(
						"res:/tutorial/rest/part8/database/1/status", IHDSNode.class);

				if ("running".equals(dbStatus.getFirstValue("status"))) {
					response = aContext.createResponseFrom("Database already running");
					response.setMimeType("text/plain");
					aContext.sink("httpResponse:/code", 409);
				} else {
					try {
						String pathToInstallation = aContext.source("res:/etc/DBMSDirectory", String.class);

						INKFRequest request = aContext.createRequest(pathToInstallation);
						request.setVerb(16); // NEW
						aContext.issueRequest(request);
						/*
						 * Here we create the database directory, whose location 
						 * is set in the resource "res:/etc/DBMSDirectory".
						 */

						request = aContext.createRequest("active:sqlBatch");
						request.addArgument("configuration", "res:/etc/DBMSConfig");
						request.addArgument("operand", "res:/tutorial/rest/part8/sql/initializeDatabase.xml");
						aContext.issueRequest(request);
						/*
						 * Then, we use the SQL extension to initialize the newly 
						 * created database.
						 * 
						 * The database configuration is provided in the 
						 * resource: "res:/etc/DBMSConfig".
						 */

						response = aContext.createResponseFrom("The database was created successfully");
						/*
						 * If all went well, we answer with 201 Created together with 
						 * the "Location" header of the new resource.
						 */
						aContext.sink("httpResponse:/code", 201);
						aContext.sink("httpResponse:/header/Location", 
								"http://localhost:8080/tutorial/rest/part8/database/1");
					} catch (Exception e) {
						response = aContext.createResponseFrom("An error occured while creating the database");
						aContext.sink("httpResponse:/code", 500);
					}
					response.setMimeType("text/plain");
					response.setNoCache();
				}
			}
		} else {
			/*
			 * If any other method than POST was supplied the 400 Bad Request
			 * return code is returned.
			 */
			response = aContext.createResponseFrom("Unsupported Method");
			response.setMimeType("text/plain");
			aContext.sink("httpResponse:/code", 400);
		}
	}
}
