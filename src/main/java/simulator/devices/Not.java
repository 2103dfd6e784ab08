/*
 * Inverter that drives each out pin with the negation of its matching in pin, either one pin pair
 * or busSize pairs named in§i and out§i.
 */
package simulator.devices;

import simulator.Pin;

public class Not extends Device {
	
	int busSize = 1;

	public Not(String name, int busSize) {
		this.name = name;
		this.busSize = busSize;
		if(busSize != 1) {
			// The loop index starts at 0, so pin numbers are i+1.
			for(int i = 0; i < busSize; ++i) {
				inputs.put("in§"+(i+1), new Pin("in§"+(i+1)));
				outputs.put("out§"+(i+1), new Pin("out§"+(i+1)));
			}
		} else {
			inputs.put("in", new Pin("in"));
			outputs.put("out", new Pin("out"));
		}
	}

	@Override
	public void step() {
		if(busSize != 1) {
			for(int i = 0; i < busSize; ++i) {
				outputs.get("out§"+(i+1)).setValue(!inputs.get("in§"+(i+1)).getValue());
			}
			return;
		}
		
		outputs.get("out").setValue(!inputs.get("in").getValue());
	}
}
