/*
 * Loads bundled classpath resources: whole text files, the five texts of a design, audio streams,
 * and a font and an icon. The font and icon are first copied into userdata/ under the working
 * directory and then read from there. Failures are mostly swallowed or logged, so callers get null
 * or a fallback instead of an exception.
 */
package utils;

import engine.GraphicsSystem;

import java.awt.Font;
import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Scanner;

import javax.imageio.ImageIO;

import model.Design;

public class Resources {
	static public String defaultUserHome = System.getProperty("user.home")+ "/MHDE/";

	public static String getText(String path) {
		String text = null;
		try (Scanner scanner = new Scanner(Resources.class.getClassLoader().getResourceAsStream(path))) {
			// The \\A delimiter matches only the start of input, so next() returns the whole
			// stream as one token; a missing resource or an empty stream throws here and leaves
			// text null.
			text = scanner.useDelimiter("\\A").next();
		}
		catch (Exception e) {
		}
		if(text != null)
			text = text.replaceAll("\r", "");
		return text;
	}
	
	public static Font getFont(String fontName) {
		Font font = null;
		try {
			// The copy is always named font whatever fontName is, so once that file exists later
			// calls skip the copy and load it.
			String fontPath = getUserHome()+ "font";
			File fontFile = new File(fontPath);
			if(!fontFile.exists()) {
				new File(getUserHome()).mkdirs();
				Files.copy(Resources.class.getClassLoader().getResourceAsStream(fontName + ".ttf"), fontFile.toPath());
			}
			font = Font.createFont(Font.TRUETYPE_FONT, new File(fontPath));
		} catch (Exception e) {
			Logger.log(e);
			// Any failure, including a missing .ttf resource, falls back to
			// GraphicsSystem.fontBackup.
			font = GraphicsSystem.fontBackup;
		}
	    return font;
	}
	
	public static String getUserHome() {
		return "userdata/";
	}
	
	public static Design getDesign(String designName) {
		Design design = new Design();
		design.name = designName;
		// Each text is looked up under the lowercased design name; a missing one stays null.
		design.briefing = getText(designName.toLowerCase() + "/briefing");
		design.spec = getText(designName.toLowerCase() + "/specification");
		design.iface = getText(designName.toLowerCase() + "/iface");
		design.tests = getText(designName.toLowerCase() + "/tests");
		design.code = getText(designName.toLowerCase() + "/design");
		return design;
	}
	
	public static InputStream getAudio(String name) {
	    return new BufferedInputStream(Resources.class.getClassLoader().getResourceAsStream(name + ".wav"));
	}
	
	public static Image getIcon() {
		Image icon = null;
		try {
			String iconPath = getUserHome()+ "icon";
			File iconFile = new File(iconPath);
			if(!iconFile.exists()) {
				new File(getUserHome()).mkdirs();
				Files.copy(Resources.class.getClassLoader().getResourceAsStream("icon.bmp"), iconFile.toPath());
			}
		    icon = ImageIO.read(new File(iconPath));
		} catch (Exception e) {
			Logger.log(e);
			try {
				// This second attempt reads the icon straight from the classpath; if it fails too,
				// null is returned.
				icon = ImageIO.read(Resources.class.getClassLoader().getResource("icon.bmp"));
			} catch (IOException e2) {
				Logger.log(e2);
			}
		}
		
		return icon;
	}
	
	public static PrintStream getGameLog() throws FileNotFoundException {
		return getLog("game");
	}
	
	public static PrintStream getErrorLog() throws FileNotFoundException {
		return getLog("error");
	}
	
	private static PrintStream getLog(String logName) throws FileNotFoundException {
		String logPath = getUserHome() + "game.log";
		File logFile = new File(logPath);
		if(!logFile.exists()) {
			new File(getUserHome()).mkdirs();
		}
		// Append mode keeps earlier output; the directory is created only when game.log is absent.
		return new PrintStream(new FileOutputStream(getUserHome() + logName + ".log", true));
	}
}
