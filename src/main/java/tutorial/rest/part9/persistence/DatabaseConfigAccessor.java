package tutorial.rest.part9.persistence;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;
import org.netkernel.layer0.representation.impl.HDSBuilder;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class DatabaseConfigAccessor extends StandardAccessorImpl
{
	
	public static final String DB_NAME_PREFIX = "restdb2"; //The prefix given to database names by default
	public static final String DB_DIRECTORY = "resttutorial"; //The name of the directory inside the DBMS directory for tutorial databases
	
	public void onSource(INKFRequestContext context) throws Exception
	{
		String dbID;
		
		//We either use the database ID specified in the URL or the one specified by the selected database resource
		if (context.getThisRequest().argumentExists("id"))
		{
			dbID = context.getThisRequest().getArgumentValue("id");
		}
		else
		{
			 dbID = context.source("pds:/tutorial/rest/selectedDB", String.class);
		}
		
		//We have a bad request
		if (!context.exists("pds:/tutorial/rest/dbconfig/" + dbID))
		{
			throw new NKFException("Requested Datbase ID does not exist", "The database with the identifier [" + dbID + "] has not been configured."); 
		}
		
		//Build the configuration Representation
		String pathToInstallation = context.source("res:/etc/DBMSDirectory", String.class);
		String dbName = context.source("pds:/tutorial/rest/dbconfig/" + dbID, String.class);
		HDSBuilder builder = new HDSBuilder();
		builder.pushNode("config");
		builder.pushNode("rdbms");
		builder.addNode("jdbcDriver", "org.h2.Driver");
		builder.addNode("jdbcConnection", "jdbc:h2:" + pathToInstallation + dbName + ";CACHE_SIZE=256");
		builder.addNode("user", "sa");
		builder.addNode("password", "");
		
		context.createResponseFrom(builder.getRoot());

	}
	

}
