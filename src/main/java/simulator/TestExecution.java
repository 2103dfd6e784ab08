/*
 * Records one test run: input conditions, expected outputs, actual values and a pass flag, and
 * prints them as "start->end" pairs followed by the result.
 */
package simulator;

import java.util.HashMap;
import java.util.Map;

public class TestExecution {

	public Map<String, String> preCond = new HashMap<String, String>();
	public Map<String, String> postCond = new HashMap<String, String>();
	public Map<String, String> actual = new HashMap<String, String>();
	public boolean success = false;

	/**
	 * Keyed by end, with start as the value, whereas postCond is keyed by start; TestReport reads
	 * these keys as input and output names.
	 */
	public void addPreCondition(String start, String end) {
		preCond.put(end, start);
	}

	public void addPostCondition(String start, String end) {
		postCond.put(start, end);
	}

	public void setResult(boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : preCond.entrySet())
			sb.append(e.getValue() + "->" + e.getKey() + ",");

		for (Map.Entry<String, String> e : postCond.entrySet())
			sb.append(e.getKey() + "->" + e.getValue() + ",");

		sb.append("result = " + success);
		return sb.toString();
	}

	/**
	 * Stores "1" or "0" by name; a later call with the same name replaces it.
	 */
	public void addActual(String start, boolean value) {
		String v = value ? "1" : "0";
		actual.put(start, v);
	}

}
