// Stand-in for the host's services that the tutorial requests, each handing on to a served package:
// res: (the module's files), file:, pds:, http: and active:httpGet (the JDK's HTTP client), active:sqlQuery
// and active:sqlBatch (JDBC), active:xslt (the JDK's XSLT), active:freemarker (FreeMarker), and the golden
// thread requests, which have no response cache to act on here.
package host;

import freemarker.template.Configuration;
import freemarker.template.Template;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSBuilder;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

class Services {
	/** The services by the scheme of their identifiers, or by their whole name for active: ones. */
	static Map<String, StandardAccessorImpl> all() {
		Map<String, StandardAccessorImpl> services = new HashMap<>();
		services.put("res:", new Resources());
		services.put("file:", new Files());
		services.put("pds:", new Pds());
		services.put("http:", new Http());
		services.put("active:httpGet", services.get("http:"));
		services.put("httpRequest:", new HttpFrontEnd.Requests());
		services.put("httpResponse:", services.get("httpRequest:"));
		services.put("active:sqlQuery", new Sql());
		services.put("active:sqlBatch", services.get("active:sqlQuery"));
		services.put("active:xslt", new Xslt());
		services.put("active:freemarker", new Freemarker());
		services.put("active:attachGoldenThread", new GoldenThread());
		services.put("active:cutGoldenThread", services.get("active:attachGoldenThread"));
		return services;
	}

	/** res:/PATH: the module's file PATH on the class path, with a mime type by its extension. */
	static class Resources extends StandardAccessorImpl {
		public void onSource(INKFRequestContext context) throws Exception {
			String path = context.getThisRequest().getIdentifier().substring(4);
			InputStream in = Services.class.getResourceAsStream(path);
			if (in == null)
				throw new NKFException(Kernel.UNRESOLVED, "res:" + path);
			try (in) {
				context.createResponseFrom(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.setMimeType(path.endsWith(".html") ? "text/html" : path.matches(".*\\.(xml|xsl)") ? "text/xml" : "text/plain");
			}
		}
	}

	/** file: URIs: NEW makes the directory and its parents, DELETE removes a file or an empty directory. */
	static class Files extends StandardAccessorImpl {
		public void onNew(INKFRequestContext context) {
			File directory = new File(URI.create(context.getThisRequest().getIdentifier()));
			if (!directory.mkdirs() && !directory.isDirectory())
				throw new NKFException("Directory Not Created", directory.toString());
		}

		public void onDelete(INKFRequestContext context) {
			context.createResponseFrom(new File(URI.create(context.getThisRequest().getIdentifier())).delete());
		}
	}

	/** pds: the persistent data store, a properties file (setting pds.file); an identifier ending in / is the set below it. */
	static class Pds extends StandardAccessorImpl {
		private final File file = new File(System.getProperty("pds.file", System.getProperty("java.io.tmpdir") + "/resttutorial-pds.properties"));

		private Properties load() throws IOException {
			Properties store = new Properties();
			if (file.exists())
				try (FileReader in = new FileReader(file, StandardCharsets.UTF_8)) {
					store.load(in);
				}
			return store;
		}

		private void save(Properties store) throws IOException {
			try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8)) {
				store.store(out, null);
			}
		}

		private static List<String> below(Properties store, String set) {
			return store.stringPropertyNames().stream().filter(key -> key.startsWith(set)).sorted().toList();
		}

		public void onSource(INKFRequestContext context) throws Exception {
			String id = context.getThisRequest().getIdentifier();
			Properties store = load();
			if (id.endsWith("/")) {
				HDSBuilder set = new HDSBuilder();
				set.pushNode("set");
				for (String key : below(store, id))
					set.addNode("identifier", key);
				context.createResponseFrom(set.getRoot());
			} else if (store.containsKey(id))
				context.createResponseFrom(store.getProperty(id));
			else
				throw new NKFException("Resource Not Found", id);
		}

		public void onSink(INKFRequestContext context) throws Exception {
			Properties store = load();
			store.setProperty(context.getThisRequest().getIdentifier(), String.valueOf(context.getThisRequest().getPrimary()));
			save(store);
		}

		public void onExists(INKFRequestContext context) throws Exception {
			String id = context.getThisRequest().getIdentifier();
			Properties store = load();
			context.createResponseFrom(id.endsWith("/") ? !below(store, id).isEmpty() : store.containsKey(id));
		}

		public void onDelete(INKFRequestContext context) throws Exception {
			Properties store = load();
			context.createResponseFrom(store.remove(context.getThisRequest().getIdentifier()) != null);
			save(store);
		}
	}

	/** http: URIs, whose SOURCE fails unless the status is 200, and active:httpGet (url), which answers the status as a header. */
	static class Http extends StandardAccessorImpl {
		private final HttpClient client = HttpClient.newBuilder().proxy(ProxySelector.getDefault()).build();

		public void onSource(INKFRequestContext context) throws Exception {
			String id = context.getThisRequest().getIdentifier();
			boolean httpGet = id.equals("active:httpGet");
			String url = httpGet ? context.getThisRequest().getArgumentValue("url") : id;
			HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
			if (httpGet)
				((Response) context.createResponseFrom(response.body())).headers.put("HTTP_ACCESSOR_STATUS_CODE_METADATA", response.statusCode());
			else if (response.statusCode() == 200)
				context.createResponseFrom(response.body());
			else
				throw new NKFException("HTTP Failure", response.statusCode() + " from " + url);
		}
	}

	/**
	 * active:sqlQuery and active:sqlBatch: the operand's query or batch of statements on the configuration's JDBC
	 * connection, which stays open, as in a pool, until a statement such as SHUTDOWN closes it.
	 */
	static class Sql extends StandardAccessorImpl {
		private final Map<String, Connection> connections = new HashMap<>();

		private Connection connection(IHDSNode config) throws Exception {
			String url = (String) config.getFirstValue("//jdbcConnection");
			Connection connection = connections.get(url);
			if (connection == null || connection.isClosed()) {
				Class.forName((String) config.getFirstValue("//jdbcDriver"));
				connection = DriverManager.getConnection(url, Objects.toString(config.getFirstValue("//user"), ""), Objects.toString(config.getFirstValue("//password"), ""));
				connections.put(url, connection);
			}
			return connection;
		}

		public void onSource(INKFRequestContext context) throws Exception {
			try (Statement statement = connection(context.source("arg:configuration", IHDSNode.class)).createStatement()) {
				if (context.getThisRequest().getIdentifier().equals("active:sqlBatch")) {
					for (Object sql : context.source("arg:operand", IHDSNode.class).getValues("//sql"))
						statement.execute((String) sql);
					return;
				}
				ResultSet rows = statement.executeQuery(context.source("arg:operand", String.class));
				HDSBuilder resultset = new HDSBuilder();
				resultset.pushNode("resultset");
				while (rows.next()) {
					resultset.pushNode("row");
					for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++)
						resultset.addNode(rows.getMetaData().getColumnLabel(i), rows.getObject(i));
					resultset.popNode();
				}
				context.createResponseFrom(resultset.getRoot());
			}
		}
	}

	/** active:xslt: the operator stylesheet applied to the operand, as text. */
	static class Xslt extends StandardAccessorImpl {
		public void onSource(INKFRequestContext context) throws Exception {
			StringWriter result = new StringWriter();
			TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(context.source("arg:operator", String.class))))
					.transform(new StreamSource(new StringReader(context.source("arg:operand", String.class))), new StreamResult(result));
			context.createResponseFrom(result.toString());
		}
	}

	/** active:freemarker: the operator template, every other argument a value of its data model. */
	static class Freemarker extends StandardAccessorImpl {
		public void onSource(INKFRequestContext context) throws Exception {
			Request request = (Request) context.getThisRequest();
			Set<String> names = new HashSet<>(request.values.keySet());
			names.addAll(request.references.keySet());
			names.remove("operator");
			Map<String, Object> model = new HashMap<>();
			for (String name : names)
				model.put(name, context.source("arg:" + name));
			StringWriter text = new StringWriter();
			new Template("operator", new StringReader(context.source("arg:operator", String.class)),
					new Configuration(Configuration.VERSION_2_3_34)).process(model, text);
			context.createResponseFrom(text.toString());
		}
	}

	/** active:attachGoldenThread and active:cutGoldenThread: no response cache here, so nothing to attach or cut. */
	static class GoldenThread extends StandardAccessorImpl {
		public void onSource(INKFRequestContext context) {
		}
	}
}
