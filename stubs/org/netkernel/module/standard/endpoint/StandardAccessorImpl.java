// Stand-in for the host's accessor base class: the kernel calls the method of the request's verb, and a
// verb that the accessor does not implement fails.
package org.netkernel.module.standard.endpoint;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;

public abstract class StandardAccessorImpl {
	public void onSource(INKFRequestContext context) throws Exception {
		unsupported(context);
	}

	public void onSink(INKFRequestContext context) throws Exception {
		unsupported(context);
	}

	public void onExists(INKFRequestContext context) throws Exception {
		unsupported(context);
	}

	public void onDelete(INKFRequestContext context) throws Exception {
		unsupported(context);
	}

	public void onNew(INKFRequestContext context) throws Exception {
		unsupported(context);
	}

	private void unsupported(INKFRequestContext context) {
		throw new NKFException("Unsupported Verb", "verb " + context.getThisRequest().getVerb() + " on " + context.getThisRequest().getIdentifier());
	}
}
