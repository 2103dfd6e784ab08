package simulator.devices;

import simulator.Pin;

/**
 * Der Volladdierer führt für zwei Eingabevariablen a und b die Addition a + b aus. 
 * Der Eingang CarryIn ist ein durchgereichter Übertrag (bei Addition nulltem Bit 
 * eine 0, ansonsten der Ausgang CarryOut). Die Ausgänge S (Summe) und CarryOut 
 * (Übertrag) stellen die Addition der drei Eingabeleitungen dar.
 *
 */
public class Adder extends Device {
	
	int busSize = 1;
	
	public Adder(String name, int busSize) {
		this.busSize = busSize;
		this.name = name;
		
		inputs.put("carryIn", new Pin("carryIn"));
		outputs.put("carryOut", new Pin("carryOut"));
		
		
		for(int i = 1; i <= busSize; i++) {
			/* put input pin in1 and in2 */
			inputs.put("in1§"+i, new Pin("in1§"+i));
			inputs.put("in2§"+i, new Pin("in2§"+i));
			
			/* put output pin out */
			outputs.put("out§"+i, new Pin("out§"+i));
		}
	}

	@Override
	public void step() {
		boolean input = inputs.get("carryIn").getValue();
		boolean output = false;
		
		// Bit 1 is the least significant. carryIn enters there and ripples upward to carryOut.
		for(int i = 1; i <= this.busSize; i++) {
			output = inputs.get("in1§"+i).getValue()^inputs.get("in2§"+i).getValue()^input;
			outputs.get("out§"+i).setValue(output);
			// Carry into the next bit: a sum of 0 with a carry in of 1 means exactly one of in1,
			// in2 was 1. For example, 1+0+1 gives sum 0 and carry 1.
			input = (output == false && input == true) || (inputs.get("in1§"+i).getValue() == true && inputs.get("in2§"+i).getValue() == true);
		}
		
		outputs.get("carryOut").setValue(input);
	}
}
