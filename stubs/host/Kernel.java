// Stand-in for the host's kernel: loads the module definition (module.xml on the class path), resolves each
// request by its identifier to an endpoint and calls the method of its verb.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSNode;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Kernel {
	static final String UNRESOLVED = "Request Resolution Failure";

	/** An endpoint of the module: its grammar, the arguments that the grammar names, its accessor and the one wrapping it. */
	record Mapping(Pattern grammar, List<String> arguments, StandardAccessorImpl endpoint, StandardAccessorImpl wrapper) {}

	private final List<Mapping> mappings = new ArrayList<>();
	private final Map<String, StandardAccessorImpl> services = Services.all();

	public Kernel() throws Exception {
		NodeList endpoints = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Kernel.class.getResourceAsStream("/module.xml")).getElementsByTagName("endpoint");
		for (int i = 0; i < endpoints.getLength(); i++) {
			Element endpoint = (Element) endpoints.item(i);
			String grammar = endpoint.getAttribute("grammar");
			List<String> arguments = new ArrayList<>();
			StringBuilder regex = new StringBuilder();
			int last = 0;
			for (Matcher argument = Pattern.compile("\\{(\\w+)\\}").matcher(grammar); argument.find(); last = argument.end()) {
				regex.append(Pattern.quote(grammar.substring(last, argument.start()))).append("(?<").append(argument.group(1)).append(">[^/]+)");
				arguments.add(argument.group(1));
			}
			regex.append(Pattern.quote(grammar.substring(last)));
			mappings.add(new Mapping(Pattern.compile(regex.toString()), arguments,
					accessor(endpoint.getAttribute("class")), accessor(endpoint.getAttribute("wrapper"))));
		}
	}

	private static StandardAccessorImpl accessor(String className) throws Exception {
		return className.isEmpty() ? null : (StandardAccessorImpl) Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** A context to issue requests from, on behalf of no HTTP request. */
	public INKFRequestContext context() {
		return new Context(this, null, null);
	}

	Response issue(Request request, Context caller) {
		if (request.identifier.startsWith("arg:")) {
			String name = request.identifier.substring(4);
			if (caller.request.values.containsKey(name))
				return new Response(transrept(caller.request.values.get(name), request.representationClass));
			Request reference = new Request(caller.request.references.get(name));
			reference.verb = request.verb;
			reference.representationClass = request.representationClass;
			return issue(reference, caller);
		}
		Context context = new Context(this, request, caller.http);
		StandardAccessorImpl endpoint = resolve(context, caller);
		if (endpoint == null)
			throw new NKFException(UNRESOLVED, request.identifier);
		try {
			switch (request.verb) {
				case 1 -> endpoint.onSource(context);
				case 2 -> endpoint.onSink(context);
				case 4 -> endpoint.onExists(context);
				case 8 -> endpoint.onDelete(context);
				case 16 -> endpoint.onNew(context);
				default -> throw new NKFException("Unsupported Verb", String.valueOf(request.verb));
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new NKFException("Request Failure", e.toString(), e);
		}
		Response response = context.response == null ? new Response(null) : context.response;
		response.representation = transrept(response.representation, request.representationClass);
		return response;
	}

	/**
	 * The endpoint for the context's request, with the arguments that its grammar names. A wrapper stands in
	 * front of the SOURCE requests for what it wraps, except those that it issues itself. The module's other
	 * identifiers go to the host's services.
	 */
	private StandardAccessorImpl resolve(Context context, Context caller) {
		Request request = context.request;
		for (Mapping mapping : mappings) {
			Matcher match = mapping.grammar.matcher(request.identifier);
			if (!match.matches())
				continue;
			if (mapping.wrapper != null && request.verb == 1 && caller.wrapped != mapping) {
				context.request = new Request(request.identifier);
				context.request.values.put("request", request);
				context.wrapped = mapping;
				return mapping.wrapper;
			}
			if (mapping.endpoint == null)
				break;
			context.request = request.getIssuableClone();
			for (String argument : mapping.arguments)
				context.request.references.put(argument, match.group(argument));
			return mapping.endpoint;
		}
		String id = request.identifier;
		return services.get(id.startsWith("active:") ? id : id.substring(0, id.indexOf(':') + 1));
	}

	/** The host's transreptors: text or bytes to and from IHDSNode, anything to text. */
	static Object transrept(Object value, Class representationClass) {
		if (value == null || representationClass == null || representationClass.isInstance(value))
			return value;
		if (value instanceof byte[] bytes)
			value = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
		if (representationClass == String.class)
			return value instanceof HDSNode node ? node.toXML() : value.toString();
		if (representationClass == IHDSNode.class) {
			try {
				return HDSNode.parse(value.toString());
			} catch (Exception e) {
				throw new NKFException("Transreption Failure", e.toString(), e);
			}
		}
		throw new NKFException("Transreption Failure", value.getClass().getName() + " to " + representationClass.getName());
	}

	public static void main(String[] args) throws Exception {
		new HttpFrontEnd(new Kernel()).start(Integer.getInteger("port", 8080));
	}
}
