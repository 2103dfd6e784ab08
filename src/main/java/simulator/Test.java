/*
 * Test is a set of wires that compares as a set: two tests are equal when they have the same size
 * and every wire of one is in the other. The hash uses only the size, which stays consistent with
 * equals.
 */
package simulator;

import java.io.Serializable;
import java.util.Set;

public class Test implements Serializable {

	public Set<Wire> wires;

	public Test(Set<Wire> wires) {
		this.wires = wires;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null || !(obj instanceof Test))
			return false;

		Test ot = (Test) obj;

		if (ot.wires.size() != this.wires.size())
			return false;

		for (Wire w : this.wires)
			if (!ot.wires.contains(w))
				return false;

		return true;
	}

	@Override
	public int hashCode() {
		return wires.size();
	}

}
