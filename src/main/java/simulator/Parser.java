/*
 * Turns design text made of the sections "Inputs:", "Outputs:", "Parts:", "Wires:" and "Tests:"
 * into a HardwareDesign, and also serves editor autocompletion and part-type lookup. Each section
 * parser cuts its own section off the front of the shared design field, so the sections must be
 * parsed in that fixed order. Any text left over at the end counts as an error. Errors are
 * collected in compilationProblems, and most checks stop at the first one. Bus declarations such
 * as a[4] expand into the pins a§1 to a§4. Wire syntax for ranges, single elements and digit
 * literals is mapped onto those expanded pins.
 */
package simulator;

import controller.data.DesignRepo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import model.Design;

import simulator.devices.Device;

import utils.TestCache;

/**
 * Static entry points create a Parser for each run, because one instance's design text is used up
 * as its sections are parsed.
 */
public class Parser {
	/**
	 * Text not yet parsed; every parse* method trims its section from the front of this field.
	 */
	private String design;
	
	public Parser(String s) {
		this.design = s;
	}
	
	/**
	 * Builds the design section by section, then checks the whole design. The HardwareDesign is
	 * returned even on failure, with the reasons in compilationProblems.
	 */
	public static HardwareDesign parse(String design) {
		// Remove comments and newlines
		design = design.replaceAll("//.*", "");
		design = design.replace("\r", "");
		design = design.replace("\n", "");
		
		HardwareDesign hwd = new HardwareDesign();
		Parser p = new Parser(design);
		
		p.parseInputs(hwd);
		
		p.parseOutputs(hwd);
		
		// parseIO returns null when its header is missing, when the section is unterminated, or
		// when any problem has been recorded so far.
		if (hwd.inputs == null || hwd.outputs == null) {
			hwd.compilationProblems.add("No inputs or outputs could be successfully parsed");
			return hwd;
		}
		
		// A null map means the Parts section was rejected; a null value means an unknown part
		// type, which is already reported.
		p.parseDevices(hwd);
		if (hwd.devices == null || hwd.devices.containsValue(null)) {
			return hwd;
		}
		
		// Wires must be consumed before Tests, because both read from the front of the remaining
		// text.
		p.parseWires(hwd);
		p.parseTests(hwd);

		if (hwd.devices == null) {
			hwd.devices = new HashMap<>();
		}
		if (hwd.wires == null) {
			hwd.wires = new HashSet<>();
		}
		// Copies are used so that the addAll below does not change hwd.inputs.
		Set<String> deviceIds = new HashSet<>(hwd.devices.keySet());
		Set<String> inputIds = new HashSet<>(hwd.inputs);
		Set<String> outputIds = new HashSet<>(hwd.outputs);
		
		// parseIO only checks duplicates within one list, so clashes between device, input and
		// output ids are caught here.
		for(String key : deviceIds) {
			if(inputIds.contains(key)) {
				hwd.compilationProblems.add("Id \"" + key + "\" is declared multiple times");
				return hwd;
			}
		}
		
		// Devices are merged into the input set so that a single loop checks both against the
		// outputs.
		inputIds.addAll(deviceIds);
		for(String key : inputIds) {
			if(outputIds.contains(key)) {
				hwd.compilationProblems.add("Id \"" + key + "\" is declared multiple times");
				return hwd;
			}
		}
		
		// Unknown part types leave a null device
		for(Map.Entry<String, Device> es : hwd.devices.entrySet()) {
			if(es.getValue() == null) {
				return hwd;
			}
		}
		
		// Each start must be a constant 0 or 1, a declared input, or a "device.pin" whose device
		// has that output. Each end must be a declared output or a device input pin. For "and1.o",
		// devId is "and1" and pinId is "o". The device lookup depends on checkWiresCompletely
		// having already confirmed that the device exists.
		for(Wire w : hwd.wires) {
			if((!w.start.equals("1") && !w.start.equals("0")) && (w.start.contains(".") || !hwd.inputs.contains(w.start))) {
				if(w.start.contains(".")) {
					String devId = w.start.split("\\.")[0];
					String pinId = w.start.split("\\.")[1];
					
					if(hwd.devices.get(devId).getOutput(pinId) == null) {
						hwd.compilationProblems.add("Unknown id or invalid start pin: \"" + w + "\"");
						return hwd;
					}
				} else {
					hwd.compilationProblems.add("Unknown id or invalid start pin: \"" + w + "\"");
					return hwd;
				}
			}
			
			if((w.end.contains(".") || !hwd.outputs.contains(w.end))) {
				if(w.end.contains(".")) {
					String devId = w.end.split("\\.")[0];
					String pinId = w.end.split("\\.")[1];
					
					if(hwd.devices.get(devId).getInput(pinId) == null) {
						hwd.compilationProblems.add("Unknown id or invalid start pin: \"" + w + "\"");
						return hwd;
					}
				} else {
					hwd.compilationProblems.add("Unknown id or invalid start pin: \"" + w + "\"");
					return hwd;
				}
			}
		}
		
		// Each end pin may be driven by one wire only; with "a->x, b->x", the second wire hits the
		// existing key. The stored value is never read.
		Map<String, Integer> fanMap = new HashMap<>();
		for(Wire w : hwd.wires) {
			if(fanMap.containsKey(w.end)) {
				hwd.compilationProblems.add("Too many incoming wires on pin \"" + w.end + "\"");
				return hwd;
			}
			fanMap.put(w.end, 1);
		}
		
		// Order the combinational devices topologically; devices left over are part of a cycle
		Map<String, Set<String>> predecessorMap = new HashMap<>();
		// Only device-to-device wires into combinational devices become edges. Wires into
		// sequential devices are skipped, so a register breaks a feedback loop. predecessorMap
		// maps each device to the devices feeding it, and successorMap holds the reverse.
		Map<String, Set<String>> successorMap = new HashMap<>();
		for(Wire w : hwd.wires) {
			if(!w.start.contains(".") || !w.end.contains(".")) {
				continue;
			}
			
			boolean endSeq = hwd.devices.get(w.end.split("\\.")[0]).isSequential();
			if(endSeq) {
				continue;
			}
			
			if(!predecessorMap.containsKey(w.end.split("\\.")[0])) {
				predecessorMap.put(w.end.split("\\.")[0], new HashSet<>());
			}
			if(!successorMap.containsKey(w.start.split("\\.")[0])) {
				successorMap.put(w.start.split("\\.")[0], new HashSet<>());
			}
			predecessorMap.get(w.end.split("\\.")[0]).add(w.start.split("\\.")[0]);
			successorMap.get(w.start.split("\\.")[0]).add(w.end.split("\\.")[0]);
		}
		
		// Devices without recorded predecessors (fed only by inputs, sequential, or unwired) seed
		// the ordering. Devices that recursion has already placed in deviceList are not added
		// again.
		for(String d : hwd.devices.keySet()) {
			if(!predecessorMap.containsKey(d) && !hwd.deviceList.contains(hwd.devices.get(d))) {
				remove(hwd, d, predecessorMap, successorMap);
			}
		}
		
		// With two combinational devices wired a.o->b.i and b.o->a.i, each keeps a predecessor, so
		// neither is placed and deviceList stays shorter than devices.
		if(hwd.devices.size() > hwd.deviceList.size()) {
			hwd.compilationProblems.add("Design contains illegal cycles");
			return hwd;
		}
		
		if(hwd.tests != null) {
			for(Test t : hwd.tests) {
				for(Wire w : t.wires) {
					// A test wire must either drive a declared input from a constant ("1->a") or
					// compare a declared output with a constant ("x->0").
					if(((!w.start.equals("0") && !w.start.equals("1")) || !hwd.inputs.contains(w.end)) && ((!w.end.equals("0") && !w.end.equals("1")) || !hwd.outputs.contains(w.start))) {
						hwd.compilationProblems.add("Illegal wire for test: \"" + w + "\"");
						return hwd;
					}
				}
			}
		}
		
		// Remaining text means some trailing content matched no section header.
		if(p.design.length() > 0) {
			hwd.compilationProblems.add("Couldn't be parsed completely");
			return hwd;
		}
		
		return hwd;
	}

	/**
	 * Returns true when any wire in the list ends where the given wire starts.
	 */
	private static boolean hasPredecessor(Wire wire, List<Wire> wireList) {
		for(Wire w : wireList) {
			if(wire.start.equals(w.end)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The identifier patterns accept § so that expanded bus pins such as a§3 pass wire validation;
	 * in device.pin form, § is allowed only in the pin part.
	 */
	private static Pattern patternIdentifier = Pattern.compile("[a-zA-Z][a-zA-Z0-9§]*");
	private static Pattern patternDevPinIdentifier = Pattern.compile("[a-zA-Z][a-zA-Z0-9]*\\.[a-zA-Z][a-zA-Z0-9§]*");
	private static Pattern patternNumber = Pattern.compile("[0-9]+");
	/**
	 * In test syntax, any digit string is accepted, which covers multi-bit literals. In design
	 * wires, the only numeric values allowed are single 0 or 1 constants.
	 */
	private static boolean isValidWireValue(String id, boolean testSyntax) {
		if (testSyntax) {
			if(patternIdentifier.matcher(id).matches() || patternNumber.matcher(id).matches() || patternDevPinIdentifier.matcher(id).matches()) {
				return true;
			}
			return false;
		}
		
		if(!patternIdentifier.matcher(id).matches() && !id.equals("1") && !id.equals("0") && !patternDevPinIdentifier.matcher(id).matches()) {
			return false;
		}
		
		return true;
	}
	
	private void parseInputs(HardwareDesign hwd) {
		hwd.inputs = parseIO("Inputs:", hwd);
	}
	
	private void parseOutputs(HardwareDesign hwd) {
		hwd.outputs = parseIO("Outputs:", hwd);
	}
	
	/**
	 * Consumes the header through the first ';'. It strips all whitespace, splits on commas, and
	 * expands "name[n]" into the pins name§1 to name§n.
	 */
	private Set<String> parseIO(String prefix, HardwareDesign hwd) {
		Set<String> ioPins = new HashSet<>();
		
		// Trimming first keeps leading spaces from defeating the startsWith check.
		design = design.trim();
		
		if(!design.startsWith(prefix)) {
			return null;
		}
		
		// Throw away "Inputs:" or "Outputs:"
		design = design.substring(prefix.length(), design.length());
		
		int ioEnd = design.indexOf(';');
		if(ioEnd == -1) {
			// The prefix without its trailing colon gives "Inputs" or "Outputs" for the message.
			hwd.compilationProblems.add("Design contains \"" + prefix.substring(0, prefix.length() - 1) + "\" element, but it is never closed with a \";\"");
			return null;
		}
		
		String[] ioPinIds = design.substring(0, ioEnd).replaceAll("\\s", "").split(",");
		
		// Remove the pins from design so we don't parse them twice
		design = design.substring(ioEnd + 1, design.length());
		
		for(String id : ioPinIds) {
			boolean bus = isBusSyntax(id); 
			int busSize = 0;
			if (id.matches("[^\\[]*\\[[0-9]+\\]")) {
				// For "data[8]", busSize is 8 and id becomes "data"; a size of 0 adds no pins.
				busSize = new Integer(id.substring(id.indexOf('[') + 1, id.length() - 1));
				bus = true;
				id = id.substring(0, id.indexOf('['));
			}
			if(!isValidId(id)) {
				hwd.compilationProblems.add("Id \"" + id + "\" is invalid");
			}
			// A duplicate is reported, but the loop goes on so that every bad id in the list is
			// reported.
			if(ioPins.contains(id)) {
				hwd.compilationProblems.add("Id \"" + id + "\" is declared multiple times");
			}
			if (bus) {
				for (int i=1; i<=busSize; i++) {
					ioPins.add(id + "§" + i);
				}
			} else {
				ioPins.add(id);
			}
		}
		
		// The check covers the whole problem list, so errors from the Inputs section also make the
		// Outputs result null.
		if(hwd.compilationProblems.isEmpty()) {
			return ioPins;
		} else {
			return null;
		}
	}
	
	/**
	 * Parses "Parts:" as comma-separated "id Type" pairs into a map of new Device instances. A
	 * missing section leaves an empty map in hwd, so a design without parts still goes on to wire
	 * checks.
	 */
	private Map<String, Device> parseDevices(HardwareDesign hwd) {
		Map<String, Device> devices = new HashMap<>();
		
		design = design.trim();
		
		if(!design.startsWith("Parts:")) {
			hwd.devices = new HashMap<>();
			return null;
		}
		
		// Remove "Parts:"
		design = design.substring("Parts:".length(), design.length());
		
		int devicesEnd = design.indexOf(';');
		if(devicesEnd == -1) {
			hwd.compilationProblems.add("Design contains \"Parts\" element, but it is never closed with a \";\"");
			return null;
		}
		
		String devicesString = design.substring(0, devicesEnd).trim();
		design = design.substring(devicesEnd + 1, design.length());
		String[] deviceIds = devicesString.split(",");
		
		// count ","
		int commas = countCharsInString(',', devicesString);
		
		// If the element list ends with a ","
		if((commas + 1) > deviceIds.length) {
			hwd.compilationProblems.add("\"Parts\" element has invalid syntax");
			return null;
		}
		
		// "Parts: ;" is a legal empty parts list.
		if(devicesString.isEmpty()) {
			hwd.devices = new HashMap<>();
			return null;
		}
		
		for(String did : deviceIds) {
			// Whitespace runs are collapsed, so each entry must be exactly two tokens.
			String[] idAndType = did.trim().replaceAll("\\s+", " ").split(" ");
			if(idAndType.length != 2) {
				hwd.compilationProblems.add("Part \"" + did.trim().replaceAll("\\s+", " ") + "\" has wrong syntax");
				return null;
			}
			
			if(!isValidId(idAndType[0]) || !isValidId(idAndType[1])) {
				hwd.compilationProblems.add("Part \"" + did.trim().replaceAll("\\s+", " ") + "\" is invalid");
				return null;
			}
			
			if(devices.containsKey(idAndType[0])) {
				hwd.compilationProblems.add("Id \"" + idAndType[0] + "\" is declared multiple times");
				return null;
			}

			// A null result is treated as an unknown type. The null entry stays in the map so that
			// parse stops on it.
			Device dev = Device.getDevice(idAndType[0], idAndType[1]);
			devices.put(idAndType[0], dev);
			
			if (dev == null) {
				hwd.compilationProblems.add("Part Type \"" + idAndType[1] + "\" is unknown");
			}
		}
		
		hwd.devices = devices;
		
		return devices;
	}
	
	private int countCharsInString(char c, String string) {
		int count = 0;
		for(int i = 0; i < string.length(); i++) {
			if(string.charAt(i) == c) {
				++count;
			}
		}
		
		return count;
	}

	/**
	 * Validates both endpoints, then adds the wire. A false result from Set.add marks an equal
	 * wire that is already present. wd is the original text, kept for the message.
	 */
	private boolean doWireChecks(String start, String end, HardwareDesign hwd, Set<Wire> wires, String wd, boolean testSyntax) {
		if(!isValidWireValue(start, testSyntax) || !isValidWireValue(end, testSyntax)) {
			hwd.compilationProblems.add("Wire \"" + wd + "\" is invalid");
			return false;
		}
		
		if (!wires.add(new Wire(start, end))) {
			hwd.compilationProblems.add("Wire \"" + (new Wire(start, end)) + "\" is declared multiple times");
			return false;
		}
		return true;
	}
	
	/**
	 * For "a[2:5]", returns 2. Otherwise it returns 1, because expanded bus pins are numbered from
	 * 1.
	 */
	private int getBusIndex(String id) {
		if (id.matches("[^\\[]*\\[[0-9]+:[0-9]+\\]")) {
			return new Integer(id.substring(id.indexOf('[') + 1, id.indexOf(':')));
		}
		return 1;
	}
	
	/**
	 * Counts the pins named "base§…" among the design's inputs and outputs, or among the device's
	 * pins for "dev.base". For a range, it requires right > left and right within that count, so
	 * "a[2:5]" on an 8-pin bus gives 4. A digit literal such as "0110" gives its length, 4. On a
	 * bad range, it records a problem and returns -1.
	 */
	private int getBusSize(String id, HardwareDesign hwd) {
		int pinCount = 0;
		// transformToPin removes a range suffix, so "dev.bus[1:4]" becomes "dev.bus" before the
		// device and pin are split.
		String cleanId = transformToPin(id, hwd);
		
		Set<String> inputs = hwd.inputs;
		Set<String> outputs = hwd.outputs;
		if (id.contains(".")) {
			String devId = cleanId.split("\\.")[0];
			cleanId = cleanId.split("\\.")[1];
			
			inputs = hwd.devices.get(devId).inputs.keySet();
			outputs = hwd.devices.get(devId).outputs.keySet();
		}
			
		for (String pin : inputs) {
			if (pin.startsWith(cleanId + "§")) {
				pinCount++;
			}
		}
		for (String pin : outputs) {
			if (pin.startsWith(cleanId + "§")) {
				pinCount++;
			}
		}
		if (id.matches("[^\\[]*\\[[0-9]+:[0-9]+\\]")) {
			int left = new Integer(id.substring(id.indexOf('[') + 1, id.indexOf(':')));
			int right = new Integer(id.substring(id.indexOf(':') + 1, id.indexOf(']')));
			
			if(right > left && right <= pinCount) {
				return (right - left) + 1;
			}
			hwd.compilationProblems.add(id + " has an invalid index");
			return -1;
		} else {
			if(patternTwoNumbersOrMore.matcher(id).matches()) {
				return id.length();
			}
			return pinCount;
		}
	}
	
	/**
	 * Strings of two or more digits are treated as multi-bit literals.
	 */
	Pattern patternTwoNumbersOrMore = Pattern.compile("[0-9][0-9]+");
	/**
	 * A value is a bus if it is a multi-bit literal, a range, or a name with expanded pins. "a[3]"
	 * is none of these, so it counts as a single pin.
	 */
	private boolean isBus(String id, HardwareDesign hwd) {
		if(patternTwoNumbersOrMore.matcher(id).matches()) {
			return true;
		}
		if (id.matches("[^\\[]*\\[[0-9]+:[0-9]+\\]")) {
			return true;
		}
		Set<String> inputs = hwd.inputs;
		Set<String> outputs = hwd.outputs;
		
		if (id.contains(".")) {
			String devId = id.split("\\.")[0];
			id = id.split("\\.")[1];
			
			inputs = hwd.devices.get(devId).inputs.keySet();
			outputs = hwd.devices.get(devId).outputs.keySet();
		}
			
		for (String pin : inputs) {
			if (pin.startsWith(id + "§")) {
				return true;			
			}
		}
		for (String pin : outputs) {
			if (pin.startsWith(id + "§")) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isBusSyntax(String id) {
		return id.matches("[^\\[]*\\[[0-9]+\\]");
	}
	
	/**
	 * Maps "a[3]" to the pin "a§3" and strips "a[2:5]" down to "a"; other values come back
	 * unchanged.
	 */
	private String transformToPin(String id, HardwareDesign hwd) {
		if (isBusSyntax(id)) {
			return id.replace('[', '§').replace("]", "");
		}
		if (isBus(id, hwd)&& id.contains("[")) {
			return id.substring(0, id.indexOf('['));
		}
		return id;
	}
	
	private List<Test> parseTests(HardwareDesign hwd) {
		// On a cache hit for this design name, the cached list is returned and the Tests text is
		// not read.
		if (TestCache.contains(hwd.name)) {
			hwd.tests = TestCache.get(hwd.name);
			return hwd.tests;
		}
		List<Test> tests = new ArrayList<>();
		
		// All whitespace is removed from the remaining text, not only from the Tests section.
		design = design.replaceAll("\\s", "");
		
		if(!design.startsWith("Tests:")) {
			return null;
		}
		
		// Remove "Tests:"
		design = design.substring("Tests:".length(), design.length());
		
		// Mind last semicolon
		int testsEnd = design.lastIndexOf(';');
		if(testsEnd == -1) {
			hwd.compilationProblems.add("Design contains \"Tests\" element, but it is never closed with a \";\"");
			return null;
		}
		
		// Split on ";"
		String[] testsDescr = design.substring(0, testsEnd).split(";");
		
		// Remove tests from design so we don't parse them twice
		design = design.substring(testsEnd + 1, design.length());
		
		for(String test : testsDescr) {
			Set<Wire> wires = new HashSet<>();
			String[] wiresDescr = test.split(",");
			// Test syntax allows bus-to-pin wires and digit literals.
			if (!checkWiresCompletely(hwd, wires, wiresDescr, true)) {
				return null;
			}
			tests.add(new Test(wires));
		}
		
		hwd.tests = tests;
		TestCache.put(hwd.name, tests);
		return tests;
	}
	
	/**
	 * Removes all whitespace and reads "Wires:" up to the first ';'. A missing header or an error
	 * leaves hwd.wires null; an empty list gives an empty set.
	 */
	private Set<Wire> parseWires(HardwareDesign hwd) {
		Set<Wire> wires = new HashSet<>();
		
		design = design.replaceAll("\\s", "");
		
		if(!design.startsWith("Wires:")) {
			return null;
		}
		
		// Remove "Wires:"
		design = design.substring("Wires:".length(), design.length());
		
		// Mind first semicolon
		int wiresEnd = design.indexOf(';');
		if(wiresEnd == -1) {
			hwd.compilationProblems.add("Design contains \"Wires\" element, but it is never closed with a \";\"");
			return null;
		}
		
		String wiresString = design.substring(0, wiresEnd).trim();
		
		// Remove wires from design so we don't parse them twice
		design = design.substring(wiresEnd + 1, design.length());
		
		String[] wiresDescr = wiresString.split(",");
		
		// count ","
		int commas = countCharsInString(',', wiresString);
		
		// If the element list ends with a ","
		if((commas + 1) > wiresDescr.length) {
			hwd.compilationProblems.add("\"Wires\" element has invalid syntax");
			return null;
		}
		
		if(wiresString.isEmpty()) {
			hwd.wires = wires;
			return wires;
		}
		
		if (!checkWiresCompletely(hwd, wires, wiresDescr, false)) {
			return null;
		} else {
			hwd.wires = wires;
			return wires;
		}
	}
	
	/**
	 * Expands each wire description into single-pin wires in the given set. '§' is refused in user
	 * text because it is the internal bus separator. The cases are bus-to-pin (tests only),
	 * bus-to-bus (widths must match), pin-to-bus (fan-out) and pin-to-pin. It returns false at the
	 * first problem.
	 */
	private boolean checkWiresCompletely(HardwareDesign hwd, Set<Wire> wires, String[] wiresDescr, boolean testSyntax) {
		for(String wd : wiresDescr) {
			if(wd.contains("§")) {
				hwd.compilationProblems.add("Wire \"" + wd + "\" is invalid");
				return false;
			}
			
			String[] startAndEnd = wd.split("->");
			if(startAndEnd.length != 2) {
				hwd.compilationProblems.add("Wire \"" + wd + "\" has wrong syntax");
				return false;
			}
			
			if(startAndEnd[0].contains(".")) {
				if(hwd.devices.get(startAndEnd[0].split("\\.")[0]) == null) {
					hwd.compilationProblems.add("Device referenced by \"" + startAndEnd[0] + "\" does not exist");
					return false;
				}
			}
			
			if(startAndEnd[1].contains(".")) {
				if(hwd.devices.get(startAndEnd[1].split("\\.")[0]) == null) {
					hwd.compilationProblems.add("Device referenced by \"" + startAndEnd[1] + "\" does not exist");
					return false;
				}
			}
			
			boolean startBus = isBus(startAndEnd[0], hwd);
			boolean endBus = isBus(startAndEnd[1], hwd);
			
			int startBusSize = 0;
			int endBusSize = 0;
			int startBusIndex = 0;
			int endBusIndex = 0;
			if (startBus && !endBus) {
				if (!testSyntax) {
					hwd.compilationProblems.add("Wire \"" + wd + "\" is invalid... can't map bus to pin");
					return false;
				} 
				startBusSize = getBusSize(startAndEnd[0], hwd);
				startBusIndex = getBusIndex(startAndEnd[0]);
				if (startBusSize == -1) {
					hwd.compilationProblems.add("Wire \"" + wd + "\" is invalid");
					return false;
				}
				startAndEnd[0] = transformToPin(startAndEnd[0], hwd);
				startAndEnd[1] = transformToPin(startAndEnd[1], hwd);
				
				// Each bit of the start bus goes to the same end; for "x[1:4]->0", this gives
				// x§1->0 through x§4->0.
				for (int i = startBusIndex; i < startBusIndex + startBusSize; i++) {
					if (!doWireChecks(startAndEnd[0] + "§" + i, startAndEnd[1], hwd, wires, wd, testSyntax)) {
						return false;
					}
				}
				continue;
			}
			if (startBus && endBus) {
				startBusSize = getBusSize(startAndEnd[0], hwd);
				endBusSize = getBusSize(startAndEnd[1], hwd);
				startBusIndex = getBusIndex(startAndEnd[0]);
				endBusIndex = getBusIndex(startAndEnd[1]);
				if (startBusSize == -1 || endBusSize == -1 || (startBusSize != endBusSize)) {
					// A width of -1 was already reported by getBusSize, so only a mismatch adds a
					// message here.
					if (startBusSize != endBusSize)hwd.compilationProblems.add("Wire \"" + wd + "\" is invalid, because of different bus widths");
					return false;
				}
				startAndEnd[0] = transformToPin(startAndEnd[0], hwd);
				startAndEnd[1] = transformToPin(startAndEnd[1], hwd);
				if(patternTwoNumbersOrMore.matcher(startAndEnd[0]).matches()) {
					int i = startBusIndex;	
					for (int j = endBusIndex; j < endBusIndex + endBusSize; j++) {
						// The literal is read from its right end, so "0110->a" on a 4-bit bus
						// gives a§1='0', a§2='1', a§3='1', a§4='0'.
						if (!doWireChecks(startAndEnd[0].charAt(startBusSize-i) + "", startAndEnd[1] + "§" + j, hwd, wires, wd, testSyntax)) {
							return false;
						}
						i++;
					}
				} else if(patternTwoNumbersOrMore.matcher(startAndEnd[1]).matches()) {
					int i = startBusIndex;	
					for (int j = endBusIndex; j < endBusIndex + endBusSize; j++) {
						// The same right-to-left bit order applies when the literal is the end, as
						// in "x->0110" in a test.
						if (!doWireChecks(startAndEnd[0] + "§" + i, startAndEnd[1].charAt(endBusSize-j) + "", hwd, wires, wd, testSyntax)) {
							return false;
						}
						i++;
					}
				} else {
					int i = startBusIndex;	
					for (int j = endBusIndex; j < endBusIndex + endBusSize; j++) {
						// Pins are paired in order, so "a[1:2]->b[3:4]" gives a§1->b§3 and
						// a§2->b§4.
						if (!doWireChecks(startAndEnd[0] + "§" + i, startAndEnd[1] + "§" + j, hwd, wires, wd, testSyntax)) {
							return false;
						}
						i++;
					}
				}
				continue;
			}
			if (!startBus && endBus) {
				endBusSize = getBusSize(startAndEnd[1], hwd);
				endBusIndex = getBusIndex(startAndEnd[1]);

				if (endBusSize == -1) {
					hwd.compilationProblems.add("Wire \"" + wd + "\" is invalid");
					return false;
				}
				startAndEnd[0] = transformToPin(startAndEnd[0], hwd);
				startAndEnd[1] = transformToPin(startAndEnd[1], hwd);
				// A single start fans out to every end bit; for a 4-bit a, "0->a" gives 0->a§1
				// through 0->a§4.
				for (int i = endBusIndex; i < endBusIndex + endBusSize; i++) {
					if (!doWireChecks(startAndEnd[0], startAndEnd[1] + "§" + i, hwd, wires, wd, testSyntax)) {
						return false;
					}
				}
				continue;
			}
			
			startAndEnd[0] = transformToPin(startAndEnd[0], hwd);
			startAndEnd[1] = transformToPin(startAndEnd[1], hwd);
			
			if (!doWireChecks(startAndEnd[0], startAndEnd[1], hwd, wires, wd, testSyntax)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * User ids cannot contain '§', so a declared name cannot have the same form as an expanded bus
	 * pin.
	 */
	private static boolean isValidId(String id) {
		return id.matches("[a-zA-Z][a-zA-Z0-9]*");
	}
	
	/**
	 * Appends d to the topological order, then deletes d from each successor's predecessor set. A
	 * successor whose set becomes empty is ready, and is placed by recursion.
	 */
	private static void remove(HardwareDesign hwd, String d, Map<String, Set<String>> predecessorMap,
			Map<String, Set<String>> successorMap) {
		hwd.deviceList.add(hwd.devices.get(d));
		
		if(successorMap.get(d) == null) {
			return;
		}
		for(String s : successorMap.get(d)) {
			predecessorMap.get(s).remove(d);
			successorMap.remove(d);
			if(predecessorMap.get(s).isEmpty()) {
				predecessorMap.remove(s);
				remove(hwd, s, predecessorMap, successorMap);
			}
		}
	}
	
	/**
	 * Parses the implementation: the design's own code while not completed, otherwise the
	 * alternative implementation from DesignRepo. Then it separately parses the interface text
	 * plus the tests, checks that the pin sets match, and attaches the specified tests to the
	 * result.
	 */
	public static HardwareDesign parseDesign(Design d) {
		HardwareDesign chwd = null;
		
		// Parse the code for the implementation
		if(!d.completed) {
			chwd = parse(d.code);
		} else {
			chwd = parse(DesignRepo.getAltImpl(d.name));
		}
		
		String inputAndOutput = d.iface.replace("\r", "");
		inputAndOutput = d.iface.replace("\n", "");
		
		String tests = "";
		if(d.tests != null) {
			tests = d.tests.replace("\r", "");
			tests = tests.replace("\n", "");
		}
		
		String design = inputAndOutput + tests;
		
		HardwareDesign dhwd = new HardwareDesign();
		Parser p = new Parser(design);
		
		p.parseInputs(dhwd);
		
		p.parseOutputs(dhwd);
		// The name must be set before parseTests, because TestCache is keyed by it.
		dhwd.name = d.name;
		
		p.parseTests(dhwd);
		// Set equality compares expanded bus pins in any order.
		if(!dhwd.inputs.equals(chwd.inputs) || !dhwd.outputs.equals(chwd.outputs)) {
			// Index 0 puts the interface mismatch first in the list.
			chwd.compilationProblems.add(0, "Inputs and outputs in design differ from specification");
		}
		
		chwd.tests = dhwd.tests;
		
		return chwd;
	}
	
	/**
	 * Keyed by the text up to the first ';' after Inputs and Outputs (the Parts section), so the
	 * same parts list is not rebuilt on every call. The second map remembers whether parsing that
	 * section added problems.
	 */
	private static Map<String, Map<String, Device>> autoCompleteCache = new HashMap<>();
	private static Map<String, Boolean> autoCompleteProblemCache = new HashMap<>();

	/**
	 * Returns candidate next tokens for partly typed design code, or null when there is nothing to
	 * offer. It moves through the Parts, then Wires, then Tests stages, depending on which
	 * sections already parse.
	 */
	public static List<String> autoComplete(String code) {
		code = code.replace("\r", "");
		String[] codeLines = code.split("\n");
		
		// When the last line holds a comment, no suggestions are returned.
		if(codeLines.length > 0 && codeLines[codeLines.length -1].contains("//")) {
			return null;
		}

		code = code.replaceAll("//.*", "");
		code = code.replace("\n", "");
		
		Parser p = new Parser(code);
		
		HardwareDesign hwd = new HardwareDesign();
		
		p.parseInputs(hwd);
		
		p.parseOutputs(hwd);
		
		if (hwd.inputs == null || hwd.outputs == null) {
			return null;
		}
		
		// Both caches are cleared together so that their keys stay in step.
		if(autoCompleteCache.size() > 64) {
			autoCompleteCache.clear();
			autoCompleteProblemCache.clear();
		}
		
		code = p.design;
		int semPos = code.indexOf(';') ;
		String hashKey = null;
		// Without a ';' there is no complete section to key on, so nothing is cached.
		if(semPos > 0) {
			hashKey = code.substring(0, semPos + 1);
		}
		
		if(hashKey != null && autoCompleteCache.containsKey(hashKey)) {
			hwd.devices = autoCompleteCache.get(hashKey);
			if(autoCompleteProblemCache.get(hashKey)) {
				// The placeholder problem only marks the cached section as failed, so the check
				// below discards the devices.
				hwd.compilationProblems.add("Comp Probs");
			}
		} else {
			int probNum = hwd.compilationProblems.size();
			p.parseDevices(hwd);
			if(hashKey != null) {
				autoCompleteCache.put(hashKey, hwd.devices);
				autoCompleteProblemCache.put(hashKey, hwd.compilationProblems.size() > probNum);
			}
		}
		// Any problem sends the code back to the Parts stage.
		if(!hwd.compilationProblems.isEmpty()) {
			hwd.devices = null;
		}
		
		if(hwd.devices == null) {
			//Suggest Parts:
			if(code.startsWith("Parts:")) {
				code = code.substring("Parts:".length());
			} else {
				// An empty or partial keyword such as "Pa" is a prefix of "Parts:", so the keyword
				// is suggested.
				if("Parts:".startsWith(code)) {
					return Arrays.asList("Parts:");
				}
			}
			
			// Only the last entry after the final comma matters; for "a And, b O", this leaves "b
			// O".
			while(code.contains(",")) {
				code = code.substring(code.indexOf(",") + 1, code.length());
			}
			
			while(code.startsWith(" ")) {
				code = code.substring(1, code.length());
			}
			
			// Without a space the id is still being typed. A second space means the type is
			// already finished.
			if(!code.contains(" ")) {
				return null;
			}
			code = code.substring(code.indexOf(" ") + 1, code.length());
			if(code.contains(" ")) {
				return null;
			}

			List<String> suggestions = new ArrayList<>();
			// Completed designs whose names extend the fragment are offered. Any exact name match
			// offers "," or ";" to end the entry.
			for(String s : DesignRepo.designMap.keySet()) {
				Design d = DesignRepo.designMap.get(s);
				if(s.startsWith(code) && !s.equals(code) && d.completed) {
					suggestions.add(s);
				} else if(s.startsWith(code) && s.equals(code)) {
					suggestions.add(",");
					suggestions.add(";");
				}
			}
			
			return suggestions;
		} else {
			// Uses the text before parseWires strips its whitespace, because spaces mark progress
			// within a wire.
			code = p.design;
			//Suggest Wires:
			p.parseWires(hwd);
			if(hwd.wires == null) {
				if(code.startsWith("Wires:")) {
					code = code.substring("Wires:".length());
				} else {
					if("Wires:".startsWith(code)) {
						return Arrays.asList("Wires:");
					}
				}
				
				while(code.contains(",")) {
					code = code.substring(code.indexOf(",") + 1, code.length());
				}
				
				while(code.startsWith(" ")) {
					code = code.substring(1, code.length());
				}
				
				// With no arrow or space, a source is being typed. Candidates are the inputs and
				// device output pins, with bus pins collapsed to their base name.
				if(!code.contains("->") && !code.contains(" ")) {
					List<String> candidates = new ArrayList<>();
					List<String> suggestions = new ArrayList<>();
					
					candidates.addAll(hwd.inputs);
					
					if(hwd.devices != null && !hwd.devices.isEmpty()) {
						for(Device d : hwd.devices.values()) {
							for(String pin : d.outputs.keySet()) {
								candidates.add(d.name + "." + pin);
							}
						}
					}
				
					for(String s : candidates) {
						boolean bus = false;
						if (s.contains("§")) {
							s = s.substring(0, s.indexOf('§'));
							bus=true;
						}
						if(s.startsWith(code) && !s.equals(code) && !suggestions.contains(s)) {
							suggestions.add(s);
						} else if(s.startsWith(code) && s.equals(code)) {
							suggestions.add("->");
							
							if (bus) {
								suggestions.add("[");
							}
						}
					}
					
					// An empty fragment also offers the constants.
					if(code.isEmpty()) {
						suggestions.add("0");
						suggestions.add("1");
					}
						
					return suggestions;
				} else {
					if(!code.contains(">") && code.contains(" ")){
						return Arrays.asList("->");
					}
				}
				
				// Text after the '>' is the target fragment. For "a->x", this is "x", matched
				// against outputs and device input pins.
				code = code.substring(code.indexOf(">") + 1, code.length()).trim();
				
				List<String> candidates = new ArrayList<>();
				List<String> suggestions = new ArrayList<>();
				
				candidates.addAll(hwd.outputs);
				
				if(hwd.devices != null) {
					for(Device d : hwd.devices.values()) {
						for(String pin : d.inputs.keySet()) {
							candidates.add(d.name + "." + pin);
						}
					}
				}
				
				for(String s : candidates) {
					boolean bus = false;
					if (s.contains("§")) {
						s = s.substring(0, s.indexOf('§'));
						bus=true;
					}
					if(s.startsWith(code) && !s.equals(code)) {
						suggestions.add(s);
					} else if(s.startsWith(code) && s.equals(code)) {
						suggestions.add(",");
						suggestions.add(";");
						if (bus) {
							suggestions.add("[");
						}
					}
				}
				
				return suggestions;
			} else {
				code = p.design;
				p.parseTests(hwd);
				if(hwd.tests == null) {
					return null;
				}
				
				return null;
			}
		}
	}
	
	//Only parse out the wanted info
	public static List<String> parseDeviceTypes(String designCode) {
		// Returns only the type names from the Parts section, without validating them; null code
		// gives an empty list.
		String design = designCode;
		if(design == null) {
			return Collections.EMPTY_LIST;
		}
		// Remove comments and newlines
		design = design.replaceAll("//.*", "");
		design = design.replace("\r", "");
		design = design.replace("\n", "");
		
		HardwareDesign hwd = new HardwareDesign();
		Parser p = new Parser(design);
		
		p.parseInputs(hwd);
		
		p.parseOutputs(hwd);
		
		// Continues from the text left after the Inputs and Outputs sections.
		design = p.design;
		List<String> deviceTypes = new ArrayList<>();
		
		design = design.trim();
		
		// Code without a closed parts section uses no parts.
		if(!design.startsWith("Parts:") || design.indexOf(';') == -1) {
			return Collections.emptyList();
		}
		
		design = design.substring("Parts:".length(), design.length());
		
		int devicesEnd = design.indexOf(';');
		
		String devicesString = design.substring(0, devicesEnd).trim();
		String[] deviceIds = devicesString.split(",");
		
		if(devicesString.isEmpty()) {
			return Collections.emptyList();
		}
		
		for(String s : deviceIds) {
			// The second whitespace-separated token of each entry is its type; for "x  And", this
			// is "And".
			deviceTypes.add(s.trim().replaceAll("\\s+", " ").split(" ")[1]);
		}
		return deviceTypes;
	}
}
