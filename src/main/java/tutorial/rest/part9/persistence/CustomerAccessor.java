/*
 * Answers existence queries for a customer. It renders the customerExists.sql template with the
 * escaped id through active:freemarker, then runs the resulting SQL with active:sqlQuery under the
 * active:dbmsConfig configuration. It reports true when the COUNT in the first row is above zero.
 * Before responding it attaches the golden thread customer:<id>, so a cached answer expires when
 * that thread is cut.
 */
package tutorial.rest.part9.persistence;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class CustomerAccessor extends StandardAccessorImpl {

  @Override
  public void onExists(INKFRequestContext context) throws Exception {
    String customerID = context.getThisRequest().getArgumentValue("id");
    context.logRaw(5, "Customer id [" + customerID + "]");
    INKFRequest request = context.createRequest("active:freemarker");
    request.addArgument("operator","res:/tutorial/rest/part9/persistence/sql/customerExists.sql");
    request.addArgumentByValue("customerID",escapeSql(customerID));
    request.setRepresentationClass(String.class);
    String sql = (String)context.issueRequest(request);
    context.logRaw(5, "SQL query [" + sql + "]");
    request = context.createRequest("active:sqlQuery");
    request.addArgumentByValue("operand",sql);
    request.addArgument("configuration","active:dbmsConfig");
    request.setRepresentationClass(IHDSNode.class);
    IHDSNode hds = (IHDSNode)context.issueRequest(request);
    // COUNT is read as a Long from the first result row; a count of 0 gives false and a count of 3
    // gives true.
    long rowCount = (Long)(hds.getFirstValue("/resultset/row/COUNT"));
    context.logRaw(5, "There are [" + rowCount + "] cusomters for customer [" + customerID + "]");
    Boolean returnValue = 0 < rowCount;
    request = context.createRequest("active:attachGoldenThread");
    request.addArgument("id", "customer:" + customerID);
    context.issueRequest(request);
    context.createResponseFrom(returnValue);
    
  }

  //doubles single quotes so a value stays inside its SQL string literal
  private static String escapeSql(String value)
  {
    // Null passes through, and O'Brien becomes O''Brien.
    return value == null ? null : value.replace("'", "''");
  }
  
  

}
