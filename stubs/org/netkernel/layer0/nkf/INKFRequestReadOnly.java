// Stand-in for the host's read-only request interface: only the members that the tutorial's accessors call.
package org.netkernel.layer0.nkf;

import java.util.Collection;

public interface INKFRequestReadOnly {
	String getIdentifier();
	int getVerb();
	Class getRepresentationClass();
	String getArgumentValue(String name);
	boolean argumentExists(String name);
	Object getPrimary();
	INKFResponseReadOnly getPrimaryAsResponse();
	INKFRequest getIssuableClone();
	Collection<String> getHeaderKeys();
	Collection<Object> getHeaderValues(String key);
}
