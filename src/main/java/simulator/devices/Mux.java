/*
 * Multiplexer with 2, 4 or 8 inputs, each a single pin or a bus of busSize pins, that copies the
 * input chosen by the select pins to its output on each step. step() snapshots all inputs into a
 * [way][bit] array, turns the select pins into a row index and writes that row to the outputs.
 */
package simulator.devices;

import simulator.Pin;

public class Mux extends Device {

	int busSize = 1;
	int ways = 2;

	public Mux(String name, int ways, int busSize) {
		this.busSize = busSize;
		this.name = name;
		this.ways = ways;

		if(busSize == 1) {
			outputs.put("out", new Pin("out"));
			for(int j = 1; j <= ways; ++j)
				inputs.put("in"+j, new Pin("in"+j));
		} else {
			for(int i = 1; i <= busSize; ++i) {
				outputs.put("out§"+i, new Pin("out§"+i));
				for(int j = 1; j <= ways; ++j)
					inputs.put("in"+j+"§"+i, new Pin("in"+j+"§"+i));
			}
		}
		
		// Only 2, 4 and 8 ways get select pins; with 4 or 8 ways sel§1 is the lowest-weight bit.
		if(ways == 2) {
			inputs.put("sel", new Pin("sel"));
		} else if(ways == 4) {
			inputs.put("sel§1", new Pin("sel§1"));
			inputs.put("sel§2", new Pin("sel§2"));
		} else if(ways == 8) {
			inputs.put("sel§1", new Pin("sel§1"));
			inputs.put("sel§2", new Pin("sel§2"));
			inputs.put("sel§3", new Pin("sel§3"));
		}
		
	}

	@Override
	public void step() {
		boolean[][] inArray = transformInputs();
		int select = transformSelect();
		transformOutput(inArray[select]);
	}

	private void transformOutput(boolean[] bs) {
		// The row length equals busSize, so length 1 means the single unnamed out pin.
		if(bs.length != 1) {
			for(int i = 0; i < busSize; i++) {
				outputs.get("out§"+(i+1)).setValue(bs[i]);
			}
			return;
		}
		
		outputs.get("out").setValue(bs[0]);
	}

	/**
	 * Weights are sel§1=1, sel§2=2, sel§3=4; e.g. with 8 ways, sel§1=1 and sel§3=1 give 5, meaning
	 * input in6.
	 */
	private int transformSelect() {
		int ret = -1;
		if(ways == 2) {
			ret = (inputs.get("sel").getValue()) ? 1 : 0;
		} else if(ways == 4) {
			ret = (inputs.get("sel§1").getValue()) ? 1 : 0 ;
			ret += (inputs.get("sel§2").getValue()) ? 2 : 0;
		} else if(ways == 8) {
			ret = (inputs.get("sel§1").getValue()) ? 1 : 0 ;
			ret += (inputs.get("sel§2").getValue()) ? 2 : 0;
			ret += (inputs.get("sel§3").getValue()) ? 4 : 0;
		}
		return ret;
	}

	private boolean[][] transformInputs() {
		boolean[][] array = new boolean[ways][busSize];
		for(int i = 0; i < ways; i++) {
			for(int j = 0; j < busSize; j++) {
				// Single-bit inputs are named in1..inN, and bus inputs inJ§bit.
				array[i][j] = (busSize == 1) ? inputs.get("in" + (i+1)).getValue() : inputs.get("in" + (i+1) + "§" + (j+1)).getValue();
			}
		}
		return array;
	}
}
