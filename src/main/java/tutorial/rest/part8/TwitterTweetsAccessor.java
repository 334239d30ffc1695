package tutorial.rest.part8;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//THIS IS HOW TO QUERY PUBLIC DATA IN A GENERIC WAY
public class TwitterTweetsAccessor extends StandardAccessorImpl {

	public void onSource(INKFRequestContext aContext) throws Exception {

		/*
		 Here, we pass data through 2 other services:
		 
		 1) the Twitter lookup service, queried as: http://twitter.com/statuses/user_timeline/{userid}.xml
		
		 2) an XSLT service used to translate the XML data into the set of tweets.
		*/
		String twitterID = aContext.getThisRequest().getArgumentValue("id");
		Object tweets = aContext.source("http://twitter.com/statuses/user_timeline/"+twitterID+".xml");

		/*
		 Here we use the xslt file URI to extract the tweets.
		*/
		INKFRequest request = aContext.createRequest("active:xslt");
		request.addArgumentByValue("operand", tweets);
		request.addArgument("operator", "res:/tutorial/rest/part8/extractTweets.xsl");
		tweets = aContext.issueRequest(request);

		/*
		 The list of tweets coming back looks something like this:
		
		 <tweets>
		 	<tweet>...</tweet>
		 </tweets>
		*/
		INKFResponse response = aContext.createResponseFrom(tweets);
		/*
		 So we make sure the tweets are not cached.
		*/
		response.setNoCache();

		response.setMimeType("text/xml");
	}
}
