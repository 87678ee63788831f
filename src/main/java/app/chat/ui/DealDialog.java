package app.chat.ui;

import app.ui.AppWindow;
import app.ui.BufferedPanel;
import app.ui.CommandTable;
import app.ui.Counter;
import app.ui.ImageArrayButton;
import app.ui.ImageButton;
import app.ui.ItemList;
import app.ui.Markers;
import app.ui.SingleSelection;
import app.ui.TextCodec;
import app.ui.ToggleButton;
import app.ui.ToggleImageArrayButton;

import app.ui2.ImageLoader;

import app.text.ServerLink;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.INTChat;

public class DealDialog extends AppWindow implements CommandTable {

   ServerLink link;
   INTChat chat;
   ChatLogPanel owner;
   Thread worker;
   ImageArrayButton inviteButton;
   ImageArrayButton chatButton;
   ImageArrayButton cancelButton;
   ImageArrayButton loadButton;
   ImageArrayButton stopButton;
   ImageArrayButton passButton;
   ImageArrayButton submitButton;
   ImageArrayButton endButton;
   ToggleButton hiddenField;
   ToggleButton modeAButton;
   ToggleButton modeBButton;
   ToggleButton readyCheckbox;
   ToggleButton autoCheckbox;
   ToggleImageArrayButton bannerField;
   ImageButton spinButtons[];
   Counter counters[];
   Counter countLabel;
   ItemList board;
   List historyList;
   Choice modeChoice;
   Choice countChoice;
   short thresholds[] = {1, 3, 5, 10};
   String choiceLabels[] = {
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")
   };
   EditDialog editor;
   RecordDialog recordDialog;
   Hashtable imageCache;
   int countA = 1;
   int countB = 1;
   int highestNumber = 0;
   String title = decodeString("");
   Vector entries;
   public static char SEPARATOR_A = '\u0007';
   public static char SEPARATOR_B = '\u000F';
   char tag = '\0';
   // Shared switch; non-zero values select alternate control paths.
   public static int flowFlag;

   public void handleNotice(String s) {
   }

   public DealDialog(String s, INTChat chat, ChatLogPanel owner, ServerLink link, char tag) {
      super(decodeString("") + s, true);
      title = s;
      this.chat = chat;
      this.tag = tag;
      this.owner = owner;
      this.link = link;
      imageCache = new Hashtable();
      entries = new Vector();
      buildControls();
      setWindowBounds(70, 80, 600, 460);
      editor = new EditDialog(this);
      recordDialog = new RecordDialog(this);
      initLayout();
      String[] columns = {decodeString(""), decodeString(""), decodeString(""), decodeString("")};
      board.appendItem(new Packet(decodeString(""), columns, 0, null, false, 1));
      board.appendItem(new Packet(decodeString(""), columns, 3, null, false, 2));
      board.appendItem(new Packet(decodeString(""), columns, 2, null, false, 3));
      forwardToParent(modeAButton);
   }

   public void paint(Graphics g) {
      g.setColor(ImageLoader.palette[21]);
      g.fillRect(0, 0, width, 29);
      g.setColor(ImageLoader.palette[24]);
      g.drawString(decodeString(""), width - 65, 45);
      g.drawString(decodeString(""), width - 180, 45);
      g.drawLine(width - 180, 90, width - 15, 90);
      g.drawString(decodeString(""), width - 180, 105);
      g.drawString(decodeString(""), width - 180, 120);
      g.drawString(decodeString(""), width - 180, 140);
      g.drawString(decodeString(""), width - 180, 210);
      ImageLoader.drawFrame(g, ImageLoader.cornerBottoms, 0, 24, width, height - 24);
      super.paint(g);
   }

   public void reset() {
      setWindowVisible(false);
      board.reset();
      editor.reset();
      editor = null;
      recordDialog.reset();
      recordDialog = null;
      super.reset();
   }

   public void addEntry(String s) {
      int code = TextCodec.packBytes(s, 0, 4);
      String s1 = null;
      if (code > 0) {
         s1 = owner.textForId(code);
      }
      if (s1 == null) {
         s1 = s.substring(4, s.length() - 1);
      }
      entries.addElement(new ChatEntry(code, s1));
      historyList.add(s1 + decodeString("") + code);
      countLabel.setTextRefresh(String.valueOf(entries.size()), true);
      if (readyCheckbox.isChecked() && autoCheckbox.isChecked() && entries.size() >= thresholds[countChoice.getSelectedIndex()]) {
         forwardToParent(endButton);
      }
   }

   public void showImage(String s) {
      Image image = loadImage(s, true);
      if (image != null) {
         editor.setImage(image, s);
      }
   }

   public void forwardToParent(Component component) {
      int flag = flowFlag;
      if (component == cancelButton) {
         editor.loadEntry(null);
         if (flag == 0) return;
      }
      if (component == loadButton) {
         try {
            Packet entry = getSelectedPacket();
            if (entry != null) {
               editor.loadEntry(entry);
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         if (flag == 0) return;
      }
      if (component == stopButton) {
         board.removeSelected();
         if (flag == 0) return;
      }
      if (component == passButton) {
         recordDialog.setWindowVisible(true);
         if (flag == 0) return;
      }
      if (component == readyCheckbox) {
         boolean enabled = readyCheckbox.isChecked();
         submitButton.setEnabled(enabled);
         inviteButton.setEnabled(enabled);
         chatButton.setEnabled(enabled);
         modeAButton.setEnabled(enabled);
         modeBButton.setEnabled(enabled);
         endButton.setEnabled(enabled);
         if (flag == 0) return;
      }
      if (!readyCheckbox.isChecked()) {
         return;
      }
      if (component == inviteButton) {
         link.sendMessage('I', decodeString("") + TextCodec.toHex(title.length() + 2) + SEPARATOR_A + title + '\0');
         if (flag == 0) return;
      }
      if (component == chatButton) {
         link.sendMessage('I', decodeString(""));
         if (flag == 0) return;
      }
      if (component == modeAButton) {
         modeChoice.select(1);
         countChoice.select(3);
         autoCheckbox.setChecked(true);
         if (flag == 0) return;
      }
      if (component == modeBButton) {
         modeChoice.select(3);
         countChoice.select(0);
         autoCheckbox.setChecked(false);
         if (flag == 0) return;
      }
      if (component == submitButton) {
         Packet dataObj = getSelectedPacket();
         if (dataObj == null) {
            return;
         }
         dataObj.setAsked(true);
         board.repaint();
         historyList.removeAll();
         entries.removeAllElements();
         countLabel.setTextRefresh("", true);
         String s1 = TextCodec.toHex(thresholds[countChoice.getSelectedIndex()]);
         String s2 = TextCodec.encodedFour + TextCodec.toHexBytes(modeAButton.isChecked() ? 1 : 0, 4);
         String s3 = "" + 'Y' + (modeAButton.isChecked() ? '\001' : '\0') + TextCodec.toHex(modeAButton.isChecked() ? countA : countB) + s1 + dataObj.toBinary();
         String s4 = s2 + TextCodec.toHex(2) + s1 + TextCodec.toHex(1) + (char) dataObj.rightAnswer + TextCodec.toHex(s3.length()) + s3;
         link.sendMessage('Y', s4);
         if (flag == 0) return;
      }
      if (component == endButton) {
         link.send('Z');
         if (flag == 0) return;
      }
      if (component == spinButtons[0]) {
         counters[0].setTextRefresh(Integer.toString(--countA), true);
         if (flag == 0) return;
      }
      if (component == spinButtons[1]) {
         counters[0].setTextRefresh(Integer.toString(++countA), true);
         if (flag == 0) return;
      }
      if (component == spinButtons[2]) {
         counters[1].setTextRefresh(Integer.toString(--countB), true);
         if (flag == 0) return;
      }
      if (component == spinButtons[3]) {
         counters[1].setTextRefresh(Integer.toString(++countB), true);
      }
   }

   public void initLayout() {
      setBackground(ImageLoader.palette[1]);
      setWindowIcon(ImageLoader.symbols[0]);
      countLabel.setFillColor(ImageLoader.palette[1]);
      chatButton.setStateImages(ImageLoader.sliderMid);
      inviteButton.setStateImages(ImageLoader.sliderMid);
      bannerField.setStateImages(ImageLoader.thumbsA, ImageLoader.thumbsB);
      readyCheckbox.setStateImages(ImageLoader.checkboxes);
      cancelButton.setStateImages(ImageLoader.sliderRight);
      loadButton.setStateImages(ImageLoader.sliderRight);
      stopButton.setStateImages(ImageLoader.sliderRight);
      passButton.setStateImages(ImageLoader.sliderRight);
      modeAButton.setStateImages(ImageLoader.checkboxes);
      modeAButton.setTextColor(ImageLoader.palette[24]);
      modeAButton.setIconOffset(0, 5);
      modeAButton.setLabelFont(TextCodec.getFont(0, 0, 0));
      modeBButton.setStateImages(ImageLoader.checkboxes);
      modeBButton.setTextColor(ImageLoader.palette[24]);
      modeBButton.setIconOffset(0, 5);
      modeBButton.setLabelFont(TextCodec.getFont(0, 0, 0));
      submitButton.setStateImages(ImageLoader.sliderLeft);
      endButton.setStateImages(ImageLoader.sliderLeft);
      autoCheckbox.setStateImages(ImageLoader.checkboxes);
      autoCheckbox.setLabelFont(TextCodec.getFont(0, 0, 0));
      autoCheckbox.setTextColor(ImageLoader.palette[24]);
      int i = 0;
      while (true) {
         counters[i].setLabelFont(TextCodec.getFont(0, 0, 0));
         counters[i].setTextColor(ImageLoader.palette[24]);
         counters[i].setFillColor(ImageLoader.palette[1]);
         spinButtons[2 * i].setStateImages(ImageLoader.toggles[1], ImageLoader.toggles[1], ImageLoader.toggles[1]);
         spinButtons[2 * i + 1].setStateImages(ImageLoader.toggles[0], ImageLoader.toggles[0], ImageLoader.toggles[0]);
         i++;
         while (i >= 2) {
            editor.applyStyles();
            recordDialog.applyStyle();
            if (flowFlag == 0) {
               return;
            }
         }
      }
   }

   public void applyOptions(boolean flag, boolean flag1, boolean flag2, int i, int j) {
   }

   public void setWindowVisible(boolean flag) {
      super.setWindowVisible(flag);
      editor.setWindowVisible(false);
      recordDialog.setWindowVisible(false);
      if (!flag) {
         readyCheckbox.setChecked(false);
      }
   }

   public Image loadImage(String s, boolean flag) {
      Image image = (Image) imageCache.get(s);
      if (image == null) {
         image = chat.downloadImage(ImageLoader.dataBase + s, true);
      }
      if (image != null) {
         imageCache.put(s, image);
         if (flowFlag == 0) {
            return image;
         }
      }
      imageCache.put(s, ImageLoader.blankImage);
      return image;
   }

   public void sendDealState(int i) {
      int flag = flowFlag;
      modeAButton.setEnabled(true);
      modeBButton.setEnabled(true);
      if (modeAButton.isChecked()) {
         counters[0].setTextRefresh(Integer.toString(++countA), true);
         if (flag != 0)
            counters[1].setTextRefresh(Integer.toString(++countB), true);
      } else {
         counters[1].setTextRefresh(Integer.toString(++countB), true);
      }
      if (!readyCheckbox.isChecked()) {
         entries.removeAllElements();
         historyList.removeAll();
         return;
      }
      String s = "" + Markers.START + '\001' + '\t' + decodeString("");
      s += modeBButton.isChecked() ? decodeString("") + countB : decodeString("") + countA;
      s += Markers.END + decodeString("");
      s += TextCodec.toLatinText(decodeString("")) + (char) (i + 65) + "\n";
      body: {
         if (entries.size() == 0) {
            s += decodeString("");
            if (flag == 0) break body;
         }
         if (modeChoice.getSelectedIndex() == 0) {
            s += decodeString("");
            if (flag == 0) break body;
         }
         if (modeBButton.isChecked()) {
            s += decodeString("") + (entries.size() == 1 ? decodeString("") : TextCodec.toLatinText(decodeString("")));
            int j = 0;
            // with the flag set, the first entry is handled before the bounds check
            boolean skipCheck = flag != 0;
            while (skipCheck || j < entries.size()) {
               skipCheck = false;
               ChatEntry c = (ChatEntry) entries.elementAt(j);
               s = s + Markers.START + TextCodec.toLatinText(c.name) + Markers.END;
               if (j < entries.size() - 1) {
                  s = s + decodeString("");
               }
               link.sendMessage('\003', TextCodec.toLatinText(c.name) + '\0' + (TextCodec.xorChars(SEPARATOR_B, tag)));
               j++;
            }
         } else {
            s += decodeString("") + (entries.size() == 1 ? decodeString("") : TextCodec.toLatinText(decodeString("")));
            int k = 10;
            int k2 = -1;
            select: {
               if (modeChoice.getSelectedIndex() == 2) {
                  k = 20;
                  k2 = -2;
                  if (flag == 0) break select;
               }
               if (modeChoice.getSelectedIndex() != 1) {
                  k2 = 0;
                  if (modeChoice.getSelectedIndex() == 3) {
                     k = 1;
                     if (flag == 0) break select;
                  }
                  if (modeChoice.getSelectedIndex() == 4) {
                     k = 3;
                     if (flag == 0) break select;
                  }
                  if (modeChoice.getSelectedIndex() == 5) {
                     k = 5;
                  }
               }
            }
            int i2 = 0;
            boolean skipCheck = flag != 0;
            while (skipCheck || (i2 < entries.size() && k > 0)) {
               skipCheck = false;
               ChatEntry c = (ChatEntry) entries.elementAt(i2);
               if (c.id > 0) {
                  s = s + TextCodec.toLatinText(c.name) + decodeString("") + k + decodeString("");
                  if (i2 < entries.size() - 1) {
                     s = s + decodeString("");
                  }
                  link.sendMessage('[', "" + '\001' + TextCodec.encodedFour + TextCodec.toHexBytes(c.id, 4) + TextCodec.encodedFour + TextCodec.toHexBytes(k, 4));
                  k += k2;
               }
               i2++;
            }
         }
      }
      link.sendMessage('J', s);
      entries.removeAllElements();
      historyList.removeAll();
      countLabel.setTextRefresh("", true);
   }

   public void setBounds(int i, int j, int k, int l) {
      chatButton.setBounds(k - 130, 2, 128, 24);
      inviteButton.setBounds(k - 260, 2, 128, 24);
      board.setBounds(10, 33, k - 200, l - 65);
      historyList.setBounds(k - 180, 215, 170, l - 270);
      cancelButton.setBounds(10, l - 30, 100, 24);
      loadButton.setBounds(110, l - 30, 60, 24);
      stopButton.setBounds(170, l - 30, 60, 24);
      passButton.setBounds(k - 300, l - 30, 110, 24);
      modeAButton.setBounds(k - 180, 45, 100, 22);
      modeBButton.setBounds(k - 180, 65, 100, 22);
      countLabel.setBounds(k - 83, 195, 70, 24);
      countChoice.setBounds(k - 65, 100, 55, 24);
      submitButton.setBounds(k - 180, 170, 170, 24);
      modeChoice.setBounds(k - 180, 145, 170, 24);
      endButton.setBounds(k - 180, l - 30, 170, 24);
      autoCheckbox.setBounds(k - 180, l - 55, 170, 24);
      spinButtons[0].setBounds(k - 80, 50, 10, 10);
      spinButtons[1].setBounds(k - 30, 50, 10, 10);
      spinButtons[2].setBounds(k - 80, 70, 10, 10);
      spinButtons[3].setBounds(k - 30, 70, 10, 10);
      counters[0].setBounds(k - 70, 48, 40, 17);
      counters[1].setBounds(k - 70, 68, 40, 17);
      super.setBounds(i, j, k, l);
   }

   public void handleAction(Component component, int i, String s, int j, int k) {
   }

   void buildControls() {
      int flag = flowFlag;
      add(chatButton = new ImageArrayButton(decodeString("")));
      add(inviteButton = new ImageArrayButton(decodeString("")));
      SingleSelection togglegroup = new SingleSelection();
      add(bannerField = new ToggleImageArrayButton(togglegroup, true));
      bannerField.setBounds(10, 5, 100, 24);
      bannerField.setText(decodeString(""));
      add(readyCheckbox = new ToggleButton(decodeString(""), null, false));
      readyCheckbox.setBounds(120, 5, 250, 20);
      readyCheckbox.setIconOffset(0, 5);
      add(board = new ItemList(this));
      add(historyList = new List());
      board.selectable = true;
      board.wrapText = true;
      board.setOptions(false, true, true);
      add(cancelButton = new ImageArrayButton(decodeString("")));
      add(loadButton = new ImageArrayButton(decodeString("")));
      add(stopButton = new ImageArrayButton(decodeString("")));
      add(passButton = new ImageArrayButton(decodeString("")));
      add(submitButton = new ImageArrayButton(decodeString("")));
      add(endButton = new ImageArrayButton(decodeString("")));
      add(autoCheckbox = new ToggleButton(null, false));
      autoCheckbox.setText(decodeString(""));
      autoCheckbox.setIconOffset(0, 5);
      add(hiddenField = new ToggleButton(null, false));
      SingleSelection togglegroup1 = new SingleSelection();
      add(modeAButton = new ToggleButton(togglegroup1, true));
      add(modeBButton = new ToggleButton(togglegroup1, true));
      modeAButton.setText(decodeString(""));
      modeAButton.setIconOffset(10, 5);
      modeBButton.setText(decodeString(""));
      modeBButton.setIconOffset(10, 5);
      counters = new Counter[2];
      add(counters[0] = new Counter("", 2));
      add(counters[1] = new Counter("", 2));
      add(countLabel = new Counter("", 1));
      add(countChoice = new Choice());
      int i = 0;
      // with the flag set, the first threshold is added before the bounds check
      boolean checkFirst = true;
      if (flag != 0) {
         BufferedPanel.panelGuard++;
         checkFirst = false;
      }
      while (true) {
         if (checkFirst) {
            if (i < thresholds.length) {
               checkFirst = false;
               continue;
            }
            countChoice.select(3);
            add(modeChoice = new Choice());
            i = 0;
            if (flag == 0) {
               int j = 0;
               while (j < choiceLabels.length) {
                  modeChoice.add(choiceLabels[j]);
                  j++;
               }
               modeChoice.select(1);
               spinButtons = new ImageButton[4];
               int k = 0;
               do {
                  add(spinButtons[k] = new ImageButton());
               } while (++k < 4);
               forwardToParent(readyCheckbox);
               return;
            }
         } else {
            countChoice.add(String.valueOf(thresholds[i]));
         }
         i++;
         checkFirst = true;
      }
   }

   public void setOwner(ChatLogPanel dealcallback) {
      owner = dealcallback;
   }

   Packet getSelectedPacket() {
      try {
         return (Packet) board.getSelected();
      } catch (Exception _ex) {
         return null;
      }
   }

   private static String decodeString(String s)
   {
        char ac[] = s.toCharArray();
        int j = ac.length;
        for(int i = 0; i < j; i++)
        {
            int k = i;
            ac[k] = (char)(ac[k] ^ (i % 5 == 0 ? 99 : i % 5 == 1 ? 48 : i % 5 == 2 ? 83 : i % 5 == 3 ? 91 : 106));
        }

        return new String(ac);
   }

}
