package tutorial.rest.part4.part4a;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//WE NOW HANDLE ALL HTTP METHODS
public class CustomerAccessor extends StandardAccessorImpl {
	
	public void onSource(INKFRequestContext aContext) throws Exception {
		
		String id = aContext.getThisRequest().getArgumentValue("id");
		
		/*
		 In this example we look at how the 4 HTTP methods can be processed within a single resource 
		 implementation. The following table lists the mapping of HTTP methods with the verbs (and design 
		 methods that fulfillers implement).
		
		 HTTP     Verb     Design      
		 ===================================
		 GET      SOURCE   onSource()      
		 PUT      SINK     onSink()        
		 POST     NEW      onNew()   
		 DELETE   DELETE   onDelete()      
		
		'HTTP' is the HTTP method used by the HTTP client and read from the HTTP request; 'Verb' is the generic 
		NKF verb representing the nature of the same request independent of the access protocol; 'Design'
		are the names of the methods that you will need to implement within a fulfiller. 
		
		For a look at the translation of HTTP requests into verbs see example 4b.
		 
		NB: that we could read the HTTP method simply as a parameter:
		*/
		
		String method = aContext.source("httpRequest:/method", String.class);
		
		/*
		 The method is addressable as the 'httpRequest:/method' URI. This is easy to use, but as soon as you 
		 need to support different verbs, it gets messy, requiring you to write long if() statements in onSource alone.
		*/
		
		INKFResponse result;
		
		/**
		 * Check if someone just tried a GET:
		 */
		if(method.equals("GET")) 
			result = aContext.createResponseFrom("GET Method for customer ["+id+"]");
		
		/**
		 * Check if someone tried a PUT, which is also a "SINK" in NKF:
		 */
		else if(method.equals("PUT"))
			result = aContext.createResponseFrom("PUT Method for customer ["+id+"]");
		
		/**
		 * Check if someone tried a POST, which will end up creating something (it is also a "NEW" in NKF):
		 */
		else if(method.equals("POST"))
			result = aContext.createResponseFrom("POST Method for customer ["+id+"]");
		
		/**
		 * Check if someone tried a DELETE, hence deleting a resource (on anything mapped here, a customer):
		 */
		else if(method.equals("DELETE"))
			result = aContext.createResponseFrom("DELETE Method for customer ["+id+"]");
		
		/**
		 * Any other method (e.g. HEAD) is not handled here -- see example 4b onwards.
		 */
		else
			result = aContext.createResponseFrom("Unhandled method ["+method+"] for customer ["+id+"]");
		
		result.setMimeType("text/plain");
		
	}
	
}
