/*
 * Holds a static tree of folders and designs, starting at root and addressed by slash-separated
 * paths. Each path walk matches one segment per level against the children there:
 * getOrCreateFolder adds missing folders, getAndRemove detaches a matching design, and
 * collapseFolder marks the folder it reaches. moveFile combines the first two. The static block
 * builds the default folders and a Settings design when the class loads; reset adds them to
 * whatever root holds, so MemorySystem.reset empties root first.
 */
package controller.data;

import java.util.ArrayList;
import java.util.List;

import model.Design;
import model.File;
import model.Folder;

public class FileSystemRoot {

    /**
     * Top-level entries; MemorySystem replaces this list on load and reset.
     */
    public static List<File> root = new ArrayList<>();

    static {
        reset();
    }

    /**
     * Example: for "A/B" where only folder A exists, the walk enters A, creates B inside it and
     * returns B.
     */
    public static Folder getOrCreateFolder(String s) {
        String[] pathElements = s.split("/");

        List<File> files = root;
        Folder result = null;

        for (String segment : pathElements) {
            boolean found = false;
            for (File f : files) {
                // Only folders match a segment, so a design with the same name does not stop a
                // folder of that name from being created.
                if (f instanceof Folder && f.getName().equals(segment)) {
                    found = true;
                    result = (Folder) f;
                    files = result.files;
                    break;
                }
            }
            if (!found) {
                result = new Folder(segment);
                files.add(result);
                files = result.files;
            }
        }

        if (result.getName().equals(pathElements[pathElements.length - 1])) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * newPath names the destination folder, which is created if missing; if no design is found at
     * oldPath nothing changes.
     */
    public static void moveFile(String oldPath, String newPath) {
        Design d = getAndRemove(oldPath);
        if (d != null) {
            getOrCreateFolder(newPath).addFile(d);
        }
    }

    /**
     * A design matching the segment at the current level is removed and returned at once, even
     * before the last segment; the immediate return keeps the removal from disturbing the index
     * loop.
     */
    private static Design getAndRemove(String s) {
        String[] pathElements = s.split("/");

        List<File> files = root;
        Folder result = null;

        for (String segment : pathElements) {
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                if (f instanceof Folder && f.getName().equals(segment)) {
                    result = (Folder) f;
                    files = result.files;
                    break;
                }
                if (f instanceof Design && f.getName().equals(segment)) {
                    files.remove(f);
                    return (Design) f;
                }
            }
        }
        return null;
    }

    /**
     * The first segment must match a root folder; a later segment with no match leaves the walk at
     * the last folder found, which is the one collapsed.
     */
    public static void collapseFolder(String path) {
        String[] pathElements = path.split("/");
        List<File> goal = root;

        Folder f = null;
        for (int i = 0; i < pathElements.length; i++) {
            for (File x : goal) {
                if (x instanceof Folder && ((Folder) x).name.equals(pathElements[i])) {
                    f = (Folder) x;
                    goal = f.files;
                    break;
                }
            }
        }
        f.collapsed = true;
    }


    /**
     * Each name carries a backslash before the slash, so "Documents\\/Briefings\\" splits into
     * "Documents\" and "Briefings\", putting Briefings and Manual inside the Documents folder.
     */
    public static void reset() {
        getOrCreateFolder("Documents\\");
        getOrCreateFolder("Documents\\/Briefings\\");
        getOrCreateFolder("Documents\\/Manual\\");
        getOrCreateFolder("Tasks\\");
        getOrCreateFolder("Completed\\");
        Design d = new Design();
        d.name = "Settings";
        root.add(d);
    }


}
