/*
 * Pin holds one boolean signal. Each value it is given is pushed, by recursion, to all successor
 * pins, so a chain of linked pins takes that value at once.
 */
package simulator;

import java.util.ArrayList;
import java.util.List;

public class Pin {

	private String name;

	@Override
	public String toString() {
		return value ? "1" : "0";
	}

	public Pin(String id) {
		this.name = id;
	}

	private boolean value = false;
	public List<Pin> successorPins = new ArrayList<Pin>();
	private Pin predecessorPin;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean b) {
		value = b;
		for (Pin p : successorPins)
			p.setValue(b);
	}

	public void addSuccessorPin(Pin pin) {
		// Linking also records this pin as the successor's predecessor.
		pin.setPredecessorPin(this);
		successorPins.add(pin);
	}

	public void setPredecessorPin(Pin pin) {
		predecessorPin = pin;
	}

	public Object getPredecessor() {
		return predecessorPin;
	}

	/**
	 * Clears only this pin; successors keep their values.
	 */
	public void reset() {
		value = false;
	}

}
