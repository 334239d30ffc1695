// Stand-in for the host's list of hierarchical data structure nodes: only the members that the tutorial's accessors call.
package org.netkernel.layer0.representation;

import java.util.List;
import java.util.function.Predicate;

public class IHDSNodeList {
	private final List<IHDSNode> nodes;

	public IHDSNodeList(List<IHDSNode> nodes) {
		this.nodes = nodes;
	}

	public IHDSNodeList filter(Predicate<IHDSNode> predicate) {
		return new IHDSNodeList(nodes.stream().filter(predicate).toList());
	}

	public IHDSNode getFirstNode() {
		return nodes.isEmpty() ? null : nodes.get(0);
	}
}
