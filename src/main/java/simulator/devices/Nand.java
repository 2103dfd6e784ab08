/*
 * NAND gate over two inputs, either single pins in1/in2/out or, when busSize is above 1, bit by
 * bit over pins in1§i, in2§i and out§i.
 */
package simulator.devices;

import simulator.Pin;

public class Nand extends Device {

	int busSize = 1;

	public Nand(String name, int busSize) {
		this.busSize = busSize;
		this.name = name;
		if(busSize != 1) {
			for(int i = 1; i <= busSize; ++i) {
				inputs.put("in1§"+i, new Pin("in1§"+i));
				inputs.put("in2§"+i, new Pin("in2§"+i));
				outputs.put("out§"+i, new Pin("out§"+i));
			}
		} else {
			this.name = name;
			inputs.put("in1", new Pin("in1"));
			inputs.put("in2", new Pin("in2"));
			outputs.put("out", new Pin("out"));
		}
	}

	@Override
	public void step() {
		if(busSize != 1) {
			for(int i = 1; i <= busSize; ++i) {
				// !a || !b is the De Morgan form of !(a && b).
				outputs.get("out§"+i).setValue(!inputs.get("in1§"+i).getValue() || !inputs.get("in2§"+i).getValue());
			}
			return;
		}
		
		outputs.get("out").setValue(!inputs.get("in1").getValue() || !inputs.get("in2").getValue());
	}
}
