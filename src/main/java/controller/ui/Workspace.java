/*
 * Shows the open design in a tabbed panel: briefing, specification and finished code are wrapped
 * and drawn here as scrollable text, while code, options and statistics tabs are left to
 * CodeEditor, Options and Statistics. The constructor stores itself in a static instance that
 * every static method acts on, so a Workspace must exist before any of them is called.
 * setCurrentDesign rebuilds the tabs and loads the editor, and the editor's text is copied back
 * into the design and saved through MemorySystem when designs are switched or activation changes.
 */
package controller.ui;

import controller.data.DesignRepo;
import controller.data.MemorySystem;

import engine.AudioEngineSystem;
import engine.GameObject;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import model.Design;

public class Workspace extends UIController implements GameObject {
  private static Workspace instance;
  private Design currentDesign;
  private String title = "WORKSPACE";
  private int offset = 0;
  private String[] content = null;
  /**
   * Visible text rows, the frame height less 6; text starts at y + 5.
   */
  int height;

  public Workspace(int x, int y, int w, int h) {
    super(x, y, w, h);
    height = h - 6;
    instance = this;
    AudioEngineSystem.stopPlayingCurrentSound();
  }

  @Override
  public boolean step(float td) {
    // Input is ignored while inactive or while any dialog is open.
    if (!active) {
      return false;
    }
    if (!GlobalUIController.dialogs.isEmpty()) {
      return false;
    }
    boolean draw = false;
    for (KeyEvent e : InputSystem.eventQueue) {
      // Plain Tab moves forward and Shift+Tab, checked last, moves back; Tab with Control does
      // nothing here.
      if (e.getKeyChar() == '\t' && !e.isShiftDown() && !e.isControlDown()) {
        nextTab();
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_UP) {
        // content comes from the last draw and is null on tabs drawn elsewhere, so scrolling is
        // ignored there.
        if (content == null) {
          continue;
        }
        offset = offset == 0 ? 0 : offset - 1;
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        if (content == null) {
          continue;
        }
        if (offset + height < content.length) {
          offset++;
        }
        draw = true;
      }

      else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
        offset = offset <= height ? 0 : offset - height;
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
        if (content == null) {
          continue;
        }
        // A full page is moved while another follows, else the last page is shown, clamped to 0
        // for short text.
        if (offset + height * 2 < content.length) {
          offset += height;
        } else {
          offset = content.length - height;
        }
        if (offset < 0) {
          offset = 0;
        }
        draw = true;
      }

      else if (e.getKeyChar() == '\t' && e.isShiftDown() && !e.isControlDown()) {
        prevTab();
        draw = true;
      }
    }
    return draw;
  }

  @Override
  public void draw(Graphics2D g) {
    drawFrame(active, title, g);
    if (tabs != null && !tabs.isEmpty() && tabs.size() > 1) {
      drawTabRow(g);
    }
    g.setColor(GraphicsSystem.BRIGHT);

    // Recomputed every frame from the active tab, so step scrolls against the text last shown.
    content = null;
    if (getActiveTab().equals("Briefing")) {
      content = addLineBreaks(currentDesign.briefing).split("\n");
    } else if (getActiveTab().equals("Specification")) {
      content = addLineBreaks(currentDesign.spec).split("\n");
    } else if (getActiveTab().equals("Finished Design")) {
      content = addLineBreaks(currentDesign.code).split("\n");
    }
    if (content != null) {
      StringBuilder sb = new StringBuilder();
      // Finished Design always shows from the top, ignoring the scroll offset.
      int offset = !getActiveTab().equals("Finished Design") ? instance.offset : 0;
      for (int i = offset; i < offset + height; i++) {
        if (i >= content.length) {
          break;
        }
        sb.append(content[i]).append('\n');
      }
      drawText(g, sb.toString());

      if (content.length > height) {
        int scrollBarOffset = height * offset / content.length;
        int scrollBarHeight = height * height / content.length + 1;
        String scrollBar = "";
        for (int i = 0; i < scrollBarHeight; i++) {
          if (scrollBarOffset + i >= height) {
            break;
          }
          scrollBar += "|\n";
        }
        drawStringWithLineBreaks(g, scrollBar, x + w - 2, y + 5 + scrollBarOffset);
      }
    }
  }

  private void drawText(Graphics2D g, String string) {
    drawStringWithLineBreaks(g, addLineBreaks(string), x + 1, y + 5);
  }

  /**
   * Word-wraps s to the frame width less 2, counted from the last newline. The break goes at the
   * last space, which is dropped; with no space in the line, the current index is remembered and
   * the break goes before it one step later. Example, w = 12: "hello world" reaches the limit at
   * index 10 and the space at 5 becomes the newline.
   */
  private String addLineBreaks(String s) {
    int lastLineBreak = 0;
    int lastSpace = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '\n') {
        lastLineBreak = i;
        continue;
      }
      if (i - lastLineBreak >= w - 2) {
        if (lastSpace <= lastLineBreak) {
          lastSpace = i;
        } else {
          // A forced break (no space in the line) keeps the character it breaks before.
          s = s.substring(0, lastSpace) + "\n" + s.substring(s.charAt(lastSpace) == ' ' ? lastSpace + 1 : lastSpace);
          // Resuming just before the new newline lets the next step read it and move lastLineBreak
          // there.
          i = lastSpace - 1;
          lastLineBreak = i;
        }
      } else if (s.charAt(i) == ' ') {
        lastSpace = i;
      }
    }
    return s;
  }

  public static void setCurrentDesign(Design d) {
    // Reselecting the open design keeps its tabs, scroll position and editor text.
    if (instance.currentDesign == d) {
      return;
    }
    instance.offset = 0;
    instance.content = null;
    // Editor text is written back before currentDesign changes, so it lands in the design being
    // left.
    if (instance.currentDesign != null && instance.currentDesign.code != null) {
      setCurrentDesignCode(CodeEditor.getCode());
      CodeEditor.setCode("");
      MemorySystem.save();
    }
    instance.title = "WORKSPACE - " + d.getName();
    instance.tabs.clear();
    instance.activeTabElement = 0;
    CodeEditor.setActive(false);
    Options.setActive(false);
    Statistics.setActive(false);
    if (d.briefing != null) {
      instance.tabs.add("Briefing");
    }
    if (d.spec != null) {
      instance.tabs.add("Specification");
    }
    // A completed design keeps its original code for Finished Design while the editor loads its
    // alternative implementation.
    if (d.code != null) {
      instance.activeTabElement = 0;
      if (d.completed) {
        instance.tabs.add("Finished Design");
        instance.tabs.add("Working Design");
        CodeEditor.setCode(DesignRepo.getAltImpl(d.name));
      } else {
        instance.tabs.add("Design");
        CodeEditor.setCode(d.code);
      }
    }
    // Only the Settings design gets Options and Statistics tabs, with Options made active.
    if (d.name.equals("Settings")) {
      Options.setActive(true);
      instance.tabs.add("Options");
      instance.tabs.add("Statistics");
    }
    instance.currentDesign = d;
  }

  public static boolean isActive() {
    return instance.active;
  }

  public static void toggleActive() {
    // Saving before the flip keeps the editor text in either direction.
    setCurrentDesignCode(CodeEditor.getCode());
    MemorySystem.save();
    instance.active = !instance.active;
    if (isActive()) {
      QuickHelp.addShortcut("ESC", "Activate Explorer");
      CodeEditor.setActive(false);
      if (instance.tabs.size() > 1) {
        QuickHelp.addShortcut("TAB", "Switch Tabs");
      }
      if (instance.getActiveTab().equals("Design") || instance.getActiveTab().equals("Working Design")) {
        goToCode();
      }
    }
    if (!instance.active) {
      CodeEditor.disableTextCursor();
    }
  }

  /**
   * Edits replace an unfinished design's code; for a completed design they go to altImplMap under
   * its name, leaving the finished code intact. No open design, or one without code, is ignored.
   */
  public static void setCurrentDesignCode(String code) {
    if (instance.currentDesign != null && instance.currentDesign.code != null) {
      if (!instance.currentDesign.completed) {
        instance.currentDesign.code = code;
      } else {
        DesignRepo.altImplMap.put(instance.currentDesign.name, code);
      }
    }
  }

  public static Design getCurrentDesign() {
    return instance.currentDesign;
  }

  /**
   * Prefers Design and falls back to Working Design; with neither, the active tab is unchanged.
   */
  public static void goToCode() {
    if (instance.tabs.contains("Design")) {
      instance.setActiveTab("Design");
    } else if (instance.tabs.contains("Working Design")) {
      instance.setActiveTab("Working Design");
    }
  }

  public static void clear() {
    instance.currentDesign = null;
    instance.tabs.clear();
    instance.title = "WORKSPACE";
    CodeEditor.setActive(false);
    Options.setActive(false);
  }

  /**
   * Saves even when the state already matches, and toggles only on a real change.
   */
  public static void setActive(boolean b) {
    setCurrentDesignCode(CodeEditor.getCode());
    MemorySystem.save();
    if (isActive() != b) {
      toggleActive();
    }
  }
}
