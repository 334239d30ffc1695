// Stand-in for the host's hierarchical data structure node: only the members that the tutorial's accessors call.
// Paths: "/a/b" from this node, "//a" anywhere below it (or itself), "a" a child.
package org.netkernel.layer0.representation;

public interface IHDSNode {
	Object getValue();
	IHDSNode[] getChildren();
	IHDSNode getFirstNode(String path);
	Object getFirstValue(String path);
	Object[] getValues(String path);
	IHDSNodeList getNodes(String path);
}
