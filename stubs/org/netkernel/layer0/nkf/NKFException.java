// Stand-in for the host's exception, unchecked here: an identifier for its kind, a message and a cause.
package org.netkernel.layer0.nkf;

public class NKFException extends RuntimeException {
	private final String id;

	public NKFException(String id) {
		this(id, null, null);
	}

	public NKFException(String id, String message) {
		this(id, message, null);
	}

	public NKFException(String id, String message, Throwable cause) {
		super(message == null ? id : id + ": " + message, cause);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
