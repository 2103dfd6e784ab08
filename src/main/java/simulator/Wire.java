package simulator;

import java.io.Serializable;
import java.util.Objects;

/**
 * A connection from a start pin to an end pin; in tests "0" or "1" as start sets an input and as
 * end expects an output.
 */
public class Wire implements Serializable {

	public String start;
	public String end;

	public Wire(String start, String end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Wire))
			return false;
		Wire ow = (Wire) obj;
		return start.equals(ow.start) && end.equals(ow.end);
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	@Override
	public String toString() {
		return start + "->" + end;
	}
}
