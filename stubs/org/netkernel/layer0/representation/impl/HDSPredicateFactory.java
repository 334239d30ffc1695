// Stand-in for the host's node predicates: only the one that the tutorial's accessors call.
package org.netkernel.layer0.representation.impl;

import java.util.function.Predicate;
import org.netkernel.layer0.representation.IHDSNode;

public class HDSPredicateFactory {
	public static Predicate<IHDSNode> namedChildStringEquals(String name, String value) {
		return node -> value.equals(String.valueOf(node.getFirstValue(name)));
	}
}
