/*
 * Sits in front of another request: it sources that request from the request argument, logs its
 * identifier at level 4, and responds with an issuable clone of the request rather than with a
 * resource.
 */
package tutorial.rest.part9.persistence;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFRequestReadOnly;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class AuditAccessor extends StandardAccessorImpl {

  @Override
  public void onSource(INKFRequestContext context) throws Exception {
    INKFRequestReadOnly initialRequest = context.source("arg:request",INKFRequestReadOnly.class);
    context.logRaw(4, "A request was received for [" + initialRequest.getIdentifier() + "]");
    context.createResponseFrom(initialRequest.getIssuableClone());
  }

}
