/*
 * Routes the in bus to one of ways outputs chosen by the sel pins and drives every other output
 * false. A one-bit bus uses unsuffixed pin names, while wider buses suffix each bit with §i.
 */
package simulator.devices;

import simulator.Pin;

/**
 * Der Demux teilt den Eingang je nach Konfiguration auf verschiedene Ausgänge auf.
 * Ein Eingangsbus wird durch ein Steuersignal sel auf einen der Ausgänge 
 * out1 bis outN geleitet. 
 */
public class Demux extends Device {
	
	int busSize = 1;
	int ways = 2;
	
	public Demux(String name, int ways, int busSize) {
		this.busSize = busSize;
		this.name = name;
		this.ways = ways;
		
		if(busSize == 1) {
			inputs.put("in", new Pin("in"));
			for(int j = 1; j <= ways; j++) {
				outputs.put("out"+j, new Pin("out"+j));
			}
		} else {
			for(int i = 1; i <= busSize; i++) {
				/* put input pin in */
				inputs.put("in§"+i, new Pin("in§"+i));
				
				/* put output pin out */
				for(int j = 1; j <= ways; j++) {
					outputs.put("out"+j+"§"+i, new Pin("out"+j+"§"+i));
				}
			}
		}
		
		// Only 2, 4 and 8 ways get select pins. For any other count transformSelect returns -1,
		// and every output is then set false.
		if(ways == 2) {
			inputs.put("sel", new Pin("sel"));
		} else if (ways == 4) {
			inputs.put("sel§1", new Pin("sel§1"));
			inputs.put("sel§2", new Pin("sel§2"));			
		} else if (ways == 8) {
			inputs.put("sel§1", new Pin("sel§1"));
			inputs.put("sel§2", new Pin("sel§2"));
			inputs.put("sel§3", new Pin("sel§3"));
		}
	}

	@Override
	public void step() {
		boolean[] value = transformInput();
		int select = transformSelect();
		transformOutput(value, select);
	}
	
	/**
	 * select is zero-based while pin names are one-based, hence i+1. When busSize is 1, value[0]
	 * feeds the single unsuffixed out pin.
	 */
	private void transformOutput(boolean[] value, int select) {
		for(int i = 0; i < ways; i++) {
			if(i == select && busSize == 1) {
				outputs.get("out"+(i+1)).setValue(value[0]);
			} else if ((i != select && busSize == 1)) {
				outputs.get("out"+(i+1)).setValue(false);
			} else {
				if (i == select && busSize > 1) {
					for (int j = 0; j < busSize; j++) {
						outputs.get("out" + (i + 1) + "§" + (j + 1)).setValue(value[j]);
					}
				} else if (i != select && busSize > 1) {
					for (int j = 0; j < busSize; j++) {
						outputs.get("out" + (i + 1) + "§" + (j + 1)).setValue(false);
					}
				}
			}
		}
	}
	
	/**
	 * sel§1 is the least significant bit: with 8 ways, sel§1 and sel§3 high give 1 + 4 = 5, which
	 * selects out6.
	 */
	private int transformSelect() {
		int ret = -1;
		if(ways == 2) {
			ret = (inputs.get("sel").getValue() ? 1:0);
		} else if(ways == 4) {
			ret = (inputs.get("sel§1").getValue() ? 1:0);
			ret = ret + (inputs.get("sel§2").getValue() ? 2:0);
		} else if(ways == 8) {
			ret = (inputs.get("sel§1").getValue() ? 1:0);
			ret = ret + (inputs.get("sel§2").getValue() ? 2:0);
			ret = ret + (inputs.get("sel§3").getValue() ? 4:0);
		}
		return ret;
	}
	
	/**
	 * Reads bit j from in§(j+1) into value[j], or reads in into value[0] when busSize is 1.
	 */
	private boolean[] transformInput() {
		boolean[] value = new boolean[busSize];
		if(busSize != 1) {
			for(int i = 0; i < busSize; i++) {
				value[i] = inputs.get("in§"+(i+1)).getValue();
			}
		} else {
			value[0] = inputs.get("in").getValue();
		}
		return value;
	}

}
