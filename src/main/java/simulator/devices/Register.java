/*
 * Load-enabled register holding one bit or busSize bits. step() drives out (or out§i) from the
 * stored value. postStep() copies in (or in§i) into storage only while load is high, so a loaded
 * value appears on out from the next step. Single-bit registers use internalValue and wider ones
 * use internalValueArray.
 */
package simulator.devices;

import simulator.Pin;

public class Register extends Device {

	boolean internalValue = false;
	boolean[] internalValueArray;
	int busSize = 1;

	public Register(String name, int busSize) {
		this.name = name;
		this.busSize = busSize;

		internalValueArray = new boolean[busSize];

		inputs.put("load", new Pin("load"));
		if(busSize != 1) {
			for(int i = 1; i <= busSize; ++i) {
				inputs.put("in§"+i, new Pin("in§"+i));
				outputs.put("out§"+i, new Pin("out§"+i));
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
				outputs.get("out§"+(i+1)).setValue(internalValueArray[i]);
			}
		} else {
			outputs.get("out").setValue(internalValue);
		}
	}

	@Override
	public void postStep() {
		if(inputs.get("load").getValue()) {
			if(busSize != 1) {
				for(int i = 0; i < busSize; ++i) {
					internalValueArray[i] = inputs.get("in§"+(i+1)).getValue();
				}
			} else {
				internalValue = inputs.get("in").getValue();
			}
		}

	}

	@Override
	public void preStep() {
	}

	@Override
	public boolean isSequential() {
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		internalValue = false;
		// Only a bus register reads the array; the single-bit case is covered by resetting
		// internalValue.
		if(busSize > 1) {
			for(int i = 0; i < busSize; ++i) {
				internalValueArray[i] = false;
			}
		}
	}

}
