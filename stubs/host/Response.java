// Stand-in for the host's response: a representation, its mime type, a no-cache flag and headers.
package host;

import java.util.HashMap;
import java.util.Map;
import org.netkernel.layer0.nkf.INKFResponse;

public class Response implements INKFResponse {
	Object representation;
	String mimeType;
	boolean noCache;
	final Map<String, Object> headers = new HashMap<>();

	Response(Object representation) {
		this.representation = representation;
	}

	public Object getRepresentation() {
		return representation;
	}

	public Object getHeader(String name) {
		return headers.get(name);
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setNoCache() {
		noCache = true;
	}
}
