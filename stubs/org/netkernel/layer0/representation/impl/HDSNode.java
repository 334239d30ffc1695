// Stand-in for the host's node implementation, with the XML form that the host's transreptors read and write.
package org.netkernel.layer0.representation.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.IHDSNodeList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Holds a tree of named nodes with optional values. select walks a slash path step by step: a
 * double slash becomes a step matching each node and all its descendants, and any other step keeps
 * only children of that name. parse and toXML map the tree to and from XML, where only an element
 * without child elements carries its text as a value.
 */
public class HDSNode implements IHDSNode {
	final String name;
	final Object value;
	final HDSNode parent;
	private final List<HDSNode> children = new ArrayList<>();

	HDSNode(String name, Object value, HDSNode parent) {
		this.name = name;
		this.value = value;
		this.parent = parent;
	}

	HDSNode add(String name, Object value) {
		HDSNode child = new HDSNode(name, value, this);
		children.add(child);
		return child;
	}

	public Object getValue() {
		return value;
	}

	public IHDSNode[] getChildren() {
		return children.toArray(new IHDSNode[0]);
	}

	public IHDSNodeList getNodes(String path) {
		return new IHDSNodeList(select(path).map(n -> (IHDSNode) n).toList());
	}

	private Stream<HDSNode> select(String path) {
		Stream<HDSNode> nodes = Stream.of(this);
		for (String step : path.replace("//", "/**/").split("/")) {
			if (step.equals("**"))
				nodes = nodes.flatMap(HDSNode::selfAndBelow);
			else if (!step.isEmpty())
				nodes = nodes.flatMap(n -> n.children.stream().filter(c -> step.equals(c.name)));
		}
		return nodes;
	}

	private Stream<HDSNode> selfAndBelow() {
		return Stream.concat(Stream.of(this), children.stream().flatMap(HDSNode::selfAndBelow));
	}

	public IHDSNode getFirstNode(String path) {
		return getNodes(path).getFirstNode();
	}

	public Object getFirstValue(String path) {
		IHDSNode node = getFirstNode(path);
		return node == null ? null : node.getValue();
	}

	public Object[] getValues(String path) {
		return select(path).map(n -> n.value).toArray();
	}

	/** The XML of the nodes below this one; an element's text is its node's value. */
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		for (HDSNode child : children)
			child.write(xml);
		return xml.toString();
	}

	private void write(StringBuilder xml) {
		xml.append('<').append(name).append('>');
		if (value != null)
			xml.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		for (HDSNode child : children)
			child.write(xml);
		xml.append("</").append(name).append('>');
	}

	/** Reads an XML document into an unnamed root whose child is the document's element. */
	public static HDSNode parse(String xml) throws Exception {
		HDSNode root = new HDSNode(null, null, null);
		root.read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
		return root;
	}

	private void read(Element element) {
		boolean leaf = true;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			leaf &= n.getNodeType() != Node.ELEMENT_NODE;
		HDSNode node = add(element.getTagName(), leaf && element.hasChildNodes() ? element.getTextContent() : null);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element child)
				node.read(child);
	}
}
