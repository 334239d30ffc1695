package tutorial.rest.part3;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//WE LEAVE SEQUENTIALITY AND LOOK AT THE HTTP GET VERB TO MAP ARGUMENTS TO RESOURCE IDENTIFIERS
public class ServicePart3 extends StandardAccessorImpl {
	
	public void onSource(INKFRequestContext aContext) {
		
		//=================================================================================================
		/**
		 * Here, we read the ID of a customer from the request and print an appropriate message.
		 * 
		 * Our URI structure will be:
		 * 
		 * /customer/{id}
		 */
		//=================================================================================================
		/**
		 * First, we read the 'id' argument that has been mapped from the URI.
		 */
		String customerID = aContext.getThisRequest().getArgumentValue("id");
		
		/**
		 * Now, we simply create a response using that value.
		 */
		aContext.createResponseFrom("You asked for customer [" + customerID + "]");
		
		//=================================================================================================
		
	}
	
}
