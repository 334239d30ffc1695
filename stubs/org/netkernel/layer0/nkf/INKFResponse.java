// Stand-in for the host's response interface: only the members that the tutorial's accessors call.
package org.netkernel.layer0.nkf;

public interface INKFResponse extends INKFResponseReadOnly {
	void setMimeType(String mimeType);
	void setNoCache();
}
