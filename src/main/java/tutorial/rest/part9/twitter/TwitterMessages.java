package tutorial.rest.part9.twitter;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.nkf.INKFResponseReadOnly;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSBuilder;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class TwitterMessages extends StandardAccessorImpl {
    public void onSource(INKFRequestContext context) throws Exception {
		//Get the requested Twitter id
        String id = context.getThisRequest().getArgumentValue("id");
		
		//Compose the Twitter URL using the specified user id
        String url = "http://www.twitter.com/statuses/user_timeline/" + id +
				".xml";
        context.logRaw(5, "HTTP URL [" + url + "]");
        HDSBuilder b = new HDSBuilder();
        b.pushNode("config");
        b.addNode("followRedirects", "false");
        b.addNode("retryAttempts", "3");
        b.addNode("maxConnectionsPerHost", "1");
        b.addNode("maxTotalConnections", "1");
        b.addNode("maxAcceptableContentLength", "-1");
        b.addNode("stateExpirationTime", "600");
        b.addNode("connectTimeout", "8000");
        b.addNode("timeout", "20000");
        b.getRoot();
        INKFResponse response;
        try {
			//Compose the request
            INKFRequest request = context.createRequest("active:httpGet");
            request.addArgument("url", url);
            request.setRepresentationClass(IHDSNode.class);
			
			//Submit the request to NetKernel
            context.logRaw(5, "About to send request to active:httpGet");
            INKFResponseReadOnly responseRO = context.
					issueRequestForResponse(request);
            int httpReturnCode = (Integer) responseRO.
					getHeader("HTTP_ACCESSOR_STATUS_CODE_METADATA");
            IHDSNode twitterStatus = (IHDSNode) responseRO.getRepresentation();
            context.logRaw(5, "HTTP request return " +
					"code [" + httpReturnCode + "]");
            if (200 == httpReturnCode) {

				//Use XSLT to just extract the relevant elements from the
				// reply
                request = context.createRequest("active:xslt");
                request.addArgumentByValue("operand", twitterStatus);
                request.addArgument("operator","res:/tutorial/rest/part9/twitter/extractTweets.xsl");
                request.setRepresentationClass(IHDSNode.class);
				
				//Execute the request
                context.logRaw(5, "About to XSLT " +
						"the results");
                twitterStatus = (IHDSNode) context.issueRequest(request);
                context.logRaw(5, "Got the XSLT " +
						"results");

				//Return the simplified tweets document
                response = context.createResponseFrom(twitterStatus);
            } else {
				//We have a non-200 response from Twitter. Return a simple
				// message
                response = context.createResponseFrom(
						getDefaultRepresentation());
            }
        }catch (Exception e) {
			//Catch all exceptions
            context.logRaw(1, "Failure " +
					"communicating with Twitter service");
            System.out.println(e);
            response = context.createResponseFrom(getDefaultRepresentation());
        }
        response.setNoCache();
    }

	//If there is any failure communicating with Twitter return this generic
	// representation
    private IHDSNode getDefaultRepresentation() {
        HDSBuilder b = new HDSBuilder();
        b.pushNode("tweets");
        b.pushNode("message", "The twitter service is not available");
        return b.getRoot();
    }
}
