/*
 * Handles one database resource named by the id argument and hands all work to active:database.
 * GET relays the result of the status action unchanged with code 200. DELETE issues a set action,
 * then a delete action, and reads the returned HDS status to decide the outcome. Any other method
 * gets 405 with an Allow header listing GET and DELETE. Failures inside each branch become 500
 * replies.
 */
package tutorial.rest.part9;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSPredicateFactory;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class DatabaseAccessor extends StandardAccessorImpl {
  @Override
  public void onSource(INKFRequestContext context)
  {
    try
    {
      String httpMethod = context.source("httpRequest:/method",String.class);
      String dbID = context.getThisRequest().getArgumentValue("id");
      if ("GET".equals(httpMethod))
      {
        try
        {
          INKFRequest request = context.createRequest("active:database");
          request.addArgument("id",dbID);
          request.addArgument("action","status");
          context.createResponseFrom(context.issueRequestForResponse(request));
          context.sink("httpResponse:/code",200);
        }
        catch (Exception e)
        {
          INKFResponse response = context.createResponseFrom("Internal failure");
          response.setMimeType("text/plain");
          response.setNoCache();
          context.sink("httpResponse:/code",500);
        }
      }
      else if ("DELETE".equals(httpMethod))
      {
        //delete the database
        INKFResponse response;
        try
        {
          // This first request carries only the set action and no id, and its result is discarded;
          // the delete request with the id follows it.
          INKFRequest request = context.createRequest("active:database");
          request.addArgument("action","set");
          context.issueRequest(request);
          request = context.createRequest("active:database");
          request.addArgument("id",dbID);
          request.addArgument("action","delete");
          request.setRepresentationClass(IHDSNode.class);
          IHDSNode dbStatus = (IHDSNode)context.issueRequest(request);
          // The delete reply is searched for a database node whose id child equals dbID. No match
          // means the removal took effect (200), and a match means the database is still listed
          // (412); deleting 'orders' while 'orders' remains under //database gives 412.
          IHDSNode node = dbStatus.getNodes("//database").filter(HDSPredicateFactory.namedChildStringEquals("id",dbID)).getFirstNode();
          if (node == null)
          { //not in system
            response = context.createResponseFrom("Database [" + dbID + "] is not in system");
            context.sink("httpResponse:/code",200);
          }
          else
          { //precondition failed
            response = context.createResponseFrom("Database [" + dbID + "] remains in system");
            context.sink("httpResponse:/code",412);
          }
        }
        catch (Exception badnews)
        { //internal server error
          response = context.createResponseFrom("An error occurred while removing the database");
          context.sink("httpResponse:/code",500);
        }
        // The success, still-listed and error paths all assign response, so the text type and
        // no-cache flag are set once here, after the try.
        response.setMimeType("text/plain");
        response.setNoCache();
      }
      else
      {
        INKFResponse response = context.createResponseFrom("Unsupported Method [" + httpMethod + "]");
        response.setMimeType("text/plain");
        context.sink("httpResponse:/code",405);
        context.sink("httpResponse:/header/Allow","GET, DELETE");
      }
    }
    catch (Exception fatal)
    {
      System.out.println(fatal);
    }
  }
}
