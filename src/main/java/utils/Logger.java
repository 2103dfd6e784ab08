/*
 * Prefixes each log line with the date and Main.VERSION; exception traces go to standard error,
 * messages to standard output.
 */
package utils;

import engine.Main;

import java.util.Date;

public class Logger {

	public static void log(Exception e) {
		System.err.print(new Date() + " - " + Main.VERSION + ": ");
		e.printStackTrace();
	}

	public static void log(String message) {
		System.out.println(new Date() + " - " + Main.VERSION + ": "
				+ message);
	}
}
