/*
 * Combinational one-bit full adder: out is the XOR of in1, in2 and carryIn, and carryOut is set
 * when at least two of the three are high.
 */
package simulator.devices;

import simulator.Pin;

public class FullAdder extends Device {
	
	public FullAdder(String name) {
		this.name = name;
		inputs.put("in1", new Pin("in1"));
		inputs.put("in2", new Pin("in2"));
		inputs.put("carryIn", new Pin("carryIn"));
		outputs.put("carryOut", new Pin("carryOut"));
		outputs.put("out", new Pin("out"));
		
	}
	
	@Override
	public void step() {		
		outputs.get("out").setValue(inputs.get("in1").getValue() ^ inputs.get("in2").getValue() ^ inputs.get("carryIn").getValue());
		
		// Majority test; e.g. in1=1, in2=0, carryIn=1 gives out=0 and carryOut=1.
		if((inputs.get("in1").getValue() && inputs.get("in2").getValue()) || (inputs.get("in1").getValue() && inputs.get("carryIn").getValue()) || (inputs.get("carryIn").getValue() && inputs.get("in2").getValue())) {
			outputs.get("carryOut").setValue(true);
		} else {
			outputs.get("carryOut").setValue(false);
		}
	}
}
