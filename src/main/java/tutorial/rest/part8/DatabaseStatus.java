package tutorial.rest.part8;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

/*
 * This example reports the status of the database instance.
 * 
 * We retrieve the status of the database using the SQL query service.
 * And if the SQL query fails, we assume that the database instance is not running, 
 * therefore we do not explicitly track the existence of databases.
 */
public class DatabaseStatus extends StandardAccessorImpl {

    public static final String DB_NAME = "restdb1";

    public void onSource(INKFRequestContext aContext) throws Exception {
    	INKFResponse response;
    	try {
	        INKFRequest checkSQLRequest = aContext.createRequest("active:sqlQuery");
	        checkSQLRequest.addArgument("configuration", "res:/etc/DBMSConfig");
	        checkSQLRequest.addArgument("operand","res:/tutorial/rest/part8/sql/statusQuery.sql");
	        aContext.issueRequest(checkSQLRequest);
	        /*
	         * The query succeeded, so the database is running.
	         */
	        response = aContext.createResponseFrom("<status>running</status>");
			response.setMimeType("text/xml");
	        response.setNoCache();
    	} catch(Exception e) {
	        response = aContext.createResponseFrom("<status>stopped</status>");
			response.setMimeType("text/xml");
	        response.setNoCache();
    	}
	}
}
