/*
 * One-bit half adder computed in step(): out is in1 XOR in2 and carry is in1 AND in2, so 1+1 gives
 * out=0, carry=1.
 */
package simulator.devices;

import simulator.Pin;

public class HalfAdder extends Device {
	
	public HalfAdder(String name) {
		this.name = name;
		inputs.put("in1", new Pin("in1"));
		inputs.put("in2", new Pin("in2"));
		outputs.put("carry", new Pin("carry"));
		outputs.put("out", new Pin("out"));
	}
	
	@Override
	public void step() {		
		outputs.get("out").setValue(inputs.get("in1").getValue() ^ inputs.get("in2").getValue());
		
		if(inputs.get("in1").getValue() && inputs.get("in2").getValue()) {
			outputs.get("carry").setValue(true);
		} else {
			outputs.get("carry").setValue(false);
		}
	}
}
