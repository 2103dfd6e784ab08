package utils;

import java.util.Date;

public class Logger {

	public static void log(Exception e) {
		// Same stream as printStackTrace, so the prefix stays directly before the trace.
		System.err.print(new Date() + " - " + "0.5h" + ": ");
		e.printStackTrace();
	}

	public static void log(String message) {
		System.out.println(new Date() + " - " + "0.5h" + ": "
				+ message);
	}
}
