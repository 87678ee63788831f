/*
 * Shows a panel with a coloured header bar, a read-only message area, four lettered slot buttons
 * with labels, an avatar image, a help button, three toggle buttons and a scrollable list of
 * entries ranked by score and drawn into an off-screen buffer. handleYCommand passes 'Y' packets
 * to applyPacket, which sets the question state. handlePacket adds an entry or adds points to one,
 * and loadEntries adds many entries from fixed-size records. moveEntry keeps the entries array
 * sorted by score, largest first. Clicking a slot in forwardToParent sends an 'X' message through
 * the ServerLink and disables every slot. Colours and drawn text depend on the fields side,
 * OWN_SIDE, selectedSlot, hoverSlot and highlightId, and when DealDialog.flowFlag is nonzero most
 * four-pass loops stop after one pass.
 */
package app.chat.ui;

import app.ui.BufferedPanel;
import app.ui.Counter;
import app.ui.ImageButton;
import app.ui.ImageView;
import app.ui.Markers;
import app.ui.Scroller;
import app.ui.SingleSelection;
import app.ui.TextCodec;
import app.ui.ToggleImageArrayButton;
import app.text.ServerLink;

import app.ui2.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import unnamed.INTChat;

/**
 * Panel with a message area, four selectable slots and a scrollable list of entries.
 */
public class ChatLogPanel extends BufferedPanel implements AdjustmentListener {
    /**
     * Link that forwardToParent uses to send slot choices; reset sets it to null, and
     * forwardToParent checks for null before sending.
     */
    ServerLink server;
    /**
     * Source of downloaded images, info text and help; reset sets it to null.
     */
    INTChat chat;

    Counter statusLabel;
    Counter hintLabel;

    /**
     * Header texts indexed in paint: index 3 is drawn for the own side while flowFlag is zero,
     * otherwise the index is the current side value.
     */
    static final String[] headers = {
        decryptString(""),
        decryptString(""),
        decryptString(""),
        decryptString("")
    };

    /**
     * Centre-line texts in paint: [0] when the own side has no choice yet, [1] before the selected
     * slot letter, [2] before the clicked slot letter.
     */
    static final String[] prefixes = {
        decryptString(""),
        decryptString(""),
        decryptString("")
    };

    static final String emptyText = "";

    final int STATE_IDLE = 0;
    final int STATE_READY = 1;
    final int STATE_BUSY = 2;
    final int STATE_DONE = 3;

    /**
     * Raw character code read from index 1 of a 'Y' packet; comparing it with OWN_SIDE picks the
     * colours and decides whether slot buttons are enabled.
     */
    int side = 2;
    int questionNumber = 1;
    /**
     * -1 means no slot is chosen; selectSlot sets it and applyPacket clears it.
     */
    int selectedSlot = -1;

    ImageView avatarView;
    TextArea messageArea;

    ImageButton[] slotButtons;
    Counter[] slotLabels;
    ImageButton helpButton;

    SingleSelection buttonGroup;
    ToggleImageArrayButton prevButton;
    ToggleImageArrayButton nextButton;
    ToggleImageArrayButton sendButton;

    Scrollbar vScroll;
    Scrollbar hScroll;

    /**
     * Height of the entry list at the bottom of the panel; setBounds recomputes it as h - 265, so
     * 180 matches a height of 445.
     */
    int listHeight = 180;
    /**
     * Only the first count elements are used, and they are kept in descending score order;
     * addEntry drops new entries once MAX_ENTRIES are stored.
     */
    ChatEntry[] entries;
    int count;
    static final int MAX_ENTRIES = 60;
    /**
     * Pixel height of one list row; the vScroll maximum uses the same 18 as a literal.
     */
    static final int ROW_HEIGHT = 18;

    /**
     * Id of the entry to highlight in the list and announce through showInfoText; a value of 0 or
     * below turns both off.
     */
    int highlightId = -1;
    /**
     * Set by setHighlight and compared with side throughout.
     */
    int OWN_SIDE = 0;
    /**
     * Slot the user clicked in forwardToParent; paint fills its label background, and applyPacket
     * clears it.
     */
    int hoverSlot = -1;

    // Color palette by index
    Color[] palette = {
        new Color(0xb2, 0x00, 0x00),
        new Color(0x62, 0x88, 0xd1),
        new Color(0xff, 0xff, 0xf3),
        new Color(0xe3, 0x32, 0x15),
        new Color(0x62, 0x88, 0xd1),
        new Color(0x51, 0x00, 0x00),
        new Color(0xff, 0xff, 0xf3),
        new Color(0xc9, 0x69, 0x59),
        new Color(0xff, 0x4d, 0x30)
    };

    /*
     * Builds the line for an entry: the stored name if the id is known,
     * otherwise the name carried in the packet, followed by the slot letter.
     */
    public String encodeEntry(String entry) {
        // Characters 1 to 4 hold the entry id; character 0 holds the side index, and the name runs
        // from index 5 up to but not including the last character.
        int entryId = TextCodec.packBytes(entry, 1, 4);
        char sideIndicator = entry.charAt(0);
        // Each result line starts with character 1 and a tab.
        String result = new StringBuffer().append((char) 1).append('\t').toString();

        // An id of 0 or below skips the lookup, so the name from the packet is used.
        int idx = -1;
        if (entryId > 0) {
            idx = indexOfId(entryId);
        }

        if (idx >= 0) {
            result = new StringBuffer().append(result)
                .append(entries[idx].name).toString();
        } else {
            result = new StringBuffer().append(result)
                .append(TextCodec.mapChars(entry.substring(5, entry.length() - 1))).toString();
        }

        // The side index becomes a letter: 0 gives 'A', 1 gives 'B'.
        return new StringBuffer().append(result)
            .append(decryptString(""))
            .append(Markers.separator)
            .append((char) (sideIndicator + 'A')).toString();
    }

    /*
     * Decode the Y-packet state payload and update the panel.
     */
    String applyPacket(String data) {
        int mode = DealDialog.flowFlag;
        hoverSlot = -1;
        selectedSlot = -1;
        // Side is the raw code of character 1, not a parsed digit.
        side = data.charAt(1);
        questionNumber = TextCodec.packBytes(data, 2, 2);

        if (side == OWN_SIDE) {
            messageArea.setBackground(palette[2]);
            messageArea.setForeground(palette[5]);
            if (mode != 0) {
                messageArea.setBackground(palette[4]);
                messageArea.setForeground(palette[6]);
            }
        } else {
            messageArea.setBackground(palette[4]);
            messageArea.setForeground(palette[6]);
        }

        // Two-character code at index 4 that chooses which tail is appended to the returned text.
        int pieceCode = TextCodec.packBytes(data, 4, 2);

        // Variable fields are a two-character length, the text, then one skipped separator; for a
        // length of 5 at pos 6 the text spans 8 to 12 and the next field starts at 6 + 2 + 5 + 1 =
        // 14.
        int pos = 6;
        int dataLen = TextCodec.packBytes(data, pos, 2);
        messageArea.setText(TextCodec.mapChars(data.substring(pos + 2, pos + 2 + dataLen)));
        pos += 2 + dataLen + 1;

        dataLen = TextCodec.packBytes(data, pos, 2);
        if (dataLen > 0) {
            // The image path is ImageLoader.dataBase followed by the field text; when flowFlag is
            // nonzero the downloaded image is replaced by null straight away.
            avatarView.setImage(chat.downloadImage(new StringBuffer().append(ImageLoader.dataBase).append(data.substring(pos + 2, pos + 2 + dataLen)).toString(), true));
            if (mode != 0) {
                avatarView.setImage(null);
            }
        } else {
            avatarView.setImage(null);
        }
        pos += 2 + dataLen + 1;

        // The character code gives how many slot label fields follow.
        char flags = data.charAt(pos++);

        // one label per listed slot
        int idx = 0;
        // At most slotLabels.length fields are read; an empty label hides its button, and buttons
        // are enabled only on the own side.
        while (idx < flags && idx < slotLabels.length) {
            dataLen = TextCodec.packBytes(data, pos, 2);
            slotLabels[idx].setText(TextCodec.mapChars(data.substring(pos + 2, pos + 2 + dataLen)));
            pos += 2 + dataLen + 1;
            boolean active = dataLen > 0;
            slotButtons[idx].setVisible(active);
            slotButtons[idx].setEnabled(side == OWN_SIDE);
            idx++;
        }

        idx = 0;
        // Runs four times whatever flowFlag is, restyling every slot button for the new side.
        do {
            if (side == OWN_SIDE) {
                slotButtons[idx].setStateImages(ImageLoader.statusIcons[0], ImageLoader.statusIcons[1], ImageLoader.statusIcons[2]);
                if (mode != 0) {
                    slotButtons[idx].setStateImages(ImageLoader.statusIcons[4], ImageLoader.statusIcons[4], ImageLoader.statusIcons[4]);
                }
            } else {
                slotButtons[idx].setStateImages(ImageLoader.statusIcons[4], ImageLoader.statusIcons[4], ImageLoader.statusIcons[4]);
            }
            slotButtons[idx].setTextColor(side == OWN_SIDE ? palette[4] : Color.white);
            idx++;
        } while (idx < 4);

        repaint();

        // The result starts with characters 1 and 11, a separator and the question number.
        String result = new StringBuffer().append((char) 1).append((char) 11).append(Markers.separator)
            .append(decryptString("")).append(questionNumber).append(decryptString("")).toString();

        result = new StringBuffer().append(result)
            .append(side == 0 ? decryptString("") : decryptString("")).toString();

        if (side == OWN_SIDE) {
            result = new StringBuffer().append(result)
                .append(decryptString("")).toString();
        }

        // While flowFlag is zero only one tail is added: code 1 returns here, codes 2 to 4 return
        // after the next block, and 5 or more reach the last block. For example, code 3 skips this
        // block and returns after the next one. With a nonzero flowFlag every tail that applies is
        // appended.
        if (pieceCode == 1) {
            result = new StringBuffer().append(result)
                .append(decryptString("")).toString();
            if (mode == 0) {
                return result;
            }
        }

        if (pieceCode < 5) {
            result = new StringBuffer().append(result)
                .append(decryptString("")).append(pieceCode).append(decryptString("")).toString();
            if (mode == 0) {
                return result;
            }
        }

        result = new StringBuffer().append(result)
            .append(decryptString("")).append(pieceCode).append(decryptString("")).toString();
        return result;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Repaints only the list strip at the bottom, which paintEntries redraws using the current
        // scroll values.
        repaint(0, height - listHeight, width, listHeight);
    }

    /*
     * Builds the components and shows the title in the status label.
     */
    public ChatLogPanel(String title, INTChat app, ServerLink link) {
        // buildUi must run before the status text is set and resetSlots is called, because both
        // use the components it creates.
        server = link;
        chat = app;
        entries = new ChatEntry[MAX_ENTRIES];
        count = 0;
        buildUi();
        statusLabel.setText(new StringBuffer().append(decryptString("")).append(title).append("").toString());
        resetSlots();
    }

    /**
     * Returns null when no stored entry has the id.
     */
    String textForId(int entryId) {
        int i = indexOfId(entryId);
        if (i >= 0) {
            return entries[i].name;
        }
        return null;
    }

    @Override
    public void paint(Graphics g) {
        int mode = DealDialog.flowFlag;
        if (OWN_SIDE == side) {
            g.setColor(palette[0]);
            if (mode != 0) {
                g.setColor(palette[1]);
            }
        } else {
            g.setColor(palette[1]);
        }
        // Header bar along the top 16 pixels, red-toned for the own side and blue for the other
        // side.
        g.fillRect(0, 0, width, 16);

        g.setFont(TextCodec.getFont(0, 1, 0));
        g.setColor(palette[2]);

        // On the own side with a nonzero flowFlag, the header text for the side value is drawn
        // over the index-3 text.
        if (OWN_SIDE == side) {
            g.drawString(headers[3], 5, 12);
            if (mode != 0) {
                g.drawString(headers[side], 5, 12);
            }
        } else {
            g.drawString(headers[side], 5, 12);
        }

        g.setFont(TextCodec.getFont(0, 0, 0));
        g.drawString(new StringBuffer().append(decryptString("")).append(questionNumber).toString(), width - 40, 12);
        g.setColor(Color.black);
        g.drawLine(0, 0, width, 0);
        g.drawLine(0, 16, width, 16);

        // Body colour: the own side uses palette[7] once a slot is chosen or clicked and
        // palette[3] otherwise; the other side, or a nonzero flowFlag, uses palette[4].
        if (OWN_SIDE == side) {
            if (selectedSlot >= 0 || hoverSlot >= 0) {
                g.setColor(palette[7]);
                if (mode != 0) {
                    g.setColor(palette[3]);
                }
            } else {
                g.setColor(palette[3]);
            }
            if (mode != 0) {
                g.setColor(palette[4]);
            }
        } else {
            g.setColor(palette[4]);
        }
        // Body fills rows 17 to 204, down to the divider drawn at 205.
        g.fillRect(0, 17, width, 188);

        g.setColor(Color.black);
        g.drawLine(2, 100, width - 4, 100);
        g.setFont(TextCodec.getFont(0, 1, 0));
        g.setColor(Color.white);
        FontMetrics fm = g.getFontMetrics();

        // Texts are centred as (width - textWidth) / 2; for a width of 200 and a text 80 pixels
        // wide they start at x = 60.
        if (selectedSlot >= 0) {
            g.drawString(new StringBuffer().append(prefixes[1]).append((char) (selectedSlot + 65)).toString(), (width - fm.stringWidth(new StringBuffer().append(prefixes[1]).append((char) (selectedSlot + 65)).toString())) / 2, 96);
        } else if (hoverSlot >= 0) {
            g.drawString(new StringBuffer().append(prefixes[2]).append((char) (hoverSlot + 65)).toString(), (width - fm.stringWidth(new StringBuffer().append(prefixes[2]).append((char) (hoverSlot + 65)).toString())) / 2, 96);
        } else if (OWN_SIDE == side) {
            g.drawString(prefixes[0], (width - fm.stringWidth(prefixes[0])) / 2, 96);
        }

        // Marks the clicked slot's label with a filled rectangle in the label's bounds.
        if (hoverSlot >= 0) {
            g.setColor(palette[0]);
            Rectangle bounds = slotLabels[hoverSlot].getBounds();
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        g.setColor(ImageLoader.palette[21]);
        g.drawLine(0, 205, width, 205);
        // The entry list buffer is drawn onto g before super.paint runs.
        paintEntries(g);
        super.paint(g);
    }

    @Override
    public void reset() {
        // Drops the link and chat references before the superclass reset.
        server = null;
        chat = null;
        super.reset();
    }

    /*
     * Adds points to an entry and moves it so the list stays sorted
     * by score, largest first.
     */
    void moveEntry(int index, int points, boolean announce) {
        ChatEntry entry = entries[index];
        // Points are added first, and then the entry is moved to the place its new score calls
        // for.
        entry.addToScore(points);

        int prev = index;
        // Moves the target index down past higher scores, then up past lower ones; equal scores
        // keep their order. For scores [50, 30, 20], if index 2 gains 25 to reach 45, prev stops
        // at 1.
        while (prev < count - 1 && entries[prev + 1].score > entry.score) {
            prev++;
        }
        while (prev > 0 && entries[prev - 1].score < entry.score) {
            prev--;
        }

        // Shifts the entries between the old and new positions by one and puts the moved entry in
        // the gap, so [50, 30, 45] becomes [50, 45, 30].
        if (prev != index) {
            int shift = index;
            while (shift > prev) {
                entries[shift] = entries[shift - 1];
                --shift;
            }
            while (shift < prev) {
                entries[shift] = entries[shift + 1];
                ++shift;
            }
            entries[prev] = entry;
        }

        // Only announced callers report the change, and only for the highlighted entry.
        if (announce && highlightId > 0 && entry.id == highlightId) {
            chat.showInfoText(new StringBuffer().append(decryptString("")).append(points).append(decryptString("")).append(entry.score).append("").toString());
        }

        repaint();
    }

    public void forwardToParent(Component comp) {
        int mode = DealDialog.flowFlag;
        // The help button opens help; any other component is treated as a slot click.
        if (comp == helpButton) {
            chat.openHelp(decryptString(""));
            repaint();
        } else {
            int i = 0;

            // Disables every slot, gives the clicked one icon 2 and the others icon 3, then sends
            // 'X' with TextCodec.toHex(1) and the slot index as a character; with a nonzero
            // flowFlag only slot 0 is handled.
            do {
                slotButtons[i].setEnabled(false);
                if (comp == slotButtons[i]) {
                    slotButtons[i].setStateImages(ImageLoader.statusIcons[2], ImageLoader.statusIcons[2], ImageLoader.statusIcons[2]);
                    slotLabels[i].setTextColor(Color.white);
                    hoverSlot = i;
                    if (server != null) {
                        server.sendMessage('X', new StringBuffer().append(TextCodec.toHex(1)).append((char) i).toString());
                    }
                    chat.showInfoText(new StringBuffer().append(decryptString("")).append((char) (i + 65)).toString());
                } else {
                    slotButtons[i].setStateImages(ImageLoader.statusIcons[3], ImageLoader.statusIcons[3], ImageLoader.statusIcons[3]);
                }
                ++i;
            } while (i < 4 && mode == 0);

            repaint();
        }
    }

    public void resetSlots() {
        int mode = DealDialog.flowFlag;
        setBackground(ImageLoader.palette[0]);
        statusLabel.setFillColor(ImageLoader.palette[21]);
        statusLabel.setTextColor(Color.white);
        int i = 0;
        do {
            // Own-side slots get icon 3 and palette[4] text; the other side, or a nonzero
            // flowFlag, gets icon 4 and white text.
            if (side == OWN_SIDE) {
                slotButtons[i].setStateImages(ImageLoader.statusIcons[3], ImageLoader.statusIcons[3], ImageLoader.statusIcons[3]);
                slotButtons[i].setTextColor(palette[4]);
                if (mode != 0) {
                    slotButtons[i].setStateImages(ImageLoader.statusIcons[4], ImageLoader.statusIcons[4], ImageLoader.statusIcons[4]);
                    slotButtons[i].setTextColor(Color.white);
                }
            } else {
                slotButtons[i].setStateImages(ImageLoader.statusIcons[4], ImageLoader.statusIcons[4], ImageLoader.statusIcons[4]);
                slotButtons[i].setTextColor(Color.white);
            }
            slotLabels[i].setTextColor(Color.white);
            ++i;
        } while (i < 4 && mode == 0);

        prevButton.setFillColor(ImageLoader.palette[0]);
        nextButton.setFillColor(ImageLoader.palette[0]);
        sendButton.setFillColor(ImageLoader.palette[0]);
    }

    public void loadEntries(String data) {
        int mode = DealDialog.flowFlag;
        int pos = 0;
        do {
            // Each record is 56 characters: a name ended by a zero character, the id at offset 48
            // and the points at offset 52. The loop stops when fewer than 56 characters remain, so
            // 112 characters give exactly two records. A nonzero flowFlag reads one record at
            // most.
            if (pos >= data.length() - 55) {
                break;
            }
            int nullIdx = data.indexOf(0, pos);
            int entryId = TextCodec.packBytes(data, pos + 48, 4);
            int points = TextCodec.packBytes(data, pos + 52, 4);
            String name = TextCodec.mapChars(data.substring(pos, nullIdx));
            addEntry(name, entryId, points);
            pos += 56;
        } while (mode == 0);
    }

    public void handlePacket(String data) {
        // The entry id is read from characters 3 to 6 for both packet kinds.
        int entryId = TextCodec.packBytes(data, 3, 4);
        if (data.charAt(0) == 0) {
            // Kind 0 adds an entry: the name length is at 7 to 8, the name is taken from index 9
            // up to 8 + length, and the points are at 11 + length.
            int nameLen = TextCodec.packBytes(data, 7, 2);
            String name = TextCodec.mapChars(data.substring(9, 8 + nameLen));
            int points = TextCodec.packBytes(data, 11 + nameLen, 4);
            addEntry(name, entryId, points);
        }
        // Kind 1 adds the points at 9 to 12 to an entry already stored; an unknown id is ignored.
        if (data.charAt(0) == 1) {
            int idx = indexOfId(entryId);
            if (idx >= 0) {
                int points = TextCodec.packBytes(data, 9, 4);
                moveEntry(idx, points, true);
            }
        }
    }

    // Handles 'Y' packets; any other packet yields null
    public String handleYCommand(String data) {
        if (data.charAt(0) == 'Y') {
            return applyPacket(data);
        }
        return null;
    }

    void addEntry(String name, int entryId, int points) {
        // Once the array is full, new entries are dropped with no notice.
        if (count >= entries.length) {
            return;
        }
        ChatEntry entry = new ChatEntry(entryId, name);
        entries[count++] = entry;
        // Sorts the new entry into place using its first points, without the moveEntry
        // announcement; the message below is used instead.
        moveEntry(count - 1, points, false);
        // The scroll maximum is the count minus the rows that fit; with listHeight 180, (180 - 36)
        // / 18 = 8 rows fit, so 20 entries give a maximum of 12.
        vScroll.setMaximum(count - (listHeight - 18 - 18) / 18);
        if (highlightId > 0 && entry.id == highlightId) {
            chat.showInfoText(new StringBuffer().append(decryptString("")).append(points).append(decryptString("")).toString());
        }
        repaint();
    }

    public void dumpEntries() {
        // Prints the id and score of each stored entry to standard output.
        int mode = DealDialog.flowFlag;
        int i = 0;
        do {
            if (i >= count) {
                break;
            }
            if (entries[i] != null) {
                System.out.println(new StringBuffer().append(entries[i].id).append("")
                    .append(entries[i].score).append("").toString());
            }
            ++i;
        } while (mode == 0);
    }

    /**
     * Linear scan of the used part of the array that returns the first match, or -1.
     */
    int indexOfId(int entryId) {
        int mode = DealDialog.flowFlag;
        int i = 0;
        do {
            if (i >= count) {
                break;
            }
            if (entries[i].id == entryId) {
                return i;
            }
            ++i;
        } while (mode == 0);
        return -1;
    }

    public void selectSlot(int slot) {
        int i = 0;
        // Disables every slot and, on the own side, shows icon 3 before recording the chosen slot.
        do {
            slotButtons[i].setEnabled(false);
            if (OWN_SIDE == side) {
                slotButtons[i].setStateImages(ImageLoader.statusIcons[3], ImageLoader.statusIcons[3], ImageLoader.statusIcons[3]);
            }
            ++i;
        } while (i < 4 && DealDialog.flowFlag == 0);
        selectedSlot = slot;
        repaint();
    }

    public String setHighlight(int entryId, int side) {
        // Sets the highlighted entry and the side counted as own, so both the list and the side
        // colours change on repaint.
        highlightId = entryId;
        OWN_SIDE = side;
        repaint();
        return decryptString("");
    }

    void buildUi() {
        add(messageArea = new TextArea(decryptString(""), 0, 0, 1));
        messageArea.setEditable(false);
        messageArea.setForeground(palette[2]);
        messageArea.setBackground(palette[4]);
        messageArea.setFont(TextCodec.getFont(0, 1, 0));

        // Status label at the top of the toolbar area; the constructor sets its text.
        add(statusLabel = new Counter("", 2));
        statusLabel.setLabelFont(TextCodec.getFont(0, 1, 0));

        slotButtons = new ImageButton[4];
        slotLabels = new Counter[4];
        int i = 0;
        do {
            add(slotLabels[i] = new Counter(""));
            slotLabels[i].setLabelFont(TextCodec.getFont(0, 1, 0));
            // Each slot button is labelled with its letter, A to D.
            add(slotButtons[i] = new ImageButton(new StringBuffer().append("").append((char) (65 + i)).toString()));
            slotButtons[i].setEnabled(false);
            slotButtons[i].setAlignment(2);
            ++i;
        } while (i < 4 && DealDialog.flowFlag == 0);

        add(avatarView = new ImageView());
        avatarView.setImageAlignment(2);
        add(helpButton = new ImageButton());
        helpButton.setText(decryptString(""));
        // Cursor 12 is the standard hand cursor.
        helpButton.setCursor(Cursor.getPredefinedCursor(12));

        // The three toggle buttons share one SingleSelection group.
        buttonGroup = new SingleSelection();
        add(prevButton = new ToggleImageArrayButton(buttonGroup, false));
        prevButton.setText(decryptString(""));
        add(nextButton = new ToggleImageArrayButton(buttonGroup, false));
        nextButton.setText(decryptString(""));
        add(sendButton = new ToggleImageArrayButton(buttonGroup, true));
        sendButton.setText(decryptString(""));

        add(vScroll = new Scroller(1));
        add(hScroll = new Scroller(0));
        vScroll.setMinimum(0);
        hScroll.setMinimum(0);
        // Both scrollbars notify this panel, which then repaints the list strip.
        vScroll.addAdjustmentListener(this);
        hScroll.addAdjustmentListener(this);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        int mode = DealDialog.flowFlag;
        // Everything above the list has a fixed 265-pixel layout: the header, the message area at
        // 19, the slots at 105 + 24i, and help at 210.
        listHeight = h - 265;
        messageArea.setBounds(2, 19, w - 4, 65);
        int i = 0;
        do {
            slotButtons[i].setBounds(2, 105 + 24 * i, 28, 24);
            slotLabels[i].setBounds(29, 105 + 24 * i, w - 35, 24);
            ++i;
        } while (i < 4 && mode == 0);
        avatarView.setBounds(w - 82, 105, 80, 100);
        helpButton.setBounds(0, 210, 150, 20);
        // The toolbar row sits 16 pixels above the list, and the status label sits 17 pixels above
        // the toolbar.
        prevButton.setBounds(0, h - listHeight - 16, 32, 17);
        nextButton.setBounds(32, h - listHeight - 16, 45, 17);
        sendButton.setBounds(77, h - listHeight - 16, w - 77, 17);
        statusLabel.setBounds(0, h - listHeight - 33, w, 17);
        vScroll.setBounds(w - 16, h - listHeight + 1, 15, listHeight - 2);
        hScroll.setBounds(2, h - 16, w - 18, 15);
        // Horizontal scrolling spans a fixed content width of 500 pixels, so a 300-pixel panel
        // scrolls up to 200.
        hScroll.setMaximum(500 - w);
        vScroll.setMaximum(count - (listHeight - 18 - 18) / 18);
        super.setBounds(x, y, w, h);
        repaint();
    }

    void paintEntries(Graphics g) {
        // Nothing is drawn when the list area is under 16 pixels tall.
        if (listHeight < 16) {
            return;
        }
        // Rows are drawn into a buffer the size of the list area and then copied to the bottom of
        // the panel.
        Graphics bg = getBuffer(width, listHeight);
        bg.setColor(Color.white);
        bg.setFont(TextCodec.getFont(0, 0, 1));
        bg.fillRect(2, 2, width - 4, listHeight - 4);
        bg.setColor(Color.black);

        int scroll = vScroll.getValue();
        int row = 0;
        // Draws every entry from the scroll offset to the end; rows past the bottom fall outside
        // the buffer.
        while (row < count - scroll) {
            ChatEntry entry = entries[row + scroll];
            // The highlight band starts 5 pixels into the row, so it lines up with the text
            // baseline at (row + 1) * 18.
            if (highlightId > 0 && entry.id == highlightId) {
                bg.setColor(ImageLoader.palette[1]);
                bg.fillRect(2, row * ROW_HEIGHT + 5, width - 4, ROW_HEIGHT);
                bg.setColor(Color.black);
            }
            // Draws the rank, score and name at x = 7, 40 and 82, each shifted left by the
            // horizontal scroll value.
            bg.drawString(String.valueOf(row + 1 + vScroll.getValue()), 7 - hScroll.getValue(), (row + 1) * ROW_HEIGHT);
            bg.drawString(String.valueOf(entry.score), 40 - hScroll.getValue(), (row + 1) * ROW_HEIGHT);
            bg.drawString(entry.name, 82 - hScroll.getValue(), (row + 1) * ROW_HEIGHT);
            ++row;
        }
        TextCodec.drawBevel(bg, 0, 0, width, listHeight, false);
        // With a null g, only the buffer is updated.
        if (g != null) {
            g.drawImage(getBufferImage(), 0, height - listHeight, null);
        }
    }

    /**
     * XORs each character with a key that repeats every five characters, so applying the method
     * twice gives back the input.
     */
    private static String decryptString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int rk;
            int m = i % 5;
            switch (m) {
                case 0: rk = 23; break;
                case 1: rk = 62; break;
                case 2: rk = 61; break;
                case 3: rk = 15; break;
                default: rk = 87; break;
            }
            chars[i] ^= rk;
        }
        return new String(chars);
    }
}
