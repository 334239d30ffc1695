package tutorial.rest.part4.part4b;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFRequestReadOnly;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//DYNAMIC HTTP VERB TO NKF VERB TRANSLATION
public class HTTPVerbTranslationAccessor extends StandardAccessorImpl {
	
	public void onSource(INKFRequestContext aContext) throws Exception {
		/*
		 Here we dynamically interpret HTTP methods and construct inner requests that use the matching NKF verbs.
		
		 The following table lists the mapping of HTTP methods to the verbs used here.
		
		 HTTP        REQUEST
		 KEYWORD     VERB   
		 ===================================
		 HEAD        SOURCE 
		 GET         SOURCE 
		 POST        SINK
		 PUT         SINK
		 DELETE      DELETE	
		 other       SOURCE (and a log entry)
		
		 'HTTP keyword' is the HTTP method used by the client; 'Request Verb' is the NKF verb representing the
		 nature of the same request translated into the NKF ontology.
		*/
		
		/*
		 The initial request defines the resource we will issue the inner request to. 
		*/
		INKFRequestReadOnly initialRequest = aContext.source("arg:request", INKFRequestReadOnly.class);
		
		INKFRequest innerRequest = aContext.createRequest(initialRequest.getIdentifier());
		
		String httpMethod = aContext.source("httpRequest:/method", String.class);
		
		if(httpMethod.equals("GET")) {
			
			innerRequest.setVerb(1); // SOURCE
			
		} else

		if(httpMethod.equals("HEAD")) {
			/*
			In this tutorial, we create a SOURCE request for HTTP HEAD.
			*/
			innerRequest.setVerb(1); // SOURCE
			
		} else {

		if(httpMethod.equals("DELETE")) {
			
			/*
			If anyone asks with HTTP DELETE we should DELETE the resource.
			*/
			innerRequest.setVerb(8); // DELETE
			
		} else {
			
		if(httpMethod.equals("POST")) {
			
			/*
			If anyone asks with HTTP POST we use the NKF verb SINK.
			*/
			innerRequest.setVerb(2); // SINK
			
			/*
			 We then pass the body the client sent as the primary argument of the inner request.
			*/
			innerRequest.addPrimaryArgument(aContext.source("httpRequest:/body"));
			
		} else {

		if(httpMethod.equals("PUT")) {
			/*
			For the PUT request we use the NKF verb SINK.
			*/
			innerRequest.setVerb(2); // SINK
			
			/*
			 We then pass the body the client sent as the primary argument of the inner request.
			*/
			innerRequest.addPrimaryArgument(aContext.source("httpRequest:/body"));
			
		} else {
		
		/*
		For any other method we do a source request and log the unsupported HTTP method.
		In this example, an internal error is not returned.
		*/
		innerRequest.setVerb(1); // SOURCE
		aContext.logRaw(5, "Unsupported HTTP method ["+httpMethod+"]");
		
		}
		}
		}
		}
		
		/*
		And the last step, we create a response using the previously created request. 
		*/
		aContext.createResponseFrom(innerRequest);
		
	}
	
}
