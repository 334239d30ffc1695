// Stand-in for the host's read-only response interface: only the members that the tutorial's accessors call.
package org.netkernel.layer0.nkf;

public interface INKFResponseReadOnly {
	Object getRepresentation();
	Object getHeader(String name);
}
