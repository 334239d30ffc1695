package tutorial.rest.part8;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//HOW TO GET FROM A CUSTOMER ID TO A STREAM OF TWEETS
public class CustomerTweetsAccessor extends StandardAccessorImpl {

	public void onSource(INKFRequestContext aContext) throws Exception {

		/*
		 Here, we pass data through 3 other services:
		 
		 1) the SQL query service, which is used to query the TWITTER_ID of the customer from 
		 the database. The query itself is built from a Freemarker template.
		
		 2) the Twitter lookup service, queried as: http://twitter.com/statuses/user_timeline/{userid}.xml
		
		 3) an XSLT service used to translate the XML data into the set of tweets.
		*/

		String customerID = aContext.getThisRequest().getArgumentValue("id");
		INKFResponse response;
		
		try {
			/*
			 Here we build the sql query from a freemarker template, passing in the customer ID.
			*/
			INKFRequest request = aContext.createRequest("active:freemarker");
			request.addArgument("operator", "res:/tutorial/rest/part8/sql/queryTwitterID.sql");
			request.addArgumentByValue("customerID", customerID);
			request.setRepresentationClass(String.class);
			String sql = (String) aContext.issueRequest(request);
			
			/* 
			 Then, we call the SQL service passing the sql query expression. The configuration for the database 
			 is provided as the "res:/etc/DBMSConfig" argument. 
			*/
			request = aContext.createRequest("active:sqlQuery");
			request.addArgumentByValue("operand", sql);
			request.addArgument("configuration", "res:/etc/DBMSConfig");
			request.setRepresentationClass(IHDSNode.class);
			IHDSNode hds = (IHDSNode)aContext.issueRequest(request);
			
			/*
			 Then, the sql query above returns an HDS which is read to get the twitter ID to use to query 
			 the twitter API.
			*/
			String twitterID = (String) hds.getFirstValue("/resultset/row/TWITTER_ID");
			
			Object tweets = aContext.source("http://twitter.com/statuses/user_timeline/"+twitterID+".xml");
			
			request = aContext.createRequest("active:xslt");
			request.addArgumentByValue("operand", tweets);
			/* 
			 Here we use the xslt file URI to extract the list of tweets, e.g.:
			
			 <tweets>
			 	<tweet>...</tweet>
			 </tweets>
			*/
			request.addArgument("operator", "res:/tutorial/rest/part8/extractTweets.xsl");
			tweets = aContext.issueRequest(request);

			response = aContext.createResponseFrom(tweets);

			response.setNoCache();
			response.setMimeType("text/xml");

			/*
			 And we tell the client that all went well.
			*/
			aContext.sink("httpResponse:/code", 200);


		} catch (Exception e) {

			/*
			 If any of the previous steps failed, we return a generic error message to the user.
			*/
			response = aContext.createResponseFrom("A service failure occurred.");
			response.setNoCache();
			response.setMimeType("text/plain");

			/*
			 And we tell the client that the server failed
			*/
			aContext.sink("httpResponse:/code", 500);

		}
	}
}
