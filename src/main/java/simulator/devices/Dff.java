/*
 * Models a one-bit D flip-flop: step() drives out from the stored bit, and postStep() captures in,
 * so an input shows on out only at the following step.
 */
package simulator.devices;

import simulator.Pin;

public class Dff extends Device {

	private boolean internalValue;

	public Dff(String name) {
		this.name = name;
		inputs.put("in", new Pin("in"));
		outputs.put("out", new Pin("out"));
	}

	@Override
	public void step() {
		outputs.get("out").setValue(internalValue);
	}

	@Override
	public void preStep() {
	}

	@Override
	public void postStep() {
		internalValue = inputs.get("in").getValue();
	}

	@Override
	public boolean isSequential() {
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		internalValue = false;
	}

}
