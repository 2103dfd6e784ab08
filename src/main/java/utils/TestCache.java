/*
 * Caches test lists per design name in a static map, seeded when the class loads from a serialized
 * classpath resource named testcache; any load failure leaves the map empty. Null design names are
 * ignored. persistCache writes the map to a testcache file in the working directory, which the
 * loader reads only if that file is on the classpath.
 */
package utils;

import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import simulator.Test;

public class TestCache {
	private static Map<String, List<Test>> testCache = new HashMap<String, List<Test>>();

	static {
		try (ObjectInputStream ois = new ObjectInputStream(TestCache.class.getClassLoader().getResourceAsStream("testcache"))) {
			testCache = (Map<String, List<Test>>)ois.readObject();
		} catch (Exception e) {
		}
	}
	
	public static boolean contains(String design) {
		if(design != null) {
			return testCache.containsKey(design);
		}
		return false;
	}
	
	public static List<Test> get(String design) {
		if(design != null) {
			return testCache.get(design);
		}
		return null;
	}
	
	public static void put(String design, List<Test> tests) {
		if(design != null) {
			testCache.put(design, tests);
		}
	}
	
	public static void persistCache() {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("testcache"));
			oos.writeObject(testCache);
			oos.close();
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
