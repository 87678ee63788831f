package app.ui2;

import app.ui.AppWindow;
import app.ui.BufferedPanel;
import app.ui.CommandTable;
import app.ui.ImageArrayButton;
import app.ui.ImageButton;
import app.ui.InputField;
import app.ui.ItemList;
import app.ui.LoadFlag;
import app.ui.Markers;
import app.ui.SingleSelection;
import app.ui.TextCodec;
import app.ui.ToggleButton;
import app.ui.ToggleImageArrayButton;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import unnamed.INTChat;

class ChatDialog extends AppWindow implements CommandTable, java.awt.event.ItemListener, java.awt.event.ActionListener, Runnable, java.awt.event.MouseMotionListener, java.awt.event.MouseListener {
   ChatPanel client;
   ChatSession session;
   String url;
   boolean loading = false;
   boolean retrying = false;
   Thread worker;
   String waitingIds;
   String approvedIds;
   BufferedPanel listPanel;
   ImageButton sendButton;
   ImageArrayButton refreshButton;
   ImageArrayButton startButton;
   ImageArrayButton pageButton;
   ImageArrayButton addButton;
   ImageArrayButton removeButton;
   ToggleImageArrayButton waitingTab;
   ToggleImageArrayButton watchedTab;
   ToggleImageArrayButton ignoredTab;
   ItemList mainView;
   ItemList waitingView;
   ItemList watchedView;
   ItemList ignoreView;
   InputField inputField;
   java.awt.List nickList;
   static final String[] defaultItems = {xorDecode(""), xorDecode(""), xorDecode(""), xorDecode("")};
   java.awt.TextField itemInput;
   String[] optionsB = {xorDecode(""), xorDecode(""), xorDecode("")};
   String[] optionsA = {xorDecode(""), xorDecode(""), xorDecode("")};
   java.awt.PopupMenu contextMenu;
   java.awt.MenuItem replyItem;
   String target = "";
   java.awt.Choice fontChoice = new java.awt.Choice();
   java.awt.Choice sizeChoice = new java.awt.Choice();
   java.awt.Choice presetChoice = new java.awt.Choice();
   static final String[] presetTexts = {xorDecode("")};
   ToggleButton autoScrollCheck;
   ToggleButton columnsCheck;
   ToggleButton holdCheck;
   ToggleButton prefixCheck;
   ToggleButton colorToggle;
   ToggleButton boldToggle;
   ToggleButton italicToggle;
   ToggleButton underlineToggle;
   ColorPalette colorPalette;
   int splitY = 0;
   LoadFlag loadState;
   static final char CHAR_NUL = 0;
   static final char CHAR_SOH = 1;
   static final char CHAR_STX = 2;

   void setIdList(int index, String ids) {
      boolean paused = ImageLoader.paused;
      if(index == 0) {
         this.waitingIds = ids;
         if(paused) {
            approvedIds = ids;
         }
      } else {
         approvedIds = ids;
      }

      if(approvedIds != null && this.waitingIds != null && this.session.mode == 1) {
         this.startButton.setEnabled(true);
      }

   }

   void appendMessage(String key, String message, int id, boolean ignore) {
      boolean paused = ImageLoader.paused;
      if(ignore) {
         ignoreView.addItemWithId(key, message, id);
         if(!paused) {
            return;
         }
      }

      int i = 0;
      int phase = paused?0:1;

      // Messages that mention a listed nick go to the watched view, all others to the waiting view.
      while(true) {
         if(phase != 0) {
            if(i < this.nickList.getItemCount()) {
               phase = 0;
               continue;
            }

            waitingView.addItemWithId(key, message, id);
            return;
         }

         if(message.indexOf(this.nickList.getItem(i)) < 0) {
            ++i;
            phase = 1;
            continue;
         }

         watchedView.addItemWithId(key, message, id);
         return;
      }
   }

   void clearInput() {
      inputField.clear();
   }

   public void mouseDragged(MouseEvent event) {
      if(event.getY() >= 80 && event.getY() <= this.height - 50 && this.getCursor().getType() == 8) {
         this.splitY = event.getY();
         this.layoutChildren();
      }
   }

   public void mouseClicked(MouseEvent event) {
   }

   public void mousePressed(MouseEvent event) {
   }

   public ChatDialog(ChatPanel client, ChatSession session, String url) {
      super(xorDecode("") + session.title + xorDecode("") + session.controller.baseUrl, true);
      this.client = client;
      this.session = session;
      this.url = url;
      this.setWindowBounds(70, 80, 600, 600);
      this.buildLayout();
      this.setWindowVisible(true);
      this.loading = false;
      this.waitingIds = null;
      this.approvedIds = null;
      this.loadState = new LoadFlag();
   }

   public void itemStateChanged(ItemEvent event) {
      boolean paused = ImageLoader.paused;
      if(event.getSource().equals(presetChoice)) {
         inputField.setText(presetChoice.getSelectedItem());
         if(!paused) {
            inputField.requestFocus();
            return;
         }
      }

      if(event.getSource().equals(fontChoice)) {
         inputField.send('\u0003', "" + (char)fontChoice.getSelectedIndex());
         if(!paused) {
            inputField.requestFocus();
            return;
         }
      }

      if(event.getSource().equals(sizeChoice)) {
         mainView.setFontSize(sizeChoice.getSelectedIndex());
         waitingView.setFontSize(sizeChoice.getSelectedIndex());
         watchedView.setFontSize(sizeChoice.getSelectedIndex());
         ignoreView.setFontSize(sizeChoice.getSelectedIndex());
      }

      inputField.requestFocus();
   }

   public void mouseMoved(MouseEvent event) {
      if(event.getY() >= this.splitY - 4 && event.getY() <= this.splitY) {
         this.setCursor(Cursor.getPredefinedCursor(8));
         if(!ImageLoader.paused) {
            return;
         }
      }

      this.setCursor(Cursor.getDefaultCursor());
   }

   public void mouseReleased(MouseEvent event) {
   }

   public synchronized void paint(Graphics g) {
      boolean paused = ImageLoader.paused;
      g.setColor(ImageLoader.palette[21]);
      g.fillRect(0, 0, this.width, 29);

      int x = 4;
      int phase = paused?0:1;
      while(true) {
         switch(phase) {
            case 0:
               g.drawImage(ImageLoader.cornerBottoms[7], x, 24, null);
               x += 24;
               phase = 1;
               break;
            case 1:
               if(x < this.width - 4) {
                  phase = 0;
                  break;
               }

               g.drawImage(ImageLoader.cornerBottoms[0], -5, 24, null);
               g.drawImage(ImageLoader.cornerBottoms[6], this.width - 4, 24, null);
               g.setColor(ImageLoader.palette[1]);
               g.fillRect(0, 46, this.width, this.splitY - 51);
               g.setColor(ImageLoader.palette[0]);
               g.fillRect(0, this.splitY - 5, this.width, this.height - this.splitY - 27);
               g.fillRoundRect(10, this.splitY - 22, 100, 25, 5, 5);
               g.setColor(ImageLoader.palette[1]);
               g.drawLine(2, this.splitY - 2, this.width - 4, this.splitY - 2);
               g.drawLine(2, this.splitY - 3, this.width - 4, this.splitY - 3);
               g.setColor(ImageLoader.palette[0]);
               g.fillRoundRect(10, this.splitY - 22, 100, 25, 6, 6);
               g.setColor(java.awt.Color.white);
               g.setFont(ImageLoader.fonts[2]);
               g.drawString(xorDecode(""), 20, this.splitY - 10);
               super.paint(g);
               if(!paused) {
                  return;
               }

               x += 24;
         }
      }
   }

   public void reset() {
      this.mainView.reset();
      this.waitingView.reset();
      this.watchedView.reset();
      super.reset();
   }

   static void sort(int[] data) {
      quickSort(data, 0, data.length - 1);
   }

   // Sorts data[left..right] in place; the pivot is parked at the right end while partitioning.
   static void quickSort(int[] data, int left, int right) {
      boolean paused = ImageLoader.paused;
      int i = left;
      int j = right;
      if(i >= j) {
         return;
      }

      if(i == j - 1) {
         if(data[i] > data[j]) {
            int e = data[i];
            data[i] = data[j];
            data[j] = e;
         }

         return;
      }

      int pivot = data[(i + j) / 2];
      data[(i + j) / 2] = data[j];
      data[j] = pivot;
      int phase = paused?0:1;

      outer:
      while(true) {
         int step;
         if(phase != 0) {
            if(i < j) {
               phase = 0;
               continue;
            }

            data[right] = data[j];
            data[j] = pivot;
            quickSort(data, left, i - 1);
            quickSort(data, j + 1, right);
            if(!paused) {
               return;
            }

            step = 1;
         } else if(paused) {
            step = 0;
         } else {
            step = 1;
         }

         scanLeft:
         while(true) {
            if(step != 0) {
               int[] values = data;
               int at = i;
               compare:
               while(true) {
                  int lhs = 0;
                  int rhs = 0;
                  int state;
                  check: {
                     if(values[at] <= pivot) {
                        lhs = i;
                        rhs = j;
                        if(paused) {
                           state = 2;
                           break check;
                        }

                        if(lhs < rhs) {
                           step = 0;
                           continue scanLeft;
                        }
                     }

                     if(paused) {
                        state = 0;
                     } else {
                        state = 1;
                     }
                  }

                  while(true) {
                     switch(state) {
                        case 0:
                           --j;
                           state = 1;
                           continue;
                        case 1:
                           lhs = pivot;
                           rhs = data[j];
                           state = 2;
                           continue;
                        default: {
                           int lo;
                           int hi;
                           if(lhs <= rhs) {
                              lo = i;
                              hi = j;
                              if(!paused) {
                                 if(lo < hi) {
                                    state = 0;
                                    continue;
                                 }

                                 lo = i;
                                 hi = j;
                              }
                           } else {
                              lo = i;
                              hi = j;
                           }

                           if(lo < hi) {
                              int tmp = data[i];
                              data[i] = data[j];
                              values = data;
                              at = j;
                              if(!paused) {
                                 values[at] = tmp;
                                 phase = 1;
                                 continue outer;
                              }

                              continue compare;
                           }

                           phase = 1;
                           continue outer;
                        }
                     }
                  }
               }
            }

            ++i;
            step = 1;
         }
      }
   }

   public void forwardToParent(java.awt.Component comp) {
      boolean paused = ImageLoader.paused;
      if(comp == this.autoScrollCheck) {
         boolean checked = this.autoScrollCheck.isChecked();
         this.watchedView.autoScroll = checked;
         this.waitingView.autoScroll = checked;
         this.mainView.autoScroll = checked;
      }

      if(comp == this.columnsCheck) {
         this.mainView.setColumns(this.columnsCheck.isChecked(), this.optionsA);
         this.waitingView.setColumns(this.columnsCheck.isChecked(), this.optionsB);
         this.ignoreView.setColumns(this.columnsCheck.isChecked(), this.optionsB);
         this.watchedView.setColumns(this.columnsCheck.isChecked(), this.optionsB);
         if(!paused) {
            return;
         }
      }

      if(comp == this.waitingTab) {
         this.waitingView.setVisible(true);
         this.listPanel.setVisible(false);
         this.ignoreView.setVisible(false);
         if(!paused) {
            return;
         }
      }

      if(comp == this.watchedTab) {
         this.listPanel.setVisible(true);
         this.waitingView.setVisible(false);
         this.ignoreView.setVisible(false);
         if(!paused) {
            return;
         }
      }

      if(comp == this.ignoredTab) {
         this.ignoreView.setVisible(true);
         this.listPanel.setVisible(false);
         this.waitingView.setVisible(false);
         if(!paused) {
            return;
         }
      }

      if(comp == this.addButton) {
         if(this.itemInput.getText().length() != 0) {
            this.nickList.add(this.itemInput.getText());
         }

         this.itemInput.setText("");
         if(!paused) {
            return;
         }
      }

      if(comp == this.removeButton) {
         int selectedIndex = this.nickList.getSelectedIndex();
         if(selectedIndex >= 0) {
            this.nickList.remove(selectedIndex);
         }

         if(!paused) {
            return;
         }
      }

      if(comp == this.sendButton || comp == this.inputField) {
         if(this.inputField.getPending() != null) {
            String text = this.inputField.getText();
            int code = 11;
            if(this.prefixCheck.isChecked()) {
               text = Markers.START + '\u0001' + (char)code + xorDecode("") + Markers.END + '\u0001' + '\0' + text;
            }

            this.session.connection.sendMessage('J', TextCodec.toLatinText(text));
         }

         this.inputField.setText((String)null);
         this.inputField.requestFocus();
         if(!paused) {
            return;
         }
      }

      if(comp == this.colorToggle) {
         this.colorPalette.setVisible(this.colorToggle.isChecked());
         if(!paused) {
            return;
         }
      }

      if(comp == this.boldToggle || comp == this.italicToggle || comp == this.underlineToggle) {
         int style;
         styleSelect: {
            if(comp == this.boldToggle) {
               style = this.boldToggle.isChecked()?1:2;
               if(!paused) {
                  break styleSelect;
               }
            }

            if(comp == this.italicToggle) {
               style = this.italicToggle.isChecked()?4:5;
               if(paused) {
                  style = this.underlineToggle.isChecked()?14:15;
               }
            } else {
               style = this.underlineToggle.isChecked()?14:15;
            }
         }

         this.inputField.send('\u0002', "" + (char)style);
         this.inputField.requestFocus();
         if(!paused) {
            return;
         }
      }

      if(comp == this.refreshButton) {
         if(this.session.socket != null) {
            return;
         }

         this.mainView.reset((String)null);
         this.waitingView.reset((String)null);
         this.watchedView.reset((String)null);
         this.ignoreView.reset((String)null);
         this.session.connection.sendMessage('I', "");
         if(!paused) {
            return;
         }
      }

      if(comp == this.startButton) {
         if(!this.loading) {
            this.worker = new Thread(this);
            this.worker.start();
            if(paused) {
               this.startButton.setText(xorDecode(""));
               this.loadState.setRunning(false);
            }
         } else {
            this.startButton.setText(xorDecode(""));
            this.loadState.setRunning(false);
         }

         if(!paused) {
            return;
         }
      }

      if(comp == this.pageButton) {
         this.ignoredTab.setChecked(true);
         this.forwardToParent(this.ignoredTab);
         if(this.retrying) {
            this.loadState.running = false;
            return;
         }

         this.retrying = true;
         this.pageButton.setName(xorDecode(""));
         this.worker = new Thread(this);
         this.worker.start();
         if(!paused) {
            return;
         }
      }

      if(comp == this.holdCheck) {
         this.session.connection.sendMessage('W', "" + (char)(this.holdCheck.isChecked()?1:0));
      }

   }

   public void actionPerformed(ActionEvent event) {
      String cmd = event.getActionCommand();
      if(cmd.equals(xorDecode(""))) {
         this.session.connection.sendMessage('@', TextCodec.toLatinText(this.target + xorDecode("") + this.client.baseUrl + '\u0000' + '\u0007' + xorDecode("")));
         if(!ImageLoader.paused) {
            return;
         }
      }

      if(cmd.equals(xorDecode(""))) {
         this.session.connection.sendMessage('D', TextCodec.toHex(this.client.userId) + TextCodec.toLatinText(this.target) + xorDecode("") + this.client.flags + '\u0000' + '\u0007' + TextCodec.toLatinText(xorDecode("") + this.client.userId + xorDecode("")));
      }

   }

   public void mouseEntered(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
      this.setCursor(Cursor.getDefaultCursor());
   }

   public void applyOptions(boolean bold, boolean italic, boolean underline, int font, int color) {
      this.fontChoice.select(font);
      this.boldToggle.setChecked(bold);
      this.italicToggle.setChecked(italic);
      this.underlineToggle.setChecked(underline);
   }

   void insertColor(String text, int index) {
      this.inputField.send('\u0001', "" + (char)index);
      this.colorPalette.setVisible(false);
      this.colorToggle.setChecked(false);
      this.inputField.requestFocus();
   }

   void applyTheme() {
      this.setBackground(ImageLoader.palette[0]);
      this.listPanel.setBackground(ImageLoader.palette[1]);
      this.setWindowIcon(ImageLoader.symbols[0]);
      this.sendButton.setStateImages(ImageLoader.wideButtons);
      this.refreshButton.setStateImages(ImageLoader.sliderMid);
      this.startButton.setStateImages(ImageLoader.sliderMid);
      this.pageButton.setStateImages(ImageLoader.sliderMid);
      this.waitingTab.setStateImages(ImageLoader.thumbsA, ImageLoader.thumbsB);
      this.watchedTab.setStateImages(ImageLoader.thumbsA, ImageLoader.thumbsB);
      this.ignoredTab.setStateImages(ImageLoader.thumbsA, ImageLoader.thumbsB);
      this.addButton.setStateImages(ImageLoader.sliderLeft);
      this.removeButton.setStateImages(ImageLoader.sliderLeft);
      this.autoScrollCheck.setStateImages(ImageLoader.checkboxes);
      this.columnsCheck.setStateImages(ImageLoader.checkboxes);
      this.holdCheck.setStateImages(ImageLoader.checkboxes);
      this.prefixCheck.setStateImages(ImageLoader.checkboxes);
      this.colorToggle.setStateImages(ImageLoader.bigButtons[3]);
      this.boldToggle.setStateImages(ImageLoader.bigButtons[0]);
      this.italicToggle.setStateImages(ImageLoader.bigButtons[1]);
      this.underlineToggle.setStateImages(ImageLoader.bigButtons[2]);
      this.repaint();
   }

   public java.awt.Image loadImage(String key, boolean delayed) {
      return this.session.mode == 1 && key.indexOf(xorDecode("")) < 0?null:this.session.loadImage(key, delayed);
   }

   void sendCommand(char code, int id) {
      this.dispatchCommand(code, id, (String)null);
   }

   void dispatchCommand(char postId, int id, String text) {
      boolean paused = ImageLoader.paused;
      if(postId == 1) {
         this.mainView.removeItem(id);
         if(!paused) {
            return;
         }
      }

      if(this.waitingView.removeItem(id) == null && this.watchedView.removeItem(id) == null) {
         this.ignoreView.removeItem(id);
      }

      if(postId == 0) {
         this.mainView.addItemWithId((String)null, text, id);
      }

   }

   public void handleAction(java.awt.Component src, int action, String text, int value, int y) {
      boolean paused = ImageLoader.paused;
      if(action == 1) {
         if(this.loadImage(text, true) != null) {
            this.inputField.send('\u0005', "" + text);
         }

         this.inputField.requestFocus();
         if(!paused) {
            return;
         }
      }

      if(action == 2) {
         this.client.applet.openHTMLWindow(text);
         if(!paused) {
            return;
         }
      }

      if(action == 5 || action == 4 || action == 6) {
         handled: {
            if(action == 5) {
               quoted: {
                  if(src == this.mainView) {
                     this.inputField.setText(text);
                     this.inputField.requestFocus();
                     if(!paused) {
                        break quoted;
                     }
                  }

                  this.mainView.addItemWithId((String)null, text, value);
                  this.session.connection.sendMessage('K', "" + (char)0 + TextCodec.toHexBytes(value, 4) + TextCodec.toLatinText(text));
               }

               if(!paused) {
                  break handled;
               }
            }

            if(action == 4) {
               this.inputField.setText(text);
               this.inputField.requestFocus();
               if(!paused) {
                  break handled;
               }
            }

            if(action == 6) {
               this.session.connection.sendMessage('J', TextCodec.toLatinText(text));
            }
         }

         if(src == this.mainView) {
            this.mainView.removeSelected();
            if(!paused) {
               return;
            }
         }

         if(src == this.waitingView) {
            this.waitingView.removeSelected();
            if(!paused) {
               return;
            }
         }

         if(src == this.ignoreView) {
            this.ignoreView.removeSelected();
            if(paused) {
               this.watchedView.removeSelected();
            }
         } else {
            this.watchedView.removeSelected();
         }

         if(!paused) {
            return;
         }
      }

      if(action == 7) {
         if(src == this.mainView) {
            this.session.connection.sendMessage('K', "" + (char)1 + TextCodec.toHexBytes(value, 4));
            if(!paused) {
               return;
            }
         }

         this.session.connection.sendMessage('K', "" + (char)2 + TextCodec.toHexBytes(value, 4));
         if(!paused) {
            return;
         }
      }

      if(action == 0) {
         this.target = text;
         this.replyItem.setLabel(text);
         this.contextMenu.show(this, 2 + value, 33 + y);
      }

   }

   public void run() {
      boolean paused = ImageLoader.paused;
      int recordLength = 0;
      int pos = 0;
      int indexA = 0;
      int indexB = 0;
      this.loadState.setRunning(true);
      if(this.retrying) {
         this.retrying = false;
         this.pageButton.setEnabled(false);
         String page = this.client.applet.getHTMLPage(INTChat.getHTMLAddres(xorDecode(""), 0), false, this.loadState, false);
         this.pageButton.setName(xorDecode(""));
         if(!this.loadState.running) {
            this.retrying = false;
            return;
         }

         int phase = paused?0:1;
         // Entries are separated by \u0001 between key and message and by \u0002 after the message.
         while(true) {
            if(phase != 0) {
               if(this.loadState.running && pos < page.length() - 1) {
                  phase = 0;
                  continue;
               }

               this.retrying = false;
               this.pageButton.setEnabled(true);
               return;
            }

            int keyEnd = page.indexOf(1, pos + 1);
            String key = page.substring(pos, keyEnd);
            int messageStart = keyEnd + 1;
            int messageEnd = page.indexOf(2, messageStart + 1);
            String message = page.substring(messageStart, messageEnd);
            pos = messageEnd + 1;
            this.ignoreView.addItemWithId(key, Markers.START + '\u0001' + xorDecode("") + key + xorDecode("") + Markers.END + message, -1);
            phase = 1;
         }
      }

      if(this.loading) {
         return;
      }

      this.loading = true;
      this.startButton.setText(xorDecode(""));
      this.repaint();
      done: {
         Throwable failure;
         failed: {
            String page;
            int[] listA;
            int[] listB;
            int readNext;
            try {
               page = this.client.applet.getHTMLPage(this.url, false, this.loadState, false);
               if(!this.loadState.running) {
                  this.loading = false;
                  return;
               }

               listA = new int[this.waitingIds.length() / 4 + 1];
               listB = new int[this.approvedIds.length() / 4 + 1];
               int index = 0;
               int phase = paused?0:1;
               while(true) {
                  if(phase != 0) {
                     if(index < listA.length - 1) {
                        phase = 0;
                        continue;
                     }

                     index = 0;
                     if(!paused) {
                        int step = paused?0:1;
                        while(true) {
                           if(step != 0) {
                              if(index < listB.length - 1) {
                                 step = 0;
                                 continue;
                              }

                              listA[listA.length - 1] = Integer.MAX_VALUE;
                              sort(listA);
                              listB[listB.length - 1] = Integer.MAX_VALUE;
                              sort(listB);
                              listA[listA.length - 1] = -1;
                              listB[listB.length - 1] = -1;
                              if(!paused) {
                                 if(paused) {
                                    readNext = 0;
                                    break;
                                 }

                                 readNext = 1;
                                 break;
                              }
                           } else {
                              listB[index] = TextCodec.packBytes(this.approvedIds, 4 * index, 4);
                           }

                           ++index;
                           step = 1;
                        }

                        break;
                     }
                  } else {
                     listA[index] = TextCodec.packBytes(this.waitingIds, 4 * index, 4);
                  }

                  ++index;
                  phase = 1;
               }
            } catch (Exception e) {
               failure = e;
               break failed;
            }

            // The page holds records: a length at the start, an id at offset 3, then key and message.
            records:
            while(true) {
               int phase;
               read: {
                  parsed: {
                     try {
                        while(true) {
                           if(readNext == 0) {
                              recordLength = TextCodec.packBytes(page, pos, 2);
                              break parsed;
                           }

                           if(pos >= page.length() - 7) {
                              break;
                           }

                           readNext = 0;
                        }
                     } catch (Exception e) {
                        failure = e;
                        break records;
                     }

                     phase = 1;
                     break read;
                  }

                  phase = 0;
               }

               while(true) {
                  if(phase != 0) {
                     if(!paused && !paused) {
                        break done;
                     }

                     phase = 0;
                  } else {
                     try {
                        if(recordLength > 0 && recordLength <= 500 || paused) {
                           int recordId = TextCodec.packBytes(page, pos + 3, 4);
                           if(listA[indexA] != recordId && listB[indexB] != recordId) {
                              pos += recordLength;
                              if(!paused) {
                                 readNext = 1;
                                 break;
                              }
                           }

                           String key = page.substring(pos + 8, page.indexOf(0, pos + 8));
                           String message = this.client.decodeHtml(page.substring(pos + 7, pos + recordLength), false);
                           pos += recordLength;
                           if(listA[indexA] == recordId) {
                              this.waitingView.addItemWithId(key, message, recordId);
                           }

                           if(listB[indexB] == recordId) {
                              this.mainView.addItemWithId((String)null, message, recordId);
                           }

                           int step = paused?0:1;
                           while(true) {
                              if(step != 0) {
                                 if(listA[indexA] != recordId) {
                                    for(; listB[indexB] == recordId; ++indexB) {
                                    }

                                    readNext = 1;
                                    continue records;
                                 }

                                 step = 0;
                                 continue;
                              }

                              ++indexA;
                              step = 1;
                           }
                        }
                     } catch (Exception e) {
                        failure = e;
                        break records;
                     }

                     phase = 1;
                  }
               }
            }
         }

         failure.printStackTrace();
      }

      this.loading = false;
      this.waitingIds = null;
      this.approvedIds = null;
      this.worker = null;
      this.startButton.setVisible(false);
      this.repaint();
   }

   private void buildLayout() {
      boolean paused = ImageLoader.paused;
      int i = 0;
      int phase = paused?0:1;

      while(true) {
         if(phase != 0) {
            if(i < TextCodec.fontNames.length) {
               phase = 0;
               continue;
            }

            if(!paused) {
               break;
            }

            i = 0;
         } else {
            this.fontChoice.add(TextCodec.fontNames[i]);
         }

         ++i;
         phase = 1;
      }

      i = 0;
      if(!paused) {
         while(i < TextCodec.fontSizes.length) {
            this.sizeChoice.add("" + TextCodec.fontSizes[i]);
            ++i;
         }

         this.sizeChoice.select(1);
         i = 0;
         if(!paused) {
            while(i < presetTexts.length) {
               this.presetChoice.add(presetTexts[i]);
               ++i;
            }

            this.presetChoice.setFont(new Font(xorDecode(""), 0, 14));
            this.add(this.boldToggle = new ToggleButton((SingleSelection)null, false));
            this.add(this.italicToggle = new ToggleButton((SingleSelection)null, false));
            this.add(this.underlineToggle = new ToggleButton((SingleSelection)null, false));
            this.add(this.colorToggle = new ToggleButton((SingleSelection)null, false));
            this.add(this.inputField = new InputField(this));
            this.inputField.setEditable(true);
            this.add(this.presetChoice);
            this.colorPalette = new ColorPalette(this.inputField, this.colorToggle);
            this.colorPalette.setVisible(false);
            this.add(this.colorPalette);
            this.add(this.mainView = new ItemList(this));
            this.add(this.refreshButton = new ImageArrayButton(xorDecode("")));
            this.add(this.startButton = new ImageArrayButton(xorDecode("")));
            this.startButton.setEnabled(false);
            this.add(this.pageButton = new ImageArrayButton(xorDecode("")));
            this.add(this.sendButton = new ImageButton());
            if(!paused) {
               SingleSelection group = new SingleSelection();
               this.add(this.waitingTab = new ToggleImageArrayButton(xorDecode(""), group, true));
               this.waitingTab.setBounds(10, 5, 60, 24);
               this.add(this.watchedTab = new ToggleImageArrayButton(xorDecode(""), group, false));
               this.watchedTab.setBounds(70, 5, 60, 24);
               this.add(this.ignoredTab = new ToggleImageArrayButton(xorDecode(""), group, false));
               this.ignoredTab.setBounds(130, 5, 60, 24);
               this.add(this.waitingView = new ItemList(this));
               this.add(this.ignoreView = new ItemList(this));
               this.ignoreView.setVisible(false);
               this.listPanel = new BufferedPanel();
               this.listPanel.setVisible(false);
               this.listPanel.setParentPanel(this);
               this.listPanel.add(this.watchedView = new ItemList(this));
               this.listPanel.add(this.nickList = new java.awt.List());
               i = 0;

               while(i < defaultItems.length) {
                  this.nickList.add(defaultItems[i]);
                  ++i;
               }

               this.listPanel.add(this.itemInput = new java.awt.TextField());
               this.listPanel.add(this.addButton = new ImageArrayButton(xorDecode("")));
               this.listPanel.add(this.removeButton = new ImageArrayButton(xorDecode("")));
               this.add(this.autoScrollCheck = new ToggleButton(xorDecode(""), (SingleSelection)null, false));
               this.add(this.columnsCheck = new ToggleButton(xorDecode(""), (SingleSelection)null, true));
               this.add(this.holdCheck = new ToggleButton(xorDecode(""), (SingleSelection)null, false));
               this.autoScrollCheck.setIconOffset(0, 5);
               this.columnsCheck.setIconOffset(0, 5);
               this.holdCheck.setIconOffset(0, 5);
               this.add(this.prefixCheck = new ToggleButton(xorDecode(""), (SingleSelection)null, false));
               this.prefixCheck.setIconOffset(0, 5);
               this.ignoreView.selectable = true;
               this.mainView.selectable = true;
               this.watchedView.selectable = true;
               this.waitingView.selectable = true;
               this.presetChoice.addItemListener(this);
               this.fontChoice.addItemListener(this);
               this.sizeChoice.addItemListener(this);
               this.add(this.fontChoice);
               this.add(this.sizeChoice);
               this.add(this.listPanel);
               this.contextMenu = new java.awt.PopupMenu();
               this.contextMenu.add(this.replyItem = new java.awt.MenuItem(xorDecode("")));
               this.replyItem.setFont(ImageLoader.fonts[2]);
               this.contextMenu.addSeparator();
               this.contextMenu.add(new java.awt.MenuItem(xorDecode("")));
               this.contextMenu.add(new java.awt.MenuItem(xorDecode("")));
               this.add(this.contextMenu);
               this.contextMenu.addActionListener(this);
               this.forwardToParent(this.autoScrollCheck);
               this.forwardToParent(this.columnsCheck);
               this.addMouseMotionListener(this);
               this.addMouseListener(this);
            }
         }
      }

   }

   public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, y, w, h);
      this.splitY = 30 + (h - 50) / 2;
      this.inputField.setBounds(2, h - 25, w - 78, 22);
      this.refreshButton.setBounds(w - 120, 0, 118, 22);
      this.startButton.setBounds(w - 200, 0, 80, 22);
      this.pageButton.setBounds(w - 280, 0, 80, 22);
      this.sendButton.setBounds(w - 55, h - 25, 55, 22);
      this.colorToggle.setBounds(81, h - 50, 26, 24);
      this.boldToggle.setBounds(0, h - 50, 26, 24);
      this.italicToggle.setBounds(27, h - 50, 26, 24);
      this.underlineToggle.setBounds(54, h - 50, 26, 24);
      this.colorPalette.setBounds(80, h - 116, 87, 66);
      this.prefixCheck.setBounds(w - 160, h - 50, 160, 20);
      this.fontChoice.setBounds(110, h - 48, 80, 22);
      this.sizeChoice.setBounds(195, h - 48, 40, 22);
      this.presetChoice.setSize(w - 60, 22);
      this.presetChoice.setLocation(w - 58 - this.presetChoice.getSize().width, h - 25);
      this.layoutChildren();
   }

   void layoutChildren() {
      this.mainView.setBounds(2, this.splitY + 1, this.width - 4, this.height - this.splitY - 52);
      this.waitingView.setBounds(2, 33, this.width - 4, this.splitY - 60);
      this.ignoreView.setBounds(2, 33, this.width - 4, this.splitY - 60);
      this.listPanel.setBounds(2, 33, this.width - 4, this.splitY - 60);
      this.watchedView.setBounds(0, 0, this.width - 104, this.splitY - 60);
      this.nickList.setBounds(this.width - 100, 0, 95, this.splitY - 105);
      this.itemInput.setBounds(this.width - 100, this.splitY - 103, 95, 20);
      this.columnsCheck.setBounds(250, this.splitY - 27, 100, 20);
      this.autoScrollCheck.setBounds(120, this.splitY - 27, 130, 20);
      this.holdCheck.setBounds(350, this.splitY - 27, 180, 20);
      this.addButton.setBounds(this.width - 100, this.splitY - 82, 49, 22);
      this.removeButton.setBounds(this.width - 52, this.splitY - 82, 49, 22);
      this.repaint();
   }

   // Each character is XORed with a key that repeats every five positions.
   private static String xorDecode(String input) {
      char[] data = input.toCharArray();
      int length = data.length;

      for(int idx = 0; idx < length; ++idx) {
         int key;
         switch(idx % 5) {
         case 0:
            key = 108;
            break;
         case 1:
            key = 93;
            break;
         case 2:
            key = 100;
            break;
         case 3:
            key = 57;
            break;
         default:
            key = 75;
         }

         data[idx] = (char)(data[idx] ^ key);
      }

      return new String(data);
   }
}
