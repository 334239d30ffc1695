// Stand-in for the host's request: an identifier ("active:name+arg@value+..." carries arguments by reference),
// a verb (1 SOURCE, 2 SINK, 4 EXISTS, 8 DELETE, 16 NEW), arguments by reference and by value, a primary
// argument, headers and the representation class asked for.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.netkernel.layer0.nkf.INKFRequest;
import org.netkernel.layer0.nkf.INKFResponseReadOnly;

public class Request implements INKFRequest {
	String identifier;
	int verb = 1;
	Class representationClass;
	Object primary;
	final Map<String, String> references = new LinkedHashMap<>();
	final Map<String, Object> values = new LinkedHashMap<>();
	final Map<String, List<Object>> headers = new LinkedHashMap<>();

	Request(String identifier) {
		String[] parts = identifier.startsWith("active:") ? identifier.split("\\+") : new String[] { identifier };
		this.identifier = parts[0];
		for (int i = 1; i < parts.length; i++) {
			int at = parts[i].indexOf('@');
			references.put(parts[i].substring(0, at), parts[i].substring(at + 1));
		}
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getVerb() {
		return verb;
	}

	public Class getRepresentationClass() {
		return representationClass;
	}

	public String getArgumentValue(String name) {
		return references.get(name);
	}

	public boolean argumentExists(String name) {
		return references.containsKey(name) || values.containsKey(name);
	}

	public Object getPrimary() {
		return primary;
	}

	public INKFResponseReadOnly getPrimaryAsResponse() {
		return primary == null ? null : new Response(primary);
	}

	public Request getIssuableClone() {
		Request clone = new Request(identifier);
		clone.verb = verb;
		clone.representationClass = representationClass;
		clone.primary = primary;
		clone.references.putAll(references);
		clone.values.putAll(values);
		headers.forEach((key, list) -> clone.headers.put(key, new ArrayList<>(list)));
		return clone;
	}

	public Collection<String> getHeaderKeys() {
		return headers.keySet();
	}

	public Collection<Object> getHeaderValues(String key) {
		return headers.get(key);
	}

	public void setVerb(int verb) {
		this.verb = verb;
	}

	public void addArgument(String name, String identifier) {
		references.put(name, identifier);
	}

	public void addArgumentByValue(String name, Object value) {
		values.put(name, value);
	}

	public void addPrimaryArgument(Object value) {
		primary = value;
	}

	public void addPrimaryArgumentFromResponse(INKFResponseReadOnly response) {
		primary = response.getRepresentation();
	}

	public void setRepresentationClass(Class representationClass) {
		this.representationClass = representationClass;
	}

	public void setHeader(String name, Object value) {
		headers.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
	}
}
