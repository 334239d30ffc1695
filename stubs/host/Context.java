// Stand-in for the host's request context: what an endpoint sees of the request that it serves, and how it
// issues its own requests through the kernel.
package host;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;

public class Context implements INKFRequestContext {
	final Kernel kernel;
	Request request;
	/** The HTTP request that this request is issued on behalf of, or null. */
	final HttpFrontEnd.Exchange http;
	/** The mapping that this context's endpoint wraps, or null. */
	Kernel.Mapping wrapped;
	Response response;

	Context(Kernel kernel, Request request, HttpFrontEnd.Exchange http) {
		this.kernel = kernel;
		this.request = request;
		this.http = http;
	}

	public Request getThisRequest() {
		return request;
	}

	public Object source(String identifier) {
		return source(identifier, null);
	}

	@SuppressWarnings("unchecked")
	public <T> T source(String identifier, Class<T> representationClass) {
		return (T) issue(identifier, 1, null, representationClass);
	}

	public void sink(String identifier, Object value) {
		issue(identifier, 2, value, null);
	}

	public boolean exists(String identifier) {
		return Boolean.TRUE.equals(issue(identifier, 4, null, null));
	}

	public boolean delete(String identifier) {
		return Boolean.TRUE.equals(issue(identifier, 8, null, null));
	}

	private Object issue(String identifier, int verb, Object primary, Class representationClass) {
		Request request = createRequest(identifier);
		request.verb = verb;
		request.primary = primary;
		request.representationClass = representationClass;
		return issueRequest(request);
	}

	public Request createRequest(String identifier) {
		return new Request(identifier);
	}

	public Object issueRequest(INKFRequest request) {
		return issueRequestForResponse(request).getRepresentation();
	}

	public Response issueRequestForResponse(INKFRequest request) {
		return kernel.issue((Request) request, this);
	}

	public INKFResponse createResponseFrom(Object value) {
		if (value instanceof INKFRequest request)
			value = issueRequestForResponse(request);
		response = value instanceof Response issued ? issued : new Response(value);
		return response;
	}

	@SuppressWarnings("unchecked")
	public <T> T transrept(Object value, Class<T> representationClass) {
		return (T) Kernel.transrept(value, representationClass);
	}

	public void logRaw(int level, String message) {
		System.out.println("[" + level + "] " + message);
	}
}
