/*
 * Plain data holder for a compiled design. Only deviceList and compilationProblems start non-null;
 * the other collections must be assigned before use.
 */
package simulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import simulator.devices.Device;

public class HardwareDesign {

    public Set<String> inputs;
    public Set<String> outputs;

    public Map<String, Device> devices;
    public List<Device> deviceList = new ArrayList<Device>();
    public Set<Wire> wires;
    public List<Test> tests;
    public List<String> compilationProblems = new ArrayList<String>();
    public String name;

}
