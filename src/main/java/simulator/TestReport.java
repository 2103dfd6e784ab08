/*
 * Collects test executions along with the sorted input and output names they use. It then splits
 * those names into single pins and busses. A name containing '§' is a bus bit, and the bus name is
 * the part before the first '§'.
 */
package simulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TestReport {

	public Set<String> input = new TreeSet<String>();
	public Set<String> output = new TreeSet<String>();
	public boolean success = false;
	public List<TestExecution> exes = new ArrayList<TestExecution>();

	public void addTestExecution(TestExecution te) {
		exes.add(te);
		// Inputs are preCond keys and outputs are postCond keys; TreeSet drops duplicates and
		// keeps the names sorted.
		for (String s : te.preCond.keySet())
			input.add(s);
		for (String s : te.postCond.keySet())
			output.add(s);
	}

	public Set<String> getInputPinsOnly() {

		Set<String> set = new TreeSet<String>();
		for (String s : input)
			if (!s.contains("§"))
				set.add(s);
		return set;
	}

	public Set<String> getOutputPinsOnly() {

		Set<String> set = new TreeSet<String>();
		for (String s : output)
			if (!s.contains("§"))
				set.add(s);
		return set;
	}

	public Map<String, Integer> getInputBussesOnly() {
		Map<String, Integer> map = new TreeMap<String, Integer>();

		// Counts bits per bus; for example, inputs "A§0", "A§1" and "B" give {A=2}, while
		// getInputPinsOnly gives {B}.
		for (String s : input)
			if (s.contains("§")) {
				if (map.containsKey(s.substring(0, s.indexOf('§'))))
					map.put(s.substring(0, s.indexOf('§')), map.get(s.substring(0, s.indexOf('§'))) + 1);
				else
					map.put(s.substring(0, s.indexOf('§')), 1);
			}

		return map;
	}

	public Map<String, Integer> getOutputBussesOnly() {
		Map<String, Integer> map = new TreeMap<String, Integer>();

		// Same bit counting as for inputs, applied to the output names.
		for (String s : output)
			if (s.contains("§")) {
				if (map.containsKey(s.substring(0, s.indexOf('§'))))
					map.put(s.substring(0, s.indexOf('§')), map.get(s.substring(0, s.indexOf('§'))) + 1);
				else
					map.put(s.substring(0, s.indexOf('§')), 1);
			}

		return map;
	}
}
