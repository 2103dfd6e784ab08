/*
 * Keeps a static registry of designs by name, the device types each design uses, and a derived
 * NAND count per type. calcStatsAndDependencies first records a type's dependency list, fixed for
 * known composite types and parsed from the design code otherwise. It then sets the count: a fixed
 * base value for NAND and DFF, or refreshStats, which multiplies or sums the counts of the
 * dependencies. When a count changes, refreshStats recomputes every type whose dependency list
 * names it. A count that was never recorded reads as 0, so a type computed before its parts gets 0
 * from them until propagation or a later call fixes it.
 */
package controller.data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Design;

import simulator.Parser;

public class DesignRepo {

    /**
     * Refuses a second design with an existing name and leaves the first one in place; the result
     * tells whether d was stored.
     */
    public static boolean addDesign(Design d) {
        if (designMap.containsKey(d.name)) {
            return false;
        }
        designMap.put(d.name, d);
        return true;
    }

    /**
     * Designs keyed by name; MemorySystem replaces this map on load and reset, so a reference held
     * elsewhere can go stale.
     */
    public static Map<String, Design> designMap = new HashMap<>();
    /**
     * NAND count per device type, filled by calcStatsAndDependencies and refreshStats.
     */
    public static Map<String, Integer> statsMap = new HashMap<>();
    /**
     * Design code per name, stored by getAltImpl the first time a name is asked for.
     */
    public static Map<String, String> altImplMap = new HashMap<>();

    /**
     * Device type to the types it is built from; refreshStats also scans it the other way to find
     * the types that use a changed type.
     */
    public static Map<String, List<String>> dependencyMap = new HashMap<>();

    /**
     * The dependency entry must be written before refreshStats runs, because its default branch
     * reads that entry.
     */
    public static void calcStatsAndDependencies(Design d) {

        String deviceType = d.name;
        // Known composite types get fixed dependency lists instead of having their code parsed.
        switch (deviceType) {
            case "COUNTER16B":
                dependencyMap.put(deviceType, Arrays.asList("COUNTER4B"));
                break;
            case "REGISTER16B":
                dependencyMap.put(deviceType, Arrays.asList("REGISTER4B"));
                break;
            case "RAM64KW16B":
                dependencyMap.put(deviceType, Arrays.asList("RAM4W16B", "DEMUX4W", "MUX4W16B"));
                break;
            case "ADDER16B":
                dependencyMap.put(deviceType, Arrays.asList("ADDER4B"));
                break;
            case "ALU16B":
                dependencyMap.put(deviceType, Arrays.asList("ALU4B"));
                break;
            case "AND16B":
                dependencyMap.put(deviceType, Arrays.asList("AND4B"));
                break;
            case "OR16B":
                dependencyMap.put(deviceType, Arrays.asList("OR4B"));
                break;
            case "OR16W":
                dependencyMap.put(deviceType, Arrays.asList("OR4W"));
                break;
            case "NAND16B":
                dependencyMap.put(deviceType, Arrays.asList("NAND4B"));
                break;
            case "XOR16B":
                dependencyMap.put(deviceType, Arrays.asList("XOR4B"));
                break;
            case "NOT16B":
                dependencyMap.put(deviceType, Arrays.asList("NOT4B"));
                break;
            case "MUX16B":
                dependencyMap.put(deviceType, Arrays.asList("MUX4B"));
                break;
            case "MUX4W16B":
                dependencyMap.put(deviceType, Arrays.asList("MUX16B"));
                break;
            case "OR4B":
                dependencyMap.put(deviceType, Arrays.asList("OR"));
                break;
            case "XOR4B":
                dependencyMap.put(deviceType, Arrays.asList("XOR"));
                break;
            case "NAND4B":
                dependencyMap.put(deviceType, Arrays.asList("NAND"));
                break;

            default:
                List<String> usedDeviceTypes = Parser.parseDeviceTypes(d.code);
                dependencyMap.put(deviceType, usedDeviceTypes);
                break;
        }

        // NAND and DFF are the base types with fixed counts; every other type derives its count
        // from its dependencies.
        switch (deviceType) {
            //Inbuilt
            case "NAND":
                statsMap.put(deviceType, 1);
                break;
            case "DFF":
                statsMap.put(deviceType, 5);
                break;

            default:
                refreshStats(deviceType);

        }
    }

    /**
     * Recomputes one type's count and, if the value changed, recomputes each type that depends on
     * it, recursing until counts stop changing.
     */
    private static void refreshStats(String deviceType) {

        int nandCount = 0;
        // startCount stays 0 for a type with no recorded count, so a first computation that yields
        // 0 does not trigger propagation.
        int startCount = 0;

        if (statsMap.containsKey(deviceType)) {
            startCount = getNandCount(deviceType);
        }

        switch (deviceType) {
            case "RAM64KW16B":
                // Example: with RAM4W16B = 100, DEMUX4W = 10 and MUX4W16B = 20 this stores
                // 1,636,400 + 163,630 + 327,260 = 2,127,290.
                statsMap.put(deviceType,
                        16364 * getNandCount("RAM4W16B")
                                + 16363 * getNandCount("DEMUX4W")
                                + 16363 * getNandCount("MUX4W16B")
                );
                break;
            case "MUX4W16B":
                statsMap.put(deviceType, 3 * getNandCount("MUX16B"));
                break;
            case "REGISTER16B":
                statsMap.put(deviceType, 4 * getNandCount("REGISTER4B"));
                break;
            case "COUNTER16B":
                statsMap.put(deviceType, 4 * getNandCount("COUNTER4B"));
                break;
            case "MUX16B":
                statsMap.put(deviceType, 4 * getNandCount("MUX4B"));
                break;
            case "NAND16B":
                statsMap.put(deviceType, 4 * getNandCount("NAND4B"));
                break;
            case "NOT16B":
                statsMap.put(deviceType, 4 * getNandCount("NOT4B"));
                break;
            case "XOR16B":
                statsMap.put(deviceType, 4 * getNandCount("XOR4B"));
                break;
            case "XOR4B":
                statsMap.put(deviceType, 4 * getNandCount("XOR"));
                break;
            case "NAND4B":
                statsMap.put(deviceType, 4 * getNandCount("NAND"));
                break;
            case "AND4B":
                statsMap.put(deviceType, 4 * getNandCount("AND"));
                break;
            case "AND16B":
                statsMap.put(deviceType, 4 * getNandCount("AND4B"));
                break;
            case "OR16W":
                // Division by 3.0 keeps the fraction for ceil; for example OR4W = 7 gives
                // ceil(2.33) = 3, times 15 = 45.
                statsMap.put(deviceType, 15 * (int)Math.ceil(getNandCount("OR4W") / 3.0));
                break;
            case "OR16B":
                statsMap.put(deviceType, 4 * getNandCount("OR4B"));
                break;
            case "OR4B":
                statsMap.put(deviceType, 4 * getNandCount("OR"));
                break;
            case "ADDER16B":
                statsMap.put(deviceType, 4 * getNandCount("ADDER4B"));
                break;
            case "ALU16B":
                statsMap.put(deviceType, 4 * getNandCount("ALU4B"));
                break;
            default:
                // Sums the counts of the listed types, so a type listed twice counts twice; an
                // entry for deviceType must already exist, as calcStatsAndDependencies ensures.
                List<String> usedDeviceTypes = dependencyMap.get(deviceType);
                for (String devType : usedDeviceTypes) {
                    nandCount += getNandCount(devType);
                }
                statsMap.put(deviceType, nandCount);
                break;
        }

        // Only a changed count propagates; each type whose dependency list contains deviceType is
        // refreshed in turn.
        if (startCount != getNandCount(deviceType)) {
            for (Map.Entry<String, List<String>> e : dependencyMap.entrySet()) {
                if (e.getValue().contains(deviceType)) {
                    refreshStats(e.getKey());
                }
            }
        }
    }

    /**
     * Computes a count for code that is not stored, without touching any map; parsed types with no
     * recorded count add 0.
     */
    public static int calcStats(String designCode) {
        List<String> usedDeviceTypes = Parser.parseDeviceTypes(designCode);
        int nandCount = 0;
        for (String devType : usedDeviceTypes) {
            nandCount += getNandCount(devType);
        }
        return nandCount;
    }


    /**
     * Unknown types count as 0 instead of producing a null.
     */
    public static int getNandCount(String devType) {
        if (statsMap.get(devType) == null ) {
            return 0;
        } else {
            return statsMap.get(devType);
        }
    }

    /**
     * The first call stores the design's current code, so the design must exist then; later calls
     * return that stored string even if the design's code changes.
     */
    public static String getAltImpl(String name) {
        if (!altImplMap.containsKey(name)) {
            altImplMap.put(name, designMap.get(name).code);
        }
        return altImplMap.get(name);
    }


}
