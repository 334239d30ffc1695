package tutorial.rest.part9.persistence;

import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.nkf.NKFException;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSBuilder;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

/**
 * Database configuration and management accessors
 *
 */
public class DatabaseAccessor extends StandardAccessorImpl
{
	
	public static final String DB_NAME_PREFIX = "restdb2"; //The prefix given to database names by default
	public static final String DB_DIRECTORY = "resttutorial"; //The name of the directory inside the DBMS directory for tutorial databases
	
	public void onSource(INKFRequestContext context) throws Exception
	{
		HDSBuilder builder = new HDSBuilder();
		
		String action      = context.getThisRequest().getArgumentValue("action");
		String dbID     = context.getThisRequest().getArgumentValue("id");
	
		//The default response is not implemented
		INKFResponse response = context.createResponseFrom("not implemented");
		response.setMimeType("text/plain");
		response.setNoCache();
		
		//If we did not receive a valid action, then bail
		if ((!"create".equals(action) && !"delete".equals(action) && !"status".equals(action) && !"set".equals(action)))
		{
			throw new NKFException("Unsupported Command");
		}
		
		/**
		 * Query the status of the databases
		 */
		if ("status".equals(action))
		{
			builder.pushNode("databases");
			
			if (context.exists("pds:/tutorial/rest/selectedDB"))
			{
				builder.pushNode("selected", context.source("pds:/tutorial/rest/selectedDB", String.class));
			}
			else
			{	
				builder.pushNode("selected");
			}
			builder.popNode();
			
			if (dbID == null)
			{
				//If an identifier has not been specified we get all registered database names and status
				if (context.exists("pds:/tutorial/rest/dbconfig/"))
				{
					IHDSNode pdsInfo = context.source("pds:/tutorial/rest/dbconfig/", IHDSNode.class);
					IHDSNode[] dbs   = pdsInfo.getFirstNode("set").getChildren();
					
					for (int i = 0; i < dbs.length; i++)
					{
						String dbName = context.source((String)dbs[i].getValue(), String.class);
						builder.pushNode("database");
						String dbPDSID = (String)dbs[i].getValue();
						dbID = dbPDSID.substring(1 + dbPDSID.lastIndexOf("/"));
						builder.addNode("id", dbID);
						builder.addNode("name", dbName);
						builder.addNode("status", getDatabaseStatus(context,  dbID));
						builder.popNode();
					}
				}
			}
			else
			{	
				//Query the status of a single database
				if (context.exists("pds:/tutorial/rest/dbconfig/" + dbID))
				{
					String dbName = context.source("pds:/tutorial/rest/dbconfig/" + dbID, String.class);
					builder.pushNode("database");
					builder.addNode("id", dbID);
					builder.addNode("name", dbName);
					builder.addNode("status", getDatabaseStatus(context, dbID));
				}
			}
			
			response = context.createResponseFrom(builder.getRoot());
			response.setNoCache();	
		}
		
		if ("delete".equals(action))
		{
			if (!context.getThisRequest().argumentExists("id"))
			{
				throw new NKFException("Missing argument id");
			}
			
			IHDSNode status      = context.source("active:database+action@status", IHDSNode.class);
			String selectedDB = (String)status.getFirstValue("//selected");
			
			if (selectedDB != null && selectedDB.trim().equals(dbID))
			{
				context.logRaw(2, "Request made to remove selected database [" + dbID + "] is ignored.");
			}
			else
			{
				context.logRaw(2, "Request made to remove the database [" + dbID + "]");

				//Delete the database
				deleteDatabase(context, dbID);
				
				//Remove the database configuration
				context.delete("pds:/tutorial/rest/dbconfig/" + dbID);	
			}
			
			INKFRequest request = context.createRequest("active:database");
			request.addArgument("action", "status");
			context.createResponseFrom(context.issueRequest(request));
		}
		
		if ("create".equals(action))
		{
			if (!context.getThisRequest().argumentExists("id"))
			{
				throw new NKFException("Missing argument id");
			}
			
			if (!isValidDatabaseID(dbID))
			{
				throw new NKFException("Invalid argument id");
			}
			
			context.sink("pds:/tutorial/rest/dbconfig/" + dbID, DB_NAME_PREFIX + dbID);
			
			createDatabase(context, dbID);
			
			//Query the status of the databases
			INKFRequest request = context.createRequest("active:database");
			request.addArgument("action", "status");
			context.createResponseFrom(context.issueRequest(request));			
		}
		
		//sets a database as the selected one
		if ("set".equals(action))
		{
			if (dbID == null)
			{
				//If we have no ID, then just delete the persistence
				context.delete("pds:/tutorial/rest/selectedDB");
			}
			else
			{
				IHDSNode status = context.source("active:database+action@status+id@" + dbID, IHDSNode.class);
				
				if ("running".equals(status.getFirstValue("//status")))
				{
					context.sink("pds:/tutorial/rest/selectedDB", dbID);
				}
			}
			
			context.createResponseFrom(context.source("active:database+action@status"));
		}
	}
	

	
	/**
	 * Returns true if the identifier can form a database file name inside the DBMS directory.
	 */
	private static boolean isValidDatabaseID(String dbID)
	{
		return dbID != null
			&& dbID.indexOf('/') < 0
			&& dbID.indexOf('\\') < 0
			&& dbID.indexOf(';') < 0
			&& !dbID.contains("..");
	}
	
	/**
	 * Returns a human readable string with the status of the database.
	 */
	private String getDatabaseStatus(INKFRequestContext context, String dbID)
	{
		String returnValue;
		
		/**
		 * Determine if a database is running by attempting to connect to it.
		 */
		try
		{
			INKFRequest request = context.createRequest("active:dbmsConfig");
			request.addArgument("id", dbID);
			request.setRepresentationClass(IHDSNode.class);
			IHDSNode config = (IHDSNode)context.issueRequest(request);
			
			//Now we try to access the database using the provided configuration
			request = context.createRequest("active:sqlQuery");
			request.addArgumentByValue("configuration", config);
			request.addArgument("operand", "res:/tutorial/rest/part9/persistence/sql/statusQuery.sql");
			context.issueRequest(request);
			
			//Everything worked as expected...
			returnValue = "running";
		}
		catch (Exception e)
		{
			returnValue = "stopped";
		}
		
		return returnValue;
	}
	
	/**
	 * Delete the individual relevant database files for specified database id.
	 * @throws Exception on failure.
	 */
	private void deleteDatabase(INKFRequestContext context, String dbID) throws Exception
	{
		String status = getDatabaseStatus(context, dbID);
		
		/**
		 * If the server is running, then shut it down
		 */
		try
		{
			String dbName = context.source("pds:/tutorial/rest/dbconfig/" + dbID, String.class);
		
		
			try
			{
				//Shutdown the database
				if (status.equals("running"))
				{
					context.logRaw(3, "Tutorial database is running and we need to shut it down");
					INKFRequest request = context.createRequest("active:dbmsConfig");
					request.addArgument("id", dbID);
					request.setRepresentationClass(IHDSNode.class);
					IHDSNode dbConfig = (IHDSNode)context.issueRequest(request);
						
					request = context.createRequest("active:sqlBatch");
					request.addArgumentByValue("configuration", dbConfig);
					request.addArgument("operand", "res:/tutorial/rest/part9/persistence/sql/shutdown.xml");
					context.issueRequest(request);
					context.logRaw(3, "Database [" + dbID + "] shutdown successfully");
				}
				
				//Remove the database files
				String pathToInstallation = context.source("res:/etc/DBMSDirectory", String.class);
				context.delete(pathToInstallation + dbName + ".data.db");
				context.delete(pathToInstallation + dbName + ".index.db");
				context.delete(pathToInstallation + dbName + ".trace.db");
				for (int i = 0; i < 100; i++) context.delete(pathToInstallation + dbName + "." + i + ".log.db");
				
				context.logRaw(3, "The database files were remove successfully");				
			}
			catch (Exception e)
			{
				context.logRaw(1, "An error occurred while removing the tutorial database");
				throw new NKFException("Database Management Failure", "A failure occured while revmoingdown database [" + dbID + "]", e);
			}		
		}
		catch (Exception e)
		{
			//A failure of a registered database is passed on, so that its configuration stays
			if (context.exists("pds:/tutorial/rest/dbconfig/" + dbID)) throw e;
			//Requested database does not exist
			context.logRaw(3, "Database [" + dbID + "] does not exist and cannot be deleted.");
		}		
	}
	
	/**
	 * Creates the individual tutorial database.
	 * @throws Exception on failure.
	 */
	private void createDatabase(INKFRequestContext context, String dbID) throws Exception
	{
		String status = getDatabaseStatus(context, dbID);
		
		if (status.equals("running"))
		{
			context.logRaw(3, "Database [" + dbID + "] is already operational.");
			throw new NKFException("Database Already Exists", "A request was made to create database [" + dbID + "], however, it already exists");
		}
		
		try
		{
			String pathToInstallation = context.source("res:/etc/DBMSDirectory", String.class);

			//Create the database directory if it does not already exist
			INKFRequest request;
			
			try
			{
				request = context.createRequest(pathToInstallation);
				request.setVerb(16);
				context.issueRequest(request);
				context.logRaw(3, "Database directory created");
			}
			catch (Exception e)
			{
				//We need to ignore this error and simply assume that the directory already exists
			}
			
			request = context.createRequest("active:dbmsConfig");
			request.addArgument("id", dbID);
			request.setRepresentationClass(IHDSNode.class);
			IHDSNode dbConfig = (IHDSNode)context.issueRequest(request);
			
			//Initialize the database
			request = context.createRequest("active:sqlBatch");
			request.addArgumentByValue("configuration", dbConfig);
			request.addArgument("operand", "res:/tutorial/rest/part9/persistence/sql/initializeDatabase.xml");
			context.issueRequest(request);
			context.logRaw(3, "Database [" + dbID + "] created and initialized");
		}
		catch (Exception e)
		{
			context.logRaw(1, "Tutorial database creation failed");
			throw new NKFException("Database Creation Failure", "A failure occurred while creating database [" + dbID + "]", e);
		}	
	}

}
