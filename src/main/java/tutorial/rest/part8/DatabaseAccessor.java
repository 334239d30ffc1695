package tutorial.rest.part8;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

/*
 * This example manages a resource that is a database instance. It supports 
 * removing the database with the HTTP DELETE method. This example makes use 
 * of the SQL extension module.
 */

public class DatabaseAccessor extends StandardAccessorImpl {

    public static final String DB_DIRECTORY = "resttutorial";

    public static final String DB_NAME = "restdb";

    public void onSource(INKFRequestContext aContext) throws Exception {

		String httpMethod = aContext.source("httpRequest:/method", String.class);

        if ("DELETE".equals(httpMethod)) {
			/*
			 * In HTTP the DELETE method is used to remove a resource from a 
			 * namespace.
			 * 
			 * Here, we are removing the database identified by the 'id' argument.
			 */

			String dbID = aContext.getThisRequest().getArgumentValue("id");
			if (!"1".equals(dbID)) {
				/*
				 * Here, we return requests for unknown databases with a 400
				 * BAD REQUEST error.
				 */
				INKFResponse response = aContext.createResponseFrom("Unknown database");
				response.setNoCache();
				response.setMimeType("text/plain");
				aContext.sink("httpResponse:/code", 400);
			} else {

				try {

					INKFRequest request = aContext.createRequest("active:sqlBatch");
					request.addArgument("configuration", "res:/etc/DBMSConfig");
					request.addArgument("operand", "res:/tutorial/rest/part8/sql/shutdown.xml");
					aContext.issueRequest(request);
					/*
					 * The SQL batch shuts the database down, then its files
					 * and its directory are deleted.
					 */

					String pathToInstallation = aContext.source("res:/etc/DBMSDirectory", String.class);
					aContext.delete(pathToInstallation+DB_NAME+".data.db");
					aContext.delete(pathToInstallation+DB_NAME+".index.db");
					aContext.delete(pathToInstallation+DB_NAME+".trace.db");
					aContext.delete(pathToInstallation+DB_NAME+".0.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".1.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".2.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".3.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".4.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".5.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".6.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".7.log.db");
					aContext.delete(pathToInstallation+DB_NAME+".8.log.db");
					aContext.delete(pathToInstallation);

					INKFResponse response = aContext
							.createResponseFrom("The database was removed successfully");
					response.setMimeType("text/plain");
					response.setNoCache();
					aContext.sink("httpResponse:/code", 200);

				} catch (Exception e) {
					INKFResponse response = aContext
							.createResponseFrom("An error occured while removing the database");
					response.setMimeType("text/plain");
					response.setNoCache();
					aContext.sink("httpResponse:/code",
							500);
				}
			}
		} else {
			INKFResponse response = aContext.createResponseFrom("Unsupported method");
			response.setMimeType("text/plain");
			response.setNoCache();
			aContext.sink("httpResponse:/code", 400);
		}

	}

}
