/*
 * Design is a tree entry holding a design's text sections (briefing, spec, tests, interface and
 * code), a stats object and completion and custom flags, all public. It shows its name as a
 * display title: a fixed set of internal keys maps to readable titles, and any other name is
 * returned unchanged.
 */
package model;

public class Design implements File {

    public String name;
    public String briefing;
    public String spec;
    public String tests;
    public String iface;
    public String code;
    public Object stats;
    public boolean completed;
    public boolean custom;

    public Design() {
    }

    @Override
    public String getName() {
        // name must be non-null, because switching on a null String throws NullPointerException.
        String name = this.name;
        switch (name) {
            case "BRIEFING0":
                name = "Welcome";
                break;
            case "BRIEFING1":
                name = "We need more pins";
                break;
            case "BRIEFING2":
                name = "Have you met Ted?";
                break;
            case "BRIEFING3":
                name = "Adding things up";
                break;
            case "BRIEFING4":
                name = "Ey Al you!";
                break;
            case "BRIEFING5":
                name = "Sweet DFFs";
                break;
            case "BRIEFING6":
                name = "Great things await";
                break;
            case "BRIEFING7":
                name = "The End?";
                break;
            case "SEQUENTIALLOGIC":
                name = "Sequential Logic";
                break;
            case "SYNTAX":
                name = "Syntax";
                break;
            case "NOTATIONALSYSTEMS":
                name = "Notation Systems";
                break;
            case "INTRODUCTION":
                name = "Introduction";
                break;
        }
        return name;
    }

    @Override
    public String toString(boolean last) {
        // The text is the same whatever last is; Folder adds the indentation around this line.
        if (last)
            return "|-- " + getName();
        else
            return "|-- " + getName();
    }

}
