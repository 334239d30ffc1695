package tutorial.rest.part6;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFRequestReadOnly;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.nkf.INKFResponseReadOnly;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

//HOW TO IMPLEMENT CONTENT NEGOTIATION ON FILE EXTENSIONS
public class ContentHandlerAccessor extends StandardAccessorImpl {
	
	public void onSource(INKFRequestContext aContext) throws Exception {
		
		/*
		We now implement server side content negotiation based on file extensions.
		
		The "Accept" header sent by the client is parsed into a priority ordered list of mime types. For each 
		mime type, we try the initial resource identifier with the matching file extension appended, until one 
		of them can be resolved.
		*/
		
		/*
		 The initial request defines the resource and the representation class.
		*/
		INKFRequestReadOnly initialRequest = aContext.source("arg:request", INKFRequestReadOnly.class);
		/*
		 The request that will be built for each mime type.
		*/
		INKFRequest request = null;
		/*
		 The flag to check if the request for each mime type has failed.
		*/
		boolean requestFailed = true;
		/*
		 The flag that is cleared once a wildcard mime type ends the search.
		*/
		boolean mimeTypeAvailable = true;
		/*
		 If a request was successful, this will hold its response.
		*/
		INKFResponse response = null;
		
		/*
		 Here, we read the "Accept" header from the client's request -- this is what was sent by the user 
		 agent (browser/client).
		*/
		String acceptHeader = aContext.source("httpRequest:/header/Accept", String.class);
		System.out.println(acceptHeader);
		/*
		 This method will create a priority ordered list of all the mime types provided with their respective 
		 priorities.
		*/
		MimeTypePriority[] mimeTypes = parseAcceptHeader(acceptHeader);
		
		/*
		 We now loop over the list with all the mime types applicable, starting with the one with highest priority
		 and going down the list until there is a result or all applicable mime types were exhausted.
		*/
		for (int i=0; i<mimeTypes.length && requestFailed && mimeTypeAvailable; i++) {
			/*
			 We select the next mime type to use based on priority order.
			*/
			MimeTypePriority mimeType = mimeTypes[i];
			if (mimeType.isEndValue() == true) {
				/*
				 If "*" or "*\/*" appears in the list, the client accepts whatever is available.
				 
				 So we use the request that was sent in and we are done (saying no more available mime types).
				*/
				if (0.0f < mimeType.getPriority()) {
					request = initialRequest.getIssuableClone();
					mimeTypeAvailable = false;
				} else {
					/*
					If the client sent a request header like this: Accept: *\/*; q=0.0 nothing is acceptable,
					so we issue a failure request instead.
					*/
					request = aContext.createRequest("active:failureResult");
					mimeTypeAvailable = false;
				}
				response = aContext.createResponseFrom(request);
				
			} else {
				/*
				 If a real mime type is specified, we append the matching file extension to the initial identifier
				 and issue the request with the same verb, representation class, primary argument and headers.
				*/
				String identifier = initialRequest.getIdentifier();
				String suffix = getSuffix(mimeType.getMimeType());
				identifier = identifier + suffix;
				request = aContext.createRequest(identifier);
				request.setVerb(initialRequest.getVerb());
				request.setRepresentationClass(initialRequest.getRepresentationClass());
				INKFResponseReadOnly primaryResponse = initialRequest.getPrimaryAsResponse();
				if (primaryResponse != null) {
					request.addPrimaryArgumentFromResponse(primaryResponse);
				}
				for (String key : initialRequest.getHeaderKeys()) {
					for (Object value : initialRequest.getHeaderValues(key)) {
						request.setHeader(key, value);
					}
				}
				try {
					response = aContext.createResponseFrom(request);
					requestFailed = false;
				} catch (Exception e) {
//					This catches the exception thrown when the matching resource was not found.
				}
			}
		}
		/*
		 The response of the request that succeeded is used; if none did, the response is empty.
		*/
		aContext.createResponseFrom(response);		
	}
	
	/*
	Parses the "Accept" header into mime types with their priorities, highest priority first.
	*/
	private MimeTypePriority[] parseAcceptHeader(final String acceptHeader) {
		/*
		 Split the value by occurances of comma as a rough delimitor between entries.
		*/
		String[] typeSpecification = acceptHeader.split(",");
		MimeTypePriority[] mimeTypeOrderedList = new MimeTypePriority[typeSpecification.length];
		for (int i=0; i<typeSpecification.length; i++) {
			String mimeType = typeSpecification[i].split(";")[0];
			String qValue;
			try {
				String q = typeSpecification[i].split(";")[1];
				qValue = q.split("=")[1];
			}
			catch (ArrayIndexOutOfBoundsException e) {
				qValue = "1.0";
			}
			mimeTypeOrderedList[i] = new MimeTypePriority(mimeType.trim(), qValue);
		}
		
		/*
		 Finally, sort the types so that highest priority types go first.
		 We do it by bubble sort -- an underwhelming but easy to get right algorithm.
		*/
		int n = mimeTypeOrderedList.length;
		for (int pass=1; pass < n; pass++) {
			for (int i=0; i<n-pass; i++) {
				if (mimeTypeOrderedList[i].getPriority() < mimeTypeOrderedList[i+1].getPriority()){
					MimeTypePriority temp = mimeTypeOrderedList[i];
					mimeTypeOrderedList[i] = mimeTypeOrderedList[i+1];
					mimeTypeOrderedList[i+1] = temp;
				}
			}
		}
		return mimeTypeOrderedList;
	}
	
	/*
	We take a mime type and use it to generate a suffix for the initial resolution.
	*/
	private String getSuffix(final String mimeType) {
		String suffix = "";
		if ("text/html".equals(mimeType))
			suffix = ".html";
		if ("text/xml".equals(mimeType) || "application/xml".equals(mimeType))
			suffix = ".xml";
		if ("text/plain".equals(mimeType))
			suffix = ".txt";
		return suffix;
	}
}
