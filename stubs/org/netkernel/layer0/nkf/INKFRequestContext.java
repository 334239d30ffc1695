// Stand-in for the host's request context: only the members that the tutorial's accessors call.
package org.netkernel.layer0.nkf;

public interface INKFRequestContext {
	INKFRequestReadOnly getThisRequest();
	Object source(String identifier);
	<T> T source(String identifier, Class<T> representationClass);
	void sink(String identifier, Object value);
	boolean exists(String identifier);
	boolean delete(String identifier);
	INKFRequest createRequest(String identifier);
	Object issueRequest(INKFRequest request);
	INKFResponseReadOnly issueRequestForResponse(INKFRequest request);
	/** From a value, a request (issued at once), a response, or null for an empty response. */
	INKFResponse createResponseFrom(Object value);
	<T> T transrept(Object value, Class<T> representationClass);
	void logRaw(int level, String message);
}
