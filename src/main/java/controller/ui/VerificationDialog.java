/*
 * Verifies the design currently open in the Workspace and shows the outcome in a modal dialog. The
 * constructor parses the design and, for a completed design, adds a problem when one of its parts
 * leads back to the design through DesignRepo.dependencyMap. Only when no problems remain does it
 * run the tests through a CustomDevice and keep the TestReport. step handles scrolling, button
 * choice and Enter, and on each redraw rebuilds content as either an error list or a text table of
 * test rows starting at offset; draw adds a text scroll bar for long reports.
 */
package controller.ui;

import controller.data.DesignRepo;

import engine.GameState;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.Design;

import simulator.HardwareDesign;
import simulator.Parser;
import simulator.TestExecution;
import simulator.TestReport;
import simulator.devices.CustomDevice;

public class VerificationDialog extends Dialog {
  /**
   * Stays null when compilation problems were found, which is why key handling and draw test it
   * before use.
   */
  private TestReport testReport;
  /**
   * Index into testReport.exes of the topmost table row; screen row i shows test number offset + i
   * + 1.
   */
  private int offset;
  /**
   * Test rows visible per page, also the scroll bar's track length and the threshold for offering
   * the jump button.
   */
  private int height = 27;
  private HardwareDesign hwd;
  /**
   * Chooses whether output columns show simulated values or expected ones; flipped by the second
   * button.
   */
  private boolean showingActualResults = true;
  /**
   * Computed only for a passing report, the only case whose title shows it.
   */
  private int nandCount;

  public VerificationDialog(String designCode, OnDialogListener onDialogListener) {
    super("VERIFICATION", "", Arrays.asList("OK"), onDialogListener);
    Design currentDesign = Workspace.getCurrentDesign();
    hwd = Parser.parseDesign(currentDesign);

    // Parts are read from the alternative implementation stored in DesignRepo and each is searched
    // for a path back to this design.
    if (currentDesign.completed && hwd.compilationProblems.isEmpty()) { // check for circular dependencies
      List<String> partTypes = Parser.parseDeviceTypes(DesignRepo.getAltImpl(currentDesign.name));
      String dependencyPath = null;
      for (String partType : partTypes) {
        // Each part type gets a fresh visited set. Example: design A using B, with B depending on
        // C and C on A, yields "B->C->A" and the message "A->B->C->A".
        dependencyPath = findCircularDependency(currentDesign.name, partType, new HashSet<String>());
        if (dependencyPath != null) {
          hwd.compilationProblems.add("Design contains circular dependency:\n  "
              + currentDesign.name + "->" + dependencyPath);
          break;
        }
      }
    }
    // With problems recorded, testReport stays null and only OK is offered; step then renders the
    // error list.
    if (!hwd.compilationProblems.isEmpty()) {
      return;
    }

    // else: continue with testing
    testReport = createTestReport(hwd);
    if (!testReport.success) {
      // Arrays.asList gives a fixed-size list whose elements can still be replaced, which the
      // relabelling of button 1 in step relies on.
      buttons = Arrays.asList("OK", "SHOW EXPECTED OUTPUTS");
      determineDimensions();
    } else {
      nandCount = DesignRepo.calcStats(designCode);
    }

    // Reports longer than one page also get a button that scrolls to the next failed test.
    if (!testReport.success && testReport.exes.size() > height) {
      buttons = Arrays.asList("OK", "SHOW EXPECTED OUTPUTS", "JUMP TO NEXT FAILED TEST");
      determineDimensions();
    }
  }

  /**
   * Depth-first search from candidate for a path that reaches device, returned as
   * "candidate->...->device" or null. visited is shared by the whole search, so each part is
   * expanded at most once and cycles that avoid device end.
   */
  private String findCircularDependency(String device, String candidate, HashSet<String> visited) {
    if (device.equals(candidate)) {
      return device;
    }

    visited.add(candidate);
    for (String s : DesignRepo.dependencyMap.get(candidate)) {
      if (visited.contains(s)) {
        continue;
      }
      String result = findCircularDependency(device, s, visited);
      if (result != null) {
        // Prefixing this node makes the path read outward from the part the caller started with.
        return candidate + "->" + result;
      }
    }
    return null;
  }

  @Override
  public boolean step(float td) {
    boolean draw = false;
    // A pending drawOnce request is consumed so content gets built even when no key is pressed.
    if (drawOnce) {
      drawOnce = false;
      draw = true;
    }
    for (KeyEvent e : InputSystem.eventQueue) {
      if (e.getKeyCode() == KeyEvent.VK_UP) {
        offset = offset == 0 ? 0 : offset - 1;
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
        // Left and Right wrap around the button row; with three buttons, Left from 0 goes to 2.
        buttonIndex = buttonIndex == 0 ? buttons.size() - 1 : buttonIndex - 1;
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
        buttonIndex = (buttonIndex + 1) % buttons.size();
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        // Only a test table scrolls; the error list has no report.
        if (testReport == null) {
          continue;
        }
        // Scrolling stops once the last test sits on the bottom row.
        if (offset + height < testReport.exes.size()) {
          offset++;
        }
        draw = true;
      }

      else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
        offset = offset <= height ? 0 : offset - height;
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
        if (testReport == null) {
          continue;
        }
        // A full page is moved while another full page follows, else the last page is shown.
        // Example with 60 tests and height 27: offset 0 becomes 27, then 60 - 27 = 33. Fewer tests
        // than a page give a negative offset, clamped to 0 below.
        if (offset + height * 2 < testReport.exes.size()) {
          offset += height;
        } else {
          offset = testReport.exes.size() - height;
        }
        if (offset < 0) {
          offset = 0;
        }
        draw = true;
      } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        // OK reports 1 to the listener only for a passing report, 0 for failures and for
        // compilation problems.
        if (buttonIndex == 0) {
          GlobalUIController.closeDialog(this);
          if (onDialogListener != null) {
            onDialogListener.onFinish(testReport != null && testReport.success ? 1 : 0);
          }
          GameState.deleteGameObject(this);
        } else if (buttonIndex == 1) {
          showingActualResults = !showingActualResults;
          // The label names the view the next press switches to.
          buttons.set(1, showingActualResults ? "SHOW EXPECTED OUTPUTS" : "SHOW ACTUAL OUTPUTS");
        } else if (buttonIndex == 2) {
          // Search starts one past the top row, so repeated presses walk through failures; with
          // none left the offset is unchanged.
          for (int i = offset + 1; i < testReport.exes.size(); i++) {
            if (!testReport.exes.get(i).success) {
              offset = i;
              break;
            }
          }
        }
        draw = true;
      }
    }
    if (draw) {
      // content is rebuilt on every redraw, so it reflects the current offset and view.
      if (!hwd.compilationProblems.isEmpty()) {
        createCompilationErrorDialog();
      } else {
        createTestReportDialog();
      }
      determineDimensions();
      // After sizing to the content, the frame is widened by one column on each side.
      x--;
      w += 2;
    }
    return draw;
  }

  /**
   * Builds content as a fixed-width text table: title block, group header, separator, column
   * names, dashed rule, then up to height test rows from offset. Widths come from
   * determineInputIdLength and determineOutputIdLength so headers and rows line up; each bus
   * column is as wide as the longer of its name and its displayed value.
   */
  private void createTestReportDialog() {
    StringBuilder sbTitle = new StringBuilder();
    if (!testReport.success) {
      int failedN = 0;
      for (TestExecution tx : testReport.exes) {
        if (!tx.success) {
          failedN++;
        }
      }
      sbTitle.append("VERIFICATION FAILED!\n(" + failedN + " of " + testReport.exes.size() + " tests failed)\n\n");
    } else {
      sbTitle.append("VERIFICATION PASSED!\n\n");
    }

    if (testReport.success) {
      sbTitle.append("Total NAND count: " + nandCount + "\n\n");
    }

    StringBuilder sb = new StringBuilder();
    sb.append("Test# ||");
    int inputsLength = determineInputIdLength();
    // The group title is centred when its columns are wider than " Inputs ". Example: width 14
    // leaves 8 spaces, 4 on each side of "Inputs".
    if (inputsLength > " Inputs ".length()) {
      int spaces = inputsLength - "Inputs".length();
      append(sb, ' ', spaces / 2).append("Inputs");
      append(sb, ' ', spaces - spaces / 2).append("||");
    } else {
      sb.append(" Inputs ||");
    }

    int outputsLength = determineOutputIdLength();
    // Both labels are 16 characters, so toggling the view keeps the table width.
    String outStr = showingActualResults ? "Actual Outputs  " : "Expected Outputs";
    outStr = testReport.success ? "Outputs" : outStr;
    if (outputsLength > outStr.length() + 2) {
      int spaces = outputsLength - outStr.length();
      append(sb, ' ', spaces / 2).append(outStr);
      append(sb, ' ', spaces - spaces / 2).append("||");
    } else {
      sb.append(" " + outStr + " ||");
    }
    sb.append(" Result\n");

    // Width of the first header line without its newline, reused for the dashed rule.
    int lineWidth = sb.length() - 1;
    append(sb, ' ', "Test# ".length());
    sb.append("||");
    append(sb, '-', Math.max(inputsLength, " Inputs ".length()));
    sb.append("||");
    append(sb, '-', Math.max(outputsLength, outStr.length() + 2));
    sb.append("||");
    append(sb, ' ', " Result".length());
    sb.append('\n');

    append(sb, ' ', "Test# ".length());
    sb.append("|");

    for (String s : testReport.getInputPinsOnly()) {
      sb.append("| " + s + " ");
    }
    for (String s : testReport.getInputBussesOnly().keySet()) {
      int size = testReport.getInputBussesOnly().get(s);
      // Buses over 8 bits are printed by transform in hex as "0x" and at least four digits, so 6
      // characters are reserved for them.
      size = size > 8 ? 6 : size;
      if (size > s.length()) {
        sb.append('|');
        sb.append(' ').append(s);
        append(sb, ' ', size - s.length() + 1);
      } else {
        sb.append("| " + s + " ");
      }
    }
    // Names narrower than the group title are padded out to the title's width.
    if (inputsLength < " Inputs ".length()) {
      int spaces = " Inputs ".length() - inputsLength;
      append(sb, ' ', spaces);
    }
    sb.append('|');

    for (String s : testReport.getOutputPinsOnly()) {
      sb.append("| " + s + " ");
    }
    for (String s : testReport.getOutputBussesOnly().keySet()) {
      int size = testReport.getOutputBussesOnly().get(s);
      size = size > 8 ? 6 : size;
      if (size > s.length()) {
        sb.append("| ").append(s);
        append(sb, ' ', size - s.length() + 1);
      } else {
        sb.append("| " + s + " ");
      }
    }
    if (outputsLength < outStr.length() + 2) {
      int spaces = outStr.length() - outputsLength + 2;
      append(sb, ' ', spaces);
    }
    sb.append("||");
    append(sb, ' ', " Result".length());
    sb.append('\n');

    append(sb, '-', lineWidth);
    sb.append('\n');

    // At most height rows, fewer on the last page; test numbers are 1-based while exes is 0-based.
    for (int testNo = offset + 1; testNo - offset <= height && testNo <= testReport.exes.size(); testNo++) {
      TestExecution tx = testReport.exes.get(testNo - 1);
      sb.append(String.format("%-5s", (testNo + "")) + " |");
      for (String s : testReport.getInputPinsOnly()) {
        // Padding by name length minus one lines up a one-character value with its column name.
        sb.append("| " + tx.preCond.get(s));
        append(sb, ' ', s.length() - 1);
        sb.append(" ");
      }
      for (String s : testReport.getInputBussesOnly().keySet()) {
        sb.append("| ");
        StringBuilder sbNumber = new StringBuilder();
        for (int i = 0; i < testReport.getInputBussesOnly().get(s); i++) {
          // Bus bits are stored per line under keys name§index, starting at 1, collected in index
          // order and then formatted by transform.
          sbNumber.append(tx.preCond.get(s + "§" + (i + 1)));
        }
        sbNumber = transform(sbNumber);
        sb.append(sbNumber);
        if (sbNumber.length() < s.length()) {
          append(sb, ' ', s.length() - sbNumber.length());
        }
        sb.append(" ");
      }
      if (inputsLength < " Inputs ".length()) {
        int spaces = " Inputs ".length() - inputsLength;
        append(sb, ' ', spaces);
      }
      sb.append('|');

      Set<String> outputPins = testReport.getOutputPinsOnly();

      for (String s : outputPins) {
        if (!showingActualResults) {
          if (tx.postCond.get(s) != null) {
            sb.append("| " + tx.postCond.get(s));
          } else {
            // An output with no expected value in this test shows as x.
            sb.append("| x");
          }
        } else {
          sb.append("| " + tx.actual.get(s));
        }
        append(sb, ' ', s.length() - 1);
        sb.append(" ");
      }
      for (String s : testReport.getOutputBussesOnly().keySet()) {
        sb.append("| ");
        StringBuilder sbNumber = new StringBuilder();
        for (int i = 0; i < testReport.getOutputBussesOnly().get(s); i++) {
          if (!showingActualResults) {
            if (tx.postCond.get(s + "§" + (i + 1)) != null) {
              sbNumber.append(tx.postCond.get(s + "§" + (i + 1)));
            } else {
              sbNumber.append("x");
            }
          } else {
            sbNumber.append(tx.actual.get(s + "§" + (i + 1)));
          }
        }
        sbNumber = transform(sbNumber);
        sb.append(sbNumber);
        if (sbNumber.length() < s.length()) {
          append(sb, ' ', s.length() - sbNumber.length());
        }
        sb.append(" ");
      }
      if (outputsLength < outStr.length() + 2) {
        int spaces = outStr.length() - outputsLength + 2;
        append(sb, ' ', spaces);
      }
      sb.append("||");
      if (tx.success) {
        sb.append(" PASSED\n");
      } else {
        sb.append(" FAILED\n");
      }
    }
    sb.append('\n');

    sbTitle.append(sb);
    content = sbTitle.toString().split("\n");
  }

  /**
   * Output column width as each row emits it: name length + 3 per pin, and the longer of capped
   * bus width or name length, plus 3, per bus, less one because the first column's leading bar
   * belongs to the preceding ||. Example: pins a and b plus 4-bit bus d give 4 + 4 + 7 - 1 = 14.
   */
  private int determineOutputIdLength() {
    int length = 0;
    for (String s : testReport.getOutputPinsOnly()) {
      length += (" " + s + " |").length();
    }
    for (String s : testReport.getOutputBussesOnly().keySet()) {
      int size = testReport.getOutputBussesOnly().get(s);
      size = size > 8 ? 6 : size;
      if (size > s.length()) {
        length += size + 3;
      } else {
        length += (s.length() + 3);
      }
    }
    length--;
    return length;
  }

  /**
   * Same width rule as determineOutputIdLength, applied to inputs.
   */
  private int determineInputIdLength() {
    int length = 0;
    for (String s : testReport.getInputPinsOnly()) {
      length += (" " + s + " |").length();
    }
    for (String s : testReport.getInputBussesOnly().keySet()) {
      int size = testReport.getInputBussesOnly().get(s);
      size = size > 8 ? 6 : size;
      if (size > s.length()) {
        length += size + 3;
      } else {
        length += (s.length() + 3);
      }
    }
    length--;
    return length;
  }

  @Override
  public void draw(Graphics2D g) {
    super.draw(g);
    // Example with 60 tests, height 27 and offset 33: the bar starts 27 * 33 / 60 = 14 rows down
    // and is 27 * 27 / 60 + 1 = 13 rows tall, clipped so it never passes row 27.
    if (testReport != null && testReport.exes.size() > height) {
      int scrollBarOffset = height * offset / testReport.exes.size();
      int scrollBarHeight = height * height / testReport.exes.size() + 1;
      String scrollBar = "";
      for (int i = 0; i < scrollBarHeight; i++) {
        if (scrollBarOffset + i >= height) {
          break;
        }
        scrollBar += "|\n";
      }
      // A passing report's title block has four lines against three for a failure, so its table
      // starts one line lower.
      drawStringWithLineBreaks(g, scrollBar, x + w - 2, y + (testReport.success ? 12 : 11) + scrollBarOffset);
    }
  }

  private void createCompilationErrorDialog() {
    StringBuilder sb = new StringBuilder();
    sb.append("VERIFICATION FAILED!\n\n"
        + "Following errors were found in the design:\n");
    append(sb, '-', "Following errors were found in the design:".length()).append('\n');

    for (String s : hwd.compilationProblems) {

      // Each § followed by digits becomes a bracketed index, so "out§12" reads "out[12]".
      if (s.contains("§")) {
        int pos;
        while ((pos = s.indexOf('§')) >= 0) {
          s = s.replaceFirst("§", "[");
          int i = pos + 1;
          while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            i++;
          }
          s = s.substring(0, i) + "]" + s.substring(i, s.length());
        }
      }

      // The "- " prefix is what makes drawContent switch to left alignment.
      sb.append("- ").append(s).append('\n');
    }
    content = sb.toString().split("\n");
  }

  private TestReport createTestReport(HardwareDesign hwd) {
    CustomDevice device = new CustomDevice("x", hwd);
    return device.testReport;
  }

  /**
   * Formats bus bits given with index 1 first. Up to 8 bits are reversed so the highest index is
   * leftmost: 1,0,0 prints as 001. Longer buses become hex with the first bit least significant:
   * ten bits with only the first set give 0x0001. Any x counts as 0, and an x in the first bit
   * turns every 0 digit into X.
   */
  private StringBuilder transform(StringBuilder sbNumber) {
    if (sbNumber.length() > 8) {
      StringBuilder hex = new StringBuilder();
      int num = 0;
      for (int i = sbNumber.length() - 1; i >= 0; i--) {
        num = (num << 1) + (sbNumber.charAt(i) == '1' ? 1 : 0);
      }
      String hexStr = Integer.toHexString(num);
      hexStr = String.format("%4s", hexStr);
      hexStr = hexStr.replace(' ', '0');

      // an 'x' in the first bit marks the value as undefined
      if (sbNumber.charAt(0) == 'x') {
        hexStr = hexStr.replace('0', 'X');
      }

      hex.append("0x");
      hex.append(hexStr);
      sbNumber = hex;
    } else {
      sbNumber = sbNumber.reverse();
    }
    return sbNumber;
  }

  @Override
  void drawContent(Graphics2D g) {
    // Lines are centred until one contains "- "; that line and all after it are left-aligned at x
    // + 2. Positions are character cells scaled by charW and charH.
    boolean left = false;
    int y = this.y + 5;
    for (String s : content) {
      if (s.contains("- ")) {
        left = true;
      }
      int leftX = x + 2;
      int x = this.x;
      if (left) {
        g.drawString(s, leftX * GraphicsSystem.charW, GraphicsSystem.charH * y++);
      } else {
        g.drawString(s, (x + w / 2 - s.length() / 2) * GraphicsSystem.charW, GraphicsSystem.charH * y++);
      }
    }
  }


}
