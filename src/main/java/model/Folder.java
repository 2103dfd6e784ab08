/*
 * Folder holds an ordered list of child entries and renders itself as a text tree. When it is not
 * collapsed, its children are indented beneath its own header line.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class Folder implements File{

	public String name;
	public List<File> files = new ArrayList<File>();
	public boolean collapsed = false;

	public Folder(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void addFile(File f) {
		files.add(f);
	}

	@Override
	public String toString() {
		return name;
	}

	public String toString(boolean lastCall) {

		StringBuilder sb = null;

		// Both branches build the same header; backslashes in the name become forward slashes.
		if (lastCall)
			sb = new StringBuilder("|-- " + name.replace("\\", "/") + "\n");
		else
			sb = new StringBuilder("|-- " + name.replace("\\", "/") + "\n");

		if (!collapsed) {
			for (int i = 0; i < files.size(); i++) {
				boolean lastFile = (i == files.size() - 1);
				if (files.get(i) instanceof Design) {
					if (lastCall)
						sb.append("    ").append(files.get(i).toString(lastFile).replaceAll("\n", "\n    ")).append('\n');
					else
						sb.append("|   ").append(files.get(i).toString(lastFile).replaceAll("\n", "\n|   ")).append('\n');
				} else {
					String s = files.get(i).toString(lastFile);

					if (lastCall) {
						// Folder text always ends in "\n"; dropping it keeps replaceAll from
						// adding a trailing prefixed empty line. An empty string would throw here.
						s = s.substring(0, s.length() - 1);
						sb.append("    ").append(s.replaceAll("\n", "\n    ")).append('\n');
					} else {
						s = s.substring(0, s.length() - 1);
						sb.append("|   ").append(s.replaceAll("\n", "\n|   ")).append('\n');
					}

				}
			}
			// A lone "|" line closes the children of a folder that is not the last call.
			if (!lastCall)
				sb.append("|\n");
		}
		return sb.toString();
	}

}
