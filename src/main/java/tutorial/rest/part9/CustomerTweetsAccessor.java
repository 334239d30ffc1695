/*
 * Serves GET on a customer's tweets in two hops. It fetches the customer's record as an HDS tree
 * from active:customerTwitter, takes the Twitter id from it, and relays the result of
 * active:twitterMessages as the response. The HTTP method is read from httpRequest:/method and the
 * status is written by sinking httpResponse:/code. Each branch creates its body before sinking its
 * code. Unknown customers get 412, failures while fetching get 500, and any method other than GET
 * gets 405 with an Allow header.
 */
package tutorial.rest.part9;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class CustomerTweetsAccessor extends StandardAccessorImpl {

  @Override
  public void onSource(INKFRequestContext context) throws Exception
  {
    try
    {
      String httpMethod = context.source("httpRequest:/method",String.class);
      String customerID = context.getThisRequest().getArgumentValue("id");
      if ("GET".equals(httpMethod))
      {
        try
        {
          INKFRequest request = context.createRequest("active:customerTwitter");
          request.addArgument("id", customerID);
          request.setRepresentationClass(IHDSNode.class);
          IHDSNode customerInfo = (IHDSNode)context.issueRequest(request);
          // A customer node with no children means the lookup found nothing, so the code answers
          // 412 before trying to read a Twitter id that isn't there.
          if (customerInfo.getFirstNode("//customer").getChildren().length == 0)
          {  //root node only, no customer children
            INKFResponse response = context.createResponseFrom("Customer [" + customerID + "] does not exist");
            response.setMimeType("text/plain");
            context.sink("httpResponse:/code",412);
          }
          else
          {
            // Only the first //twitter/id value is used, and any further ids in the record are
            // ignored.
            String twitterID = (String)customerInfo.getFirstValue("//twitter/id");
            System.out.println("Twitter id [" + twitterID + "]");
            System.out.println("About to ask for Twitter Messages");
            request = context.createRequest("active:twitterMessages");
            request.addArgument("id",twitterID);
            // The message endpoint's whole response becomes this response, so its body and type
            // pass through unchanged.
            context.createResponseFrom(context.issueRequestForResponse(request));
            context.logRaw(5, "Got the Twitter messages");
            context.sink("httpResponse:/code",200);
            context.logRaw(5, "After sinking the response code");
          }
        }
        catch (Exception e)
        {
          System.out.println(e);
          INKFResponse response = context.createResponseFrom("Internal failure");
          response.setMimeType("text/plain");
          response.setNoCache();
          context.sink("httpResponse:/code",500);
        }
      }
      else
      { //method not supported
        INKFResponse response = context.createResponseFrom("Unsupported Method [" + httpMethod + "]");
        response.setMimeType("text/plain");
        context.sink("httpResponse:/code",405);
        // Allow lists only GET because that is the single method this endpoint handles.
        context.sink("httpResponse:/header/Allow","GET");
      }
    }
    catch (Exception fatal)
    {
      System.out.println(fatal);
    }
    
    
  }

}
