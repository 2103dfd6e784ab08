/*
 * Holds a busSize-bit count. step copies it to the out pins and postStep advances it, so the
 * outputs show the value from before the latest postStep. postStep loads the in bits when load is
 * high and otherwise adds one, then clears everything when reset is high.
 */
package simulator.devices;

import simulator.Pin;

public class Counter extends Device {

	boolean internalValue = false;
	boolean[] internalValueArray;

	int busSize = 1;

	/**
	 * CounterX Device
	 * 
	 * @param name
	 *            name of this device
	 * @param busSize
	 *            bit width of buses tied to this device
	 */
	public Counter(String name, int busSize) {
		this.name = name;
		this.busSize = busSize;
		this.internalValueArray = new boolean[busSize];
		// PinIn reset
		inputs.put("reset", new Pin("reset"));
		// PinIn load
		inputs.put("load", new Pin("load"));
		// add PinsIn
		for(int i = 1; i <= busSize; i++) {
			inputs.put("in§"+i, new Pin("in§"+i));
			outputs.put("out§"+i, new Pin("out§"+i));
		}
	}

	@Override
	public void step() {
		for (int i = 0; i < busSize; i++) {
				outputs.get("out§" + (i + 1)).setValue(internalValueArray[i]);
		}
	}

	@Override
	public void postStep() {
		if (inputs.get("load").getValue()) {		
				for(int i=0; i<busSize; i++) {
					internalValueArray[i] = (inputs.get("in§"+(i+1)).getValue());
				}	
		} else {	
			
			boolean ziffernuebertrag = true;
			int i=0;
				// Adds one with index 0 as the least significant bit: ones turn to zero until the
				// first zero becomes one, so bits 1,1,0 from index 0 become 0,0,1. All ones wrap
				// to all zeros.
				while(i<busSize && ziffernuebertrag) {
					if(internalValueArray[i] == true){
						internalValueArray[i] = false;
					} else {
						internalValueArray[i] = true;
						ziffernuebertrag = false;
					}
					i++;
				}
		}

		// Checked after loading and counting, so reset overrides both.
		if (inputs.get("reset").getValue()) {
			for(int i=0; i<busSize; i++) {
				internalValueArray[i] = false;
			}
			return;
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
		//Set default start value
		internalValue = false;
		if (busSize >= 1) {
			for (int i = 0; i < busSize; i++) {
				internalValueArray[i] = false;
			}
			return;
		}
	}

}
