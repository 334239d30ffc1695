/*
 * Acts as the collection endpoint for databases. POST creates one named by the Slug header, GET
 * relays the overall status from active:database, and other methods get 405. Creation is a
 * check-then-act sequence of status, create and set actions on active:database, each a separate
 * request whose HDS reply drives the next step. The outer catch turns any failure not handled
 * inside, including one from the first status check, into a 500 with a text body. If sinking that
 * code also fails, the exception is only printed.
 */
package tutorial.rest.part9;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSPredicateFactory;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class DatabaseFactory extends StandardAccessorImpl {
  @Override
  public void onSource(INKFRequestContext context)
  {
    try
    {
      String httpMethod = context.source("httpRequest:/method",String.class);
      if ("POST".equals(httpMethod))
      {
        String dbName = context.source("httpRequest:/header/Slug",String.class);
        INKFResponse response;
        // Without a Slug there is no name to create, so the request is refused with 409 before
        // active:database is called.
        if (dbName == null)
        {
          response = context.createResponseFrom("The required HTTP header 'Slug' is not available");
          context.sink("httpResponse:/code",409);
        }
        else
        {
          INKFRequest request = context.createRequest("active:database");
          request.addArgument("action","status");
          request.addArgument("id",dbName);
          request.setRepresentationClass(IHDSNode.class);
          IHDSNode dbStatus = (IHDSNode)context.issueRequest(request);
          String status = (String)dbStatus.getFirstValue("//status");
          // A database that already reports running is answered with 412. Any other status,
          // including a missing one, goes on to creation, since "running".equals returns false for
          // null.
          if ("running".equals(status))
          {
            response = context.createResponseFrom("Database already running");
            context.sink("httpResponse:/code",412);
          }
          else
          { //create a new database
            try
            {
              request = context.createRequest("active:database");
              request.addArgument("action","create");
              request.addArgument("id",dbName);
              request.setRepresentationClass(IHDSNode.class);
              dbStatus = (IHDSNode)context.issueRequest(request);
              // The create reply can list several databases, so the one whose id child equals
              // dbName is picked and its own status decides success. If no node matches, reading
              // its status throws and the catch below answers 500.
              IHDSNode node = dbStatus.getNodes("//database").filter(HDSPredicateFactory.namedChildStringEquals("id",dbName)).getFirstNode();
              status = (String)node.getFirstValue("//status");
              if ("running".equals(status))
              {
                // After a successful create, a set action with the same id is issued before the
                // 201 is returned, and its result is not used.
                request = context.createRequest("active:database");
                request.addArgument("action","set");
                request.addArgument("id",dbName);
                context.issueRequest(request);
                response = context.createResponseFrom("The database was created successfully");
                context.sink("httpResponse:/code",201);
                // Location is a fixed host and path plus the Slug; for example, Slug 'orders'
                // gives .../tutorial/rest/part9/database/orders.
                context.sink("httpResponse:/header/Location","http://localhost:8080/tutorial/rest/part9/database/" + dbName);
              }
              else
              {
                response = context.createResponseFrom("An error occurred while creating the database");
                context.sink("httpResponse:/code",500);
              }
            }
            catch (Exception e)
            {
              response = context.createResponseFrom("An error occurred while creating the database");
              context.sink("httpResponse:/code",500);
            }
          }
        }
        // Every POST path assigns response, so the text type and no-cache flag are applied once
        // here.
        response.setMimeType("text/plain");
        response.setNoCache();
      }
      else if ("GET".equals(httpMethod))
      {
        try
        {
          // This status request carries no id, so it asks about databases in general, and its
          // reply is relayed as it is.
          INKFRequest request = context.createRequest("active:database");
          request.addArgument("action","status");
          context.createResponseFrom(context.issueRequestForResponse(request));
          context.sink("httpResponse:/code",200);
        }
        catch (Exception e)
        {
          context.createResponseFrom("An error occurred while getting the status");
          context.sink("httpResponse:/code",500);
        }
      }
      else
      {
        INKFResponse response = context.createResponseFrom("Unsupported Method [" + httpMethod + "]");
        response.setMimeType("text/plain");
        context.sink("httpResponse:/code",405);
        context.sink("httpResponse:/header/Allow","GET, POST");
      }
    }
    catch (Exception badnews)
    {
      INKFResponse response = context.createResponseFrom("A serious internal error occurred");
      response.setMimeType("text/plain");
      response.setNoCache();
      try
      {
        context.sink("httpResponse:/code",500);
      }
      catch (Exception fatal)
      {
        System.out.println(fatal);
      }
    }
  }
}
