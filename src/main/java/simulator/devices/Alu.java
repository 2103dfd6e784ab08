package simulator.devices;

import simulator.Pin;

public class Alu extends Device{
	int busSize = 1;
	
	Adder adder;
	Nand nand;

	/**
	 * Die ALU führt auf zwei Eingabebussen verschiedene Rechenoperationen aus. Durch 
	 * je einen Steuereingang wird die Eingabe negiert. Der Ausgang wird durch einen 
	 * weiteren Eingang negiert. Je nach Wert am Eingang f wird entweder in1 NAND in2 
	 * oder in1 + in2 ausgeführt. Zusätzlich wird der Ausgang gesetzt, wenn der Ausgang 
	 * eine 0 repräsentiert.
	 * 
	 */
	public Alu(String name, int busSize) {
		this.busSize = busSize;
		this.name = name;
		
		//Add Outputs
		outputs.put("zero", new Pin("zero"));
		outputs.put("negative", new Pin("negative"));
		
		//Add Inputs
		inputs.put("opCode§1", new Pin("opCode§1"));
		inputs.put("opCode§2", new Pin("opCode§2"));
		inputs.put("opCode§3", new Pin("opCode§3"));
		inputs.put("opCode§4", new Pin("opCode§4"));
		
		for(int i = 1; i <= busSize; i++) {
			inputs.put("in1§"+i, new Pin("in1§"+i));
			inputs.put("in2§"+i, new Pin("in2§"+i));
			outputs.put("out§"+i, new Pin("out§"+i));
		}
		
		//init adder and nand
		adder = new Adder(name+".adder", busSize);
		nand = new Nand(name+".nand", busSize);
		
	}

	/**
	 * One combinational evaluation. Inputs are optionally negated and fed to either the NAND or
	 * the adder, and the result is optionally negated. Then zero and negative are derived, with
	 * negative taken from out§busSize, the top bit. This needs busSize of at least 1.
	 */
	@Override
	public void step() {
		// opCode§4 negates in1 and opCode§3 negates in2. opCode§2 picks NAND when true or addition
		// when false, and opCode§1 negates the result.
		boolean in1_negation = inputs.get("opCode§4").getValue();
		boolean in2_negation = inputs.get("opCode§3").getValue();
		boolean and_or = inputs.get("opCode§2").getValue();
		boolean out_negation = inputs.get("opCode§1").getValue();
		
		/*if and_or == true --> in1 NAND in2 */
		if(and_or == true) {
			for(int i = 1; i <= busSize; i++) {
				nand.getInput("in1§"+i).setValue(in1_negation ? !inputs.get("in1§"+i).getValue() : inputs.get("in1§"+i).getValue());
				nand.getInput("in2§"+i).setValue(in2_negation ? !inputs.get("in2§"+i).getValue() : inputs.get("in2§"+i).getValue());
			}
			nand.step();
			for(int i = 1; i <= busSize; i++) {
				outputs.get("out§"+i).setValue(out_negation ? !nand.getOutput("out§"+i).getValue() : nand.getOutput("out§"+i).getValue());
			}
				
		}
		/*else in1 + in2 */
		else {
			for(int i = 1; i <= busSize; i++) {
				adder.getInput("in1§"+i).setValue(in1_negation ? !inputs.get("in1§"+i).getValue() : inputs.get("in1§"+i).getValue());
				adder.getInput("in2§"+i).setValue(in2_negation ? !inputs.get("in2§"+i).getValue() : inputs.get("in2§"+i).getValue());
			}
			// Only the adder's in pins are driven here; the ALU never touches its carryIn or
			// carryOut.
			adder.step();
			for(int i = 1; i <= busSize; i++) {
				outputs.get("out§"+i).setValue(out_negation ? !adder.getOutput("out§"+i).getValue() : adder.getOutput("out§"+i).getValue());
			}
		}
		//negative is msb
		outputs.get("negative").setValue(outputs.get("out§"+busSize).getValue());
		
		//out is zero
		for(int i = 1; i <= busSize; i++) {
			// Any set bit clears zero and returns early, so zero is set only after every bit was
			// seen as 0.
			if(outputs.get("out§"+i).getValue()) {
				outputs.get("zero").setValue(false);
				return;
			}
		}
		//nur wenn for loop durchgelaufen ist
		outputs.get("zero").setValue(true);
	}

}
