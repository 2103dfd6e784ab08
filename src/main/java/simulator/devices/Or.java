/*
 * OR gate in two shapes. With busSize above 1 it ORs two buses bit by bit (in1§i and in2§i to
 * out§i), ignoring way. With one bit it ORs way single inputs into out; these are named in1/in2
 * for two ways, otherwise in§1..in§way.
 */
package simulator.devices;

import simulator.Pin;

public class Or extends Device {
	
	private int busSize;
	private int way;

	public Or(String name, int way, int busSize) {
		this.busSize = busSize;
		this.way = way;
		this.name = name;
		if(busSize != 1) {
			for(int i = 1; i <= busSize; ++i) {
				inputs.put("in1§"+i, new Pin("in1§"+i));
				inputs.put("in2§"+i, new Pin("in2§"+i));
				outputs.put("out§"+i, new Pin("out§"+i));
			}
		} else {
			outputs.put("out", new Pin("out"));
			// E.g. OR8W gives way 8 and busSize 1, so the pins are in§1..in§8.
			if(way != 2) {
				for(int i = 1; i <= way; ++i) {
					inputs.put("in§"+i, new Pin("in§"+i));
				}
			} else {
				inputs.put("in1", new Pin("in1"));
				inputs.put("in2", new Pin("in2"));
			}
		}
	}

	@Override
	public void step() {
		if(busSize != 1) {
			for(int i = 1; i <= busSize; ++i) {
				boolean out = false;
				out |= inputs.get("in1§"+i).getValue();
				out |= inputs.get("in2§"+i).getValue();
				outputs.get("out§"+i).setValue(out);
			}
			return;
		}
		
		boolean out = false;
		if(way != 2) {
			for(int i = 1; i <= way; ++i) {
				out |= inputs.get("in§"+i).getValue();
			}
		} else {
			out |= inputs.get("in1").getValue();
			out |= inputs.get("in2").getValue();
		}
		outputs.get("out").setValue(out);
	}
}
