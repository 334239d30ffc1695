/*
 * Answers a customer request with a plain-text message naming the NKF verb that reached it and the
 * 'id' argument, using one handler per verb instead of one method that tests the HTTP method. The
 * translation accessor in this package sends GET and HEAD here as SOURCE, POST and PUT as SINK and
 * DELETE as DELETE, so none of the HTTP methods it maps reaches onNew or onExists.
 */
package tutorial.rest.part4.part4b;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//ALL WAYS TO DEAL WITH ALL HTTP METHODS. WHICH ONE DO YOU PREFER?
public class CustomerAccessor extends StandardAccessorImpl {
	
	public void onSource(INKFRequestContext aContext) throws Exception {
		
		/*
		 Unlike in example 4a, we now handle each verb with a distinct method:
		 onSource(), onSink(), onNew(), onExists(), onDelete().
		*/
		
		String id = aContext.getThisRequest().getArgumentValue("id");
		
		INKFResponse result = aContext.createResponseFrom("SOURCE verb used for customer ["+id+"]");
		result.setMimeType("text/plain");
		
	}

	public void onSink(INKFRequestContext aContext) throws Exception {
		
		String id = aContext.getThisRequest().getArgumentValue("id");
		
		// A SINK from the translation accessor carries the client's body as its primary argument,
		// but this handler ignores it and echoes only the id.
		INKFResponse result = aContext.createResponseFrom("SINK verb used for customer ["+id+"]");
		result.setMimeType("text/plain");
		
	}
	
	public void onNew(INKFRequestContext aContext) throws Exception {
		
		String id = aContext.getThisRequest().getArgumentValue("id");
		
		INKFResponse result = aContext.createResponseFrom("NEW verb used for customer ["+id+"]");
		result.setMimeType("text/plain");
		
	}
	
	public void onExists(INKFRequestContext aContext) throws Exception {
		
		String id = aContext.getThisRequest().getArgumentValue("id");
		
		INKFResponse result = aContext.createResponseFrom("EXISTS verb used for customer ["+id+"]");
		result.setMimeType("text/plain");
		
	}

	public void onDelete(INKFRequestContext aContext) throws Exception {
		
		String id = aContext.getThisRequest().getArgumentValue("id");
		
		INKFResponse result = aContext.createResponseFrom("DELETE verb used for customer ["+id+"]");
		result.setMimeType("text/plain");
		
	}
	
}
