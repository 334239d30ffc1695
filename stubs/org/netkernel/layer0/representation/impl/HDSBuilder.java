// Stand-in for the host's builder of hierarchical data structures: the root is unnamed, pushNode adds a
// child and moves into it, addNode adds a child and stays, popNode moves back up.
package org.netkernel.layer0.representation.impl;

import org.netkernel.layer0.representation.IHDSNode;

public class HDSBuilder {
	private final HDSNode root = new HDSNode(null, null, null);
	private HDSNode cursor = root;

	public void pushNode(String name) {
		pushNode(name, null);
	}

	public void pushNode(String name, Object value) {
		cursor = cursor.add(name, value);
	}

	public void addNode(String name, Object value) {
		cursor.add(name, value);
	}

	public void popNode() {
		cursor = cursor.parent;
	}

	public IHDSNode getRoot() {
		return root;
	}
}
