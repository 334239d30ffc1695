/*
 * Relays a Twitter user's messages over HTTP. For GET it forwards the id argument to
 * active:twitterMessages and returns that endpoint's response with code 200. A failure there
 * becomes a 500 text reply. Any other method gets 405 with Allow: GET, and exceptions raised while
 * writing these replies are caught by the outer block and only printed.
 */
package tutorial.rest.part9;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class TwitterTweetsAccessor extends StandardAccessorImpl {

  @Override
  public void onSource(INKFRequestContext context) throws Exception
  {
    try
    {
      String httpMethod = context.source("httpRequest:/method",String.class);
      String twitterID = context.getThisRequest().getArgumentValue("id");
      if ("GET".equals(httpMethod))
      {
        try
        {
          INKFRequest request = context.createRequest("active:twitterMessages");
          request.addArgument("id",twitterID);
          request.setRepresentationClass(IHDSNode.class);
          // HDS is asked for as the representation, but the whole response is then passed on, so
          // the reply carries whatever that request returns.
          context.createResponseFrom(context.issueRequestForResponse(request));
          context.sink("httpResponse:/code",200);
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
        context.sink("httpResponse:/header/Allow","GET");
      }
    }
    catch (Exception fatal)
    {
      System.out.println(fatal);
    }
    
  }

}
