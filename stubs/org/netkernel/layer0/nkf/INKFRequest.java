// Stand-in for the host's request interface: only the members that the tutorial's accessors call.
package org.netkernel.layer0.nkf;

public interface INKFRequest extends INKFRequestReadOnly {
	void setVerb(int verb);
	void addArgument(String name, String identifier);
	void addArgumentByValue(String name, Object value);
	void addPrimaryArgument(Object value);
	void addPrimaryArgumentFromResponse(INKFResponseReadOnly response);
	void setRepresentationClass(Class representationClass);
	void setHeader(String name, Object value);
}
