package tutorial.rest.part6;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//WHAT THE CLIENT GETS WHEN NOTHING IT ACCEPTS IS AVAILABLE
public class FailureResultAccessor extends StandardAccessorImpl {
	
	public void onSource(INKFRequestContext aContext) throws Exception {
		
		/*
		 The ContentHandlerAccessor issues "active:failureResult" when the client accepts nothing 
		 (Accept: *\/*;q=0.0), so we tell the client that no representation is acceptable.
		*/
		INKFResponse response = aContext.createResponseFrom("Not Acceptable");
		response.setMimeType("text/plain");
		aContext.sink("httpResponse:/code", 406);
	}
}
