package simulator.devices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import simulator.HardwareDesign;
import simulator.Pin;
import simulator.Test;
import simulator.TestExecution;
import simulator.TestReport;
import simulator.Wire;

/** Custom User-Defined Device */
public class CustomDevice extends Device{
	
	/** all devices of this custom devices */
	public Map<String, Device> devices = new HashMap<String, Device>();
	/** the same devices stored in a list */
	private List<Device> deviceList = new ArrayList<Device>();
	/** the result of running this custom device and testing is against the test definitions*/
	public TestReport testReport = new TestReport();
	/** is this device sequential? */
	private boolean sequential;
	/** all wires */
	private Set<Wire> wires;

	
	/** Fill in all variables, run tests to fill in test report and find out if I'm sequential */
	public CustomDevice(String name, HardwareDesign hwd) {
		this.name = name;
		// initialize pins
		for(String entry : hwd.inputs) {
			inputs.put(entry, new Pin(entry));
		}
		for(String entry : hwd.outputs) {
			outputs.put(entry, new Pin(entry));
		}
		
		/* store internal logic (devices, wires) in this device */
		// devices + reset devices
		if(hwd.devices != null) {
			for(Map.Entry<String, Device> entry : hwd.devices.entrySet()) {
				entry.getValue().reset();
				devices.put(entry.getKey(), entry.getValue());
			}
		}
		// deviceList order is the evaluation order in every phase, while the devices map serves
		// lookups and reset.
		this.deviceList = hwd.deviceList;
		//Wires
		this.wires = hwd.wires;
		
		//Internal Corrections
		for(Wire w:hwd.wires) {
			// A wire starting at "0" or "1" is a constant. Its end pin is set here and again in
			// reset, and it is never linked as a successor.
			Pin pEnd = getOutPin(w.end);
			//low wire
			if(w.start.equals("0")) {pEnd.setValue(false);
			} else if(w.start.equals("1")) {pEnd.setValue(true);
			} else {
			//wire between pins
				//add Successor if no low or high wire
				Pin pStart = getInPin(w.start);
				pStart.addSuccessorPin(pEnd);
			}
		}
		
		/*Determine sequential flag*/
		this.sequential = determineSequential(hwd);
		
		// Run all Tests
		boolean overallSuccess = true;
		int testNumber = 0;
		if(hwd.tests != null) {
			// Tests run back to back without a reset, so sequential state carries from one test
			// into the next.
			for(Test t:hwd.tests) {
				testNumber++;
				TestExecution te = new TestExecution();
				// stimulate inputs
				for(Wire w:t.wires) {
					//low wire
					if(w.start.equals("0")) {
						inputs.get(w.end).setValue(false);
						te.addPreCondition(w.start, w.end);
					} else 
					if(w.start.equals("1")) {
						inputs.get(w.end).setValue(true);
						te.addPreCondition(w.start, w.end);
					}
				}
				// One full cycle; postStep itself steps every device again before latching.
				preStep();
				step();
				postStep();
				
				// Run Test and check for correct values
				boolean success = true;
				// Wires ending in "0" or "1" give expected output levels; wires starting with them
				// were the stimuli applied above.
				for(Wire w:t.wires) {
					//low wire
					if(w.end.equals("0")) {
						te.addPostCondition(w.start, w.end);
						if(outputs.get(w.start).getValue()) { success = false;}
					} else if(w.end.equals("1")) {
						te.addPostCondition(w.start, w.end);
						if(!outputs.get(w.start).getValue()) { success = false;}
					}
				}
				for(Map.Entry<String, Pin> e:outputs.entrySet()) {
					te.addActual(e.getKey(), e.getValue().getValue());
				}
				te.setResult(success);
				overallSuccess &= success;
				// add Test to testReport
				testReport.addTestExecution(te);
			}
		}
		// With no tests the report counts as successful.
		testReport.success = overallSuccess;
	}
	
	/**
	 * Sequential only if some inner device is sequential and no input reaches an own output
	 * without passing through a sequential device.
	 */
	private boolean determineSequential(HardwareDesign hwd) {
		boolean hasSequentialDevices = false;
		for(Device d:devices.values()) {
			hasSequentialDevices |= d.isSequential(); 
		}
		//If i don't have sequential Devices, i'm not sequential
		if(!hasSequentialDevices) { return false;}
		
		// a direct path from an input to an output makes me not sequential
		Set<String> visitedPins = new HashSet<String>();
		for(String p:hwd.inputs) {
			visitedPins.add(p);
			if(searchForEnd(p, visitedPins, hwd)) { return false;}
		}
		return true;
	}
	
	/* Search for all ends at Custom Design Level
	 * [own design ends = own design outputs] */
	private boolean searchForEnd(String p, Set<String> visitedPins, HardwareDesign hwd) {
		for(Wire w:hwd.wires) {
			if(w.start.equals(p)) {
				String successor = w.end;
				visitedPins.add(successor);
				// End of design ?? return true
				if(hwd.outputs.contains(successor))  { return true;}
				// End of sequential device ?? continue with 
				if(getDevice(successor)!=null && devices.get(getDevice(successor)).isSequential() ) {
					// A sequential device breaks the path, so its outputs are not followed.
					continue;
				}
				// Start inner device ?? run recursive with new pins
				if(getDevice(successor)!=null) {
					String devId = getDevice(successor);
						Device dev = devices.get(devId);
						// Wires name the inner pins with the device id; a pin already visited was
						// searched before.
						for(String p2:dev.outputs.keySet()){
							if(visitedPins.add(devId + "." + p2) && searchForEnd(devId + "." + p2, visitedPins, hwd)) { return true;}
						}
				} else {
					return searchForEnd(successor, visitedPins, hwd);
				}
			}
		}
		return false;
	}
	
	private String getDevice(String successor) {
		// Bare ids belong to this device; the part before the first dot names an inner device.
		if(!successor.contains(".")) { return null;}
		return successor.split("\\.")[0];
	}
	
	/** get Pin object for pin id inside a custom device */
	private Pin getInPin(String pinId) {
		// A wire start is a source: a bare id is one of this device's inputs, while "dev.pin" is
		// an output of inner device dev.
		if(!pinId.contains(".")) { return inputs.get(pinId);}
		String devId = pinId.split("\\.")[0];
		String devPinId = pinId.split("\\.")[1];
		return devices.get(devId).outputs.get(devPinId);
	}
	
	/** get Pin object for pin id inside a custom device */
	private Pin getOutPin(String pinId) {
		// A wire end is a sink: a bare id is one of this device's outputs, while "dev.pin" is an
		// input of inner device dev.
		if(!pinId.contains(".")) { return outputs.get(pinId);}
		String devId = pinId.split("\\.")[0];
		String devPinId = pinId.split("\\.")[1];
		return devices.get(devId).inputs.get(devPinId);
	}
	
	/** iterate first phase over all devices in custom design */
	@Override
	public void preStep() {
		for(Device d:deviceList) {
			d.preStep();
		}
	}
	
	/** iterate second phase over all devices in custom design */
	@Override
	public void postStep() {
		//Step all
		for(Device d:deviceList) {
			d.step();
		}
		//PostStep all
		for(Device d:deviceList) {
			d.postStep();
		}
	}
	
	@Override
	public void step() {
		//Step only
		for(Device d:deviceList) {
			d.step();
		}
	}
	
	@Override
	public boolean isSequential() {
		return this.sequential;
	}
	
	@Override
	public void reset() {
		super.reset();
		for(Device d:devices.values()) {
			d.reset();
		}
		//Internal Corrections
		for(Wire w:wires) {
			Pin pEnd = getOutPin(w.end);
			//low wire
			if(w.start.equals("0")) {pEnd.setValue(false);
			} else if(w.start.equals("1")) {pEnd.setValue(true);
			}
		}
	}

}
