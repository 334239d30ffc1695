/*
 * Reads, replaces and tests the Twitter ids stored for a customer in SQL tables. Source and exists
 * both render a Freemarker SQL template with the escaped customer id and run it through
 * active:sqlQuery, while sink writes a delete-then-insert batch through active:sqlBatch. Source
 * and exists attach the shared golden thread customer:twitter and sink cuts it, so a write for one
 * customer expires cached reads for every customer. Source and sink first check that the customer
 * exists with an exists request on active:customer.
 */
package tutorial.rest.part9.persistence;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSBuilder;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class CustomerTwitterAccessor extends StandardAccessorImpl {

  @Override
  public void onSource(INKFRequestContext context) throws Exception {
    String customerID = context.getThisRequest().getArgumentValue("id");
    context.logRaw(5, "Customer id [" + customerID + "]");
    HDSBuilder builder = new HDSBuilder();
    // The root customer node is pushed first, so an unknown customer yields a customer node with
    // no children, the shape that CustomerTweetsAccessor answers with 412.
    builder.pushNode("customer");
    if (context.exists("active:customer+id@" + customerID))
    {
      INKFRequest request = context.createRequest("active:freemarker");
      request.addArgument("operator", "res:/tutorial/rest/part9/persistence/sql/queryTwitterID.sql");
      request.addArgumentByValue("customerID", escapeSql(customerID));
      request.setRepresentationClass(String.class);
      String sql = (String)context.issueRequest(request);
      context.logRaw(5, "SQL query [" + sql + "]");
      request = context.createRequest("active:sqlQuery");
      request.addArgumentByValue("operand", sql);
      request.addArgument("configuration", "active:dbmsConfig");
      request.setRepresentationClass(IHDSNode.class);
      IHDSNode hds = (IHDSNode)context.issueRequest(request);
      builder.addNode("id", customerID);
      builder.pushNode("twitter");
      
      // An empty resultset leaves the twitter node with no id children. Otherwise each TWITTER_ID
      // value becomes one id child, so two rows give customer/id plus twitter/id and twitter/id.
      if (hds.getFirstNode("//resultset").getChildren().length != 0)
      { //there is some more data
        Object[] ids = hds.getValues("//TWITTER_ID");
        for (int i=0;i<ids.length;i++)
        {
          builder.addNode("id",ids[i]);
        }
      }
    }
    IHDSNode returnValue = builder.getRoot();
    // The thread is attached on both the found and not-found paths, so an empty answer is also
    // expired by the next sink.
    INKFRequest request = context.createRequest("active:attachGoldenThread");
    request.addArgument("id", "customer:twitter");
    context.issueRequest(request);
    context.createResponseFrom(returnValue);
  }

  @Override
  public void onSink(INKFRequestContext context) throws Exception {
    String customerID = context.getThisRequest().getArgumentValue("id");
    Object primary = context.getThisRequest().getPrimary();
    // The primary is converted to HDS whatever form the caller sent, and the ids are taken from
    // the id children of the first twitter node.
    IHDSNode update = context.transrept(primary, IHDSNode.class);
    if (context.exists("active:customer+id@" + customerID))
    {
      Object[] ids = update.getFirstNode("//twitter").getValues("id");
      HDSBuilder builder = new HDSBuilder();
      builder.pushNode("batch");
      // The batch deletes all of the customer's rows and then inserts one row per id, so the
      // stored list is replaced rather than merged. Ids ['a','b'] produce one DELETE and two
      // INSERTs, and an empty list just clears the customer's rows.
      builder.addNode("sql","DELETE FROM twitter WHERE customer_id ='" + escapeSql(customerID) +"';");
      for (int i=0; i<ids.length;i++)
      {
        builder.addNode("sql", "INSERT INTO twitter (customer_id, twitter_id) VALUES ('" + escapeSql(customerID) + "', '" + escapeSql(String.valueOf(ids[i])) + "');");
      }
      INKFRequest request = context.createRequest("active:sqlBatch");
      request.addArgumentByValue("operand",builder.getRoot());
      request.addArgument("configuration","active:dbmsConfig");
      context.issueRequest(request);
      //don't set the new representation - leave it to the golden thread
      request = context.createRequest("active:cutGoldenThread");
      request.addArgument("id", "customer:twitter");
      context.issueRequest(request);
      return;
    }
    else
    {
      // Writes for an unknown customer are rejected with an NKFException, and no rows are touched.
      throw new NKFException("Customer does not exist","Request to add information about customer [" + customerID + "] failed because the customer does not already exist");
    }
  }

  @Override
  public void onExists(INKFRequestContext context) throws Exception {
    String customerID = context.getThisRequest().getArgumentValue("id");
    context.logRaw(5, "Customer id [" + customerID + "]");
    INKFRequest request = context.createRequest("active:freemarker");
    request.addArgument("operator","res:/tutorial/rest/part9/persistence/sql/customerTwitterExists.sql");
    request.addArgumentByValue("customerID",escapeSql(customerID));
    request.setRepresentationClass(String.class);
    String sql = (String)context.issueRequest(request);
    context.logRaw(5, "SQL query [" + sql + "]");
    request = context.createRequest("active:sqlQuery");
    request.addArgumentByValue("operand",sql);
    request.addArgument("configuration","active:dbmsConfig");
    request.setRepresentationClass(IHDSNode.class);
    IHDSNode hds = (IHDSNode)context.issueRequest(request);
    // The COUNT of Twitter rows decides the answer: 0 gives false and any positive count gives
    // true.
    long rowCount = (Long)(hds.getFirstValue("/resultset/row/COUNT"));
    context.logRaw(5, "There are [" + rowCount + "] Twitter IDs for customer [" + customerID + "]");
    Boolean returnValue = 0 < rowCount;
    request = context.createRequest("active:attachGoldenThread");
    request.addArgument("id", "customer:twitter");
    context.issueRequest(request);
    context.createResponseFrom(returnValue);
    
  }

  //doubles single quotes so a value stays inside its SQL string literal
  private static String escapeSql(String value)
  {
    // Each call doubles the quotes again, so a value must pass through here exactly once before it
    // is quoted into SQL.
    return value == null ? null : value.replace("'", "''");
  }

}
