/*
 * Defines the base for simulated logic devices, each holding named input and output Pin maps whose
 * outputs a subclass computes in step(); devices with memory also latch inputs in postStep(). The
 * static factory turns a device type string into a built-in device, sized from the "nB" bus width
 * and "nW" way count in the name. Any other completed design has its code parsed into a custom
 * device. Bus pins are named base§1 to base§n, and getInputBus reads such a bus back as a bit
 * string.
 */
package simulator.devices;

import controller.data.DesignRepo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Design;

import simulator.HardwareDesign;
import simulator.Parser;
import simulator.Pin;

public abstract class Device {

	/**
	 * Looks up busName§1, busName§2 and so on, stopping at the first missing index, and appends
	 * '1' or '0' for each pin. It then reverses the text so §1 becomes the rightmost character:
	 * a§1=1, a§2=0, a§3=0 gives "001". If busName§1 is absent the result is empty.
	 */
	protected String getInputBus(String busName) {
		int i = 1;
		boolean cont = true;
		StringBuilder value = new StringBuilder();
		
		while(cont) {
			cont = false;
			for(Map.Entry<String, Pin> e : inputs.entrySet()) {
				if(e.getKey().equals(busName+"§"+i)) {
					value.append(e.getValue().getValue() ? "1" : "0");
					cont = true;
					break;
				}
			}
			++i;
		}
		
		return value.reverse().toString();
	}

	/**
	 * A built-in type is returned only when the repo holds a completed design under that exact
	 * name. Otherwise the custom lookup below also fails, so unknown types and uncompleted designs
	 * yield null.
	 */
	public static Device getDevice(String id, String deviceType) {
		boolean alreadyInDesignRepo = DesignRepo.designMap.containsKey(deviceType) && DesignRepo.designMap.get(deviceType).completed;

		if(Arrays.asList("NAND", "NAND4B", "NAND8B", "NAND16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Nand(id, getBusSize(deviceType));

		if(Arrays.asList("NOT", "NOT4B", "NOT8B", "NOT16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Not(id, getBusSize(deviceType));

		if(Arrays.asList("AND", "AND4B", "AND8B", "AND16B").contains(deviceType) && alreadyInDesignRepo) 
			return new And(id, getBusSize(deviceType));

		// Shape comes from the name: OR4W gives four single-bit inputs, and OR8B gives two 8-bit
		// buses.
		if(Arrays.asList("OR", "OR4B", "OR8B", "OR16B", "OR", "OR4W","OR8W", "OR16W").contains(deviceType) && alreadyInDesignRepo) 
			return new Or(id, getWay(deviceType), getBusSize(deviceType));

		if(Arrays.asList("XOR", "XOR4B", "XOR8B", "XOR16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Xor(id, getBusSize(deviceType));

		if(Arrays.asList("MUX",
				"MUX4B",
				"MUX8B",
				"MUX16B",
				"MUX4W",
				"MUX4W4B",
				"MUX4W8B",
				"MUX4W16B",
				"MUX8W",
				"MUX8W4B",
				"MUX8W8B",
				"MUX8W16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Mux(id, getWay(deviceType), getBusSize(deviceType));

		if(Arrays.asList("DEMUX",
				"DEMUX4B",
				"DEMUX8B",
				"DEMUX16B",
				"DEMUX4W",
				"DEMUX4W4B",
				"DEMUX4W8B",
				"DEMUX4W16B",
				"DEMUX8W",
				"DEMUX8W4B",
				"DEMUX8W8B",
				"DEMUX8W16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Demux(id, getWay(deviceType), getBusSize(deviceType));

		if(deviceType.equals("DFF") && alreadyInDesignRepo) 
			return new Dff(id);

		if(deviceType.equals("HALFADDER") && alreadyInDesignRepo) 
			return new HalfAdder(id);

		if(deviceType.equals("FULLADDER") && alreadyInDesignRepo) 
			return new FullAdder(id);

		if(Arrays.asList("ADDER4B", "ADDER8B", "ADDER16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Adder(id, getBusSize(deviceType));

		if(Arrays.asList("ALU4B", "ALU8B", "ALU16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Alu(id, getBusSize(deviceType));

		if(Arrays.asList("REGISTER", "REGISTER4B", "REGISTER8B", "REGISTER16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Register(id, getBusSize(deviceType));

		if(Arrays.asList("RAM4W8B",
				"RAM4W16B",
				"RAM8W8B",
				"RAM8W16B",
				"RAM16W8B",
				"RAM16W16B",
				"RAM256W8B",
				"RAM256W16B",
				"RAM16KW8B",
				"RAM16KW16B",
				"RAM32KW8B",
				"RAM32KW16B",
				"RAM64KW8B",
				"RAM64KW16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Ram(id, getWay(deviceType), getBusSize(deviceType));

		if(Arrays.asList("COUNTER", "COUNTER4B", "COUNTER8B", "COUNTER16B").contains(deviceType) && alreadyInDesignRepo) 
			return new Counter(id, getBusSize(deviceType));

		// Else, this is a custom device.
		Design d = DesignRepo.designMap.get(deviceType);
		if(d != null && d.completed) {
			// The design code is parsed again each time a custom device is created.
			HardwareDesign hwd = Parser.parse(d.code);
			return new CustomDevice(id, hwd);
		}

		return null;
	}

	/**
	 * The digits must sit between a letter and the B or W, so RAM16KW8B yields bus size 8 but no
	 * way match, because K separates 16 from W.
	 */
	private static Pattern busPattern = Pattern.compile(".*[a-zA-Z]([0-9]+)B.*");
	private static Pattern wayPattern = Pattern.compile(".*[a-zA-Z]([0-9]+)W.*");

	private static int getBusSize(String deviceType) {
		Matcher matcher = busPattern.matcher(deviceType);
		if(matcher.find()) {
			return new Integer(matcher.group(1));
		} else {
			return 1;
		}
	}

	/**
	 * Names without W default to two ways, e.g. "MUX" or "OR8B".
	 */
	private static int getWay(String deviceType) {
		Matcher matcher = wayPattern.matcher(deviceType);
		if(matcher.find()) {
			return new Integer(matcher.group(1));
		} else {
			// The K-sized RAM names never match wayPattern, so they are sized here, e.g. RAM64KW8B
			// gives 65536 words.
			if(Arrays.asList("RAM64KW8B", "RAM64KW16B").contains(deviceType)) {
				return (int) Math.pow(2, 16);
			} else if(Arrays.asList("RAM32KW8B", "RAM32KW16B").contains(deviceType)) {
				return (int) Math.pow(2, 15);
			} else if(Arrays.asList("RAM16KW8B", "RAM16KW16B").contains(deviceType)) {
				return (int) Math.pow(2, 14);
			} else {
				return 2;
			}
		}
	}

	public String name;

	/**
	 * Filled by each subclass constructor; getInput and getOutput return null for a name that is
	 * not present.
	 */
	public Map<String, Pin> inputs = new HashMap<String, Pin>();
	public Map<String, Pin> outputs = new HashMap<String, Pin>();

	public Pin getOutput(String pinId) {
		return outputs.get(pinId);
	}

	public Pin getInput(String pinId) {
		return inputs.get(pinId);
	}

	public void postStep() {
	}

	public abstract void step();

	public void preStep() {
	}

	/**
	 * Devices with stored state (Dff, Ram, Register) override this to return true.
	 */
	public boolean isSequential() {
		return false;
	}

	/**
	 * Subclasses with internal state call this and then clear their own storage.
	 */
	public void reset() {
		for(Pin p : inputs.values()) {
			p.reset();
		}

		for(Pin p : outputs.values()) {
			p.reset();
		}
	}
}
