/*
 * Holds a text area with four buttons that move entries between plain text and the parent dialog's
 * board. Import cuts the text into marker-delimited blocks, builds a Packet from each block's
 * fields and appends it to the board. Export rewrites the area with each board Packet's toText
 * output. Clicks arrive through forwardToParent, which compares the clicked component by identity.
 * Parsing and the parent share highestNumber, which keeps entry numbers rising.
 */
package app.chat.ui;

import app.ui.AppWindow;
import app.ui.Counter;
import app.ui.ImageArrayButton;
import app.ui2.ImageLoader;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.TextArea;
import java.util.Vector;

public class RecordDialog extends AppWindow {
  DealDialog app;
  Counter titleLabel;
  TextArea textArea;
  ImageArrayButton clearButton;
  ImageArrayButton selectAllButton;
  ImageArrayButton importButton;
  ImageArrayButton exportButton;
  
  public RecordDialog(DealDialog _app) {
    super(decodeString(""), true);
    app = _app;
    initComponents();
    setWindowBounds(50, 100, 480, 380);
    applyStyle();
  }
  
  public void paint(Graphics g) {
    ImageLoader.drawFrame(g, ImageLoader.cornerBottoms, 0, 0, width, height);
    super.paint(g);
  }
  
  // Returns the trimmed rest of the line following field, if field occurs between start and end.
  String extractValue(String s, String field, int start, int end) {
    // The search starts at start, but the match only counts if it begins at or before end; the
    // value still runs to the next newline, even past end. For "x\nname: Bob\n" and field "name:",
    // the result is "Bob".
    int pos = s.indexOf(field, start);
    int eol = s.indexOf("\n", pos + field.length());
    if (eol < 0)
      eol = s.length();
    if (pos <= end && pos >= 0)
      return s.substring(pos + field.length(), eol).trim();
    return "";
  }
  
  // Reads every entry block from the text and adds it to the board.
  void parseEntries(String s) {
    int start, end;
    int k = DealDialog.flowFlag;
    // With an empty board, numbering restarts, so imported entries keep their own numbers rather
    // than ones above a cleared list.
    if (app.board.getItemCount() == 0)
      app.highestNumber = 0;
    start = s.indexOf(decodeString(""));
    while (k != 0 || start >= 0) {
      // Searching from start + 30 skips the current block's own marker, so the next marker found
      // ends this block; with none left, the block runs to the end of the text.
      end = s.indexOf(decodeString(""), start + 30);
      if (end < 0)
        end = s.length();
      try {
        Packet r = new Packet();
        String tem[] = new String[4];
        for (int i = 0; i < 4; i++)
          tem[i] = extractValue(s, decodeString("") + i + "", start + 9, end);
        r.number = Integer.parseInt(extractValue(s, decodeString(""), start + 9, end));
        // A number already used is replaced. With highestNumber 5, a parsed 3 becomes 6; a parsed
        // 9 is kept and raises highestNumber to 9.
        if (r.number <= app.highestNumber)
          r.number = ++app.highestNumber;
        if (app.highestNumber < r.number)
          app.highestNumber = r.number;
        r.configure(extractValue(s, decodeString(""), start + 9, end), tem, Integer.parseInt(extractValue(s, decodeString(""), start + 9, end)), extractValue(s, decodeString(""), start + 9, end),
            false, r.number);
        app.board.appendItem(r);
      } catch (Exception e) {
        // A bad block, such as one whose number field is empty and makes parseInt throw, is
        // skipped and the loop goes on.
        e.printStackTrace();
      }
      // With flowFlag 0, reaching the text's end stops the loop; otherwise the next pass begins at
      // the marker just found.
      if (end == s.length() && k == 0)
        start = -1;
      else
        start = end;
    }
  }
  
  public void forwardToParent(Component comp) {
    int k = DealDialog.flowFlag;
    if (comp == clearButton) {
      textArea.setText("");
      // With flowFlag 0, each button's branch returns after its own action.
      if (k == 0)
        return;
    }
    if (comp == selectAllButton) {
      textArea.selectAll();
      if (k == 0)
        return;
    }
    if (comp == importButton) {
      parseEntries(textArea.getText());
      if (k == 0)
        return;
    }
    if (comp == exportButton) {
      textArea.setText("");
      Vector h = app.board.getItems();
      for (int i = 0; i < h.size(); i++) {
        Packet e;
        try {
          e = (Packet) h.elementAt(i);
        } catch (Exception ex) {
          // Items that are not Packets fail the cast and are left out of the export.
          continue;
        }
        textArea.append(e.toText());
      }
    }
  }
  
  void applyStyle() {
    setBackground(ImageLoader.palette[1]);
    titleLabel.setTextColor(ImageLoader.palette[24]);
    clearButton.setStateImages(ImageLoader.sliderRight);
    selectAllButton.setStateImages(ImageLoader.sliderRight);
    importButton.setStateImages(ImageLoader.sliderLeft);
    exportButton.setStateImages(ImageLoader.sliderLeft);
  }
  
  public void setBounds(int x, int y, int w, int h) {
    // At 480 by 380, the text area is 460 by 310, and the buttons sit 35 pixels above the bottom
    // edge, with import at x 230 and export at x 350.
    textArea.setBounds(10, 30, w - 20, h - 70);
    clearButton.setBounds(10, h - 35, 70, 24);
    selectAllButton.setBounds(80, h - 35, 70, 24);
    importButton.setBounds(w - 250, h - 35, 120, 24);
    exportButton.setBounds(w - 130, h - 35, 120, 24);
    super.setBounds(x, y, w, h);
  }
  
  void initComponents() {
    
    add(titleLabel = new Counter(decodeString("")));
    titleLabel.setBounds(10, 7, 300, 20);
    add(clearButton = new ImageArrayButton(decodeString("")));
    add(selectAllButton = new ImageArrayButton(decodeString("")));
    add(exportButton = new ImageArrayButton(decodeString("")));
    add(importButton = new ImageArrayButton(decodeString("")));
    add(textArea = new TextArea());
  }
  
  // XOR-decodes an obfuscated string literal.
  private static String decodeString(String s) {
    char[] ca = s.toCharArray();
    // The key cycles every five characters by position; XOR is its own inverse, so the same pass
    // applied twice gives back the input.
    for (int i = 0, len = ca.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 43;
          break;
        case 1:
          key = 11;
          break;
        case 2:
          key = 87;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 2;
          break;
      }
      ca[i] = (char) (ca[i] ^ key);
    }
    return new String(ca);
  }
  
}
