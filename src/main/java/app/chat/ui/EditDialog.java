/*
 * Implements a window for creating or editing one Packet entry: a note, four answer texts each
 * paired with a choice toggle, an entry number, an "asked" toggle and an optional image. loadEntry
 * fills the controls from an existing packet, or clears them for a new one, and then shows the
 * window. forwardToParent handles the OK, cancel and delete buttons. On OK it writes the entered
 * values into the packet being edited, or into a new packet that it appends to the owner's board,
 * and keeps owner.highestNumber at least as large as the saved number. loadEntry and
 * forwardToParent share editingEntry, which is cleared whenever the window closes or resets.
 */
package app.chat.ui;

import app.ui.AppWindow;
import app.ui.BufferedPanel;
import app.ui.Counter;
import app.ui.ImageArrayButton;
import app.ui.ImageView;
import app.ui.RestrictedTextField;
import app.ui.SingleSelection;
import app.ui.ToggleButton;
import app.ui.ToggleImageArrayButton;

import app.ui2.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.TextField;

class EditDialog extends AppWindow {

    /**
     * Supplies the board that receives entries, the running highestNumber, image loading and the
     * chat object used by the delete button.
     */
    DealDialog owner;
    ImageArrayButton okButton;
    ImageArrayButton cancelButton;
    ImageArrayButton deleteButton;
    TextArea noteArea;
    TextField[] fieldInputs;
    RestrictedTextField numberField;
    ToggleImageArrayButton[] choiceButtons;
    ToggleButton askedCheckbox;
    Counter headerLabel;
    Counter footerLabel;
    Counter subheaderLabel;
    /**
     * Label of the image currently shown, or null when there is none; it is only changed through
     * setImage, so it always matches imagePreview.
     */
    String imagePath = null;
    ImageView imagePreview;
    /**
     * Packet that OK will overwrite; null means OK creates and appends a new packet.
     */
    Packet editingEntry = null;

    /**
     * Window titles: index 0 is set for a new entry and index 1 for editing an existing one.
     */
    static String[] statusTexts = { unmask(""), unmask("") };
    /**
     * Delete button texts: index 0 while no image is shown, index 1 while one is.
     */
    static String[] imageLabels = { unmask(""), unmask("") };

    /**
     * buildUi must run before applyStyles, because applyStyles styles the components that buildUi
     * creates.
     */
    public EditDialog(DealDialog owner) {
        super(statusTexts[0], false);
        this.owner = owner;
        setWindowBounds(50, 100, 380, 300);
        buildUi();
        applyStyles();
    }

    /**
     * Draws the frame before super.paint, so the child components paint over it.
     */
    public void paint(Graphics g) {
        ImageLoader.drawFrame(g, ImageLoader.cornerBottoms, 0, 0, width, height);
        super.paint(g);
    }

    /**
     * Clearing editingEntry here keeps a later OK from overwriting a packet that belonged to an
     * earlier session.
     */
    public void reset() {
        editingEntry = null;
        super.reset();
    }

    /**
     * Dispatches a click by the component's identity. While DealDialog.flowFlag is 0, each branch
     * returns after its own action.
     */
    public void forwardToParent(Component component) {
        int flag = DealDialog.flowFlag;
        if (component == okButton) {
            int index = 0;
            int selected = 0;
            String[] values = new String[4];
            // Reads the four answer fields in order and keeps the index of the last checked
            // choice; if none is checked, the answer stays 0.
            collect: while (true) {
                values[index] = fieldInputs[index].getText();
                if (choiceButtons[index].isChecked())
                    selected = index;
                index++;
                // Runs once all four fields are read. index is reset to 0 before parsing, so a
                // non-numeric or empty number field leaves 0, because the exception is swallowed.
                while (index >= 4) {
                    index = 0;
                    try {
                        index = Integer.parseInt(numberField.getText());
                        if (flag != 0)
                            continue;
                    } catch (Exception ex) {
                    }
                    // A 0 means "assign automatically". With highestNumber 7 the entry gets 8 and
                    // highestNumber becomes 8. A typed 12 raises highestNumber to 12, while a
                    // typed 3 leaves it at 7.
                    if (index == 0)
                        index = ++owner.highestNumber;
                    if (owner.highestNumber < index)
                        owner.highestNumber = index;
                    // A new packet is configured before it is appended, so the board never holds
                    // an unfilled entry.
                    if (editingEntry == null) {
                        editingEntry = new Packet();
                        editingEntry.configure(noteArea.getText(), values, selected, imagePath, askedCheckbox.isChecked(),
                                index);
                        owner.board.appendItem(editingEntry);
                        if (flag != 0) {
                            editingEntry.configure(noteArea.getText(), values, selected, imagePath,
                                    askedCheckbox.isChecked(), index);
                        }
                    } else {
                        editingEntry.configure(noteArea.getText(), values, selected, imagePath, askedCheckbox.isChecked(),
                                index);
                    }
                    // The repaint shows the change on the board. Clearing editingEntry afterwards
                    // makes the next OK start a fresh entry unless loadEntry sets one again.
                    owner.board.repaint();
                    editingEntry = null;
                    setWindowVisible(false);
                    if (flag != 0)
                        break collect;
                    return;
                }
            }
        }
        // Cancel discards the input by hiding the window and dropping the edited packet without
        // writing to it.
        if (component == cancelButton) {
            setWindowVisible(false);
            editingEntry = null;
            if (flag == 0)
                return;
        }
        // With no image shown, the click is passed to owner.chat.jsFunction. With an image shown,
        // the image is removed, so OK saves a null image path.
        if (component == deleteButton) {
            if (imagePreview.getImage() == null) {
                owner.chat.jsFunction(unmask(""), null);
                if (flag == 0)
                    return;
            }
            setImage(null, null);
        }
    }

    void setImage(Image image, String label) {
        // The path follows the label only when an image is given, so a null image always clears
        // the path whatever the label is.
        imagePath = image == null ? null : label;
        imagePreview.setImage(image);
        deleteButton.setText(imageLabels[image != null ? 1 : 0]);
    }

    /**
     * Keeps OK and cancel 33 px above the bottom edge at any height; for example, h = 300 puts
     * both at y = 267.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        okButton.setBounds(95, h - 33, 100, 24);
        cancelButton.setBounds(200, h - 33, 100, 24);
    }

    /**
     * Fills the controls and then shows the window. A null packet resets the form for a new entry.
     */
    void loadEntry(Packet packet) {
        int flag = DealDialog.flowFlag;
        editingEntry = packet;
        if (editingEntry != null) {
            setWindowTitle(statusTexts[1]);
            noteArea.setText(editingEntry.text);
            // A rightAnswer at or past the number of choices leaves the previous selection
            // unchanged.
            if (editingEntry.rightAnswer < choiceButtons.length)
                choiceButtons[editingEntry.rightAnswer].setChecked(true);
            int idx = 0;
            fill: while (true) {
                fieldInputs[idx].setText(editingEntry.values[idx]);
                idx++;
                do {
                    if (idx < 4)
                        continue fill;
                    askedCheckbox.setChecked(editingEntry.asked);
                    numberField.setText(String.valueOf(editingEntry.number));
                } while (flag != 0);
                if (packet.imagePath != null) {
                    // Reloads the stored image through the owner, passing true, and keeps the
                    // stored path as its label.
                    setImage(owner.loadImage(packet.imagePath, true), packet.imagePath);
                    if (flag != 0)
                        setImage(null, null);
                } else {
                    setImage(null, null);
                }
                if (flag != 0)
                    break;
                setWindowVisible(true);
                return;
            }
        }

        // When the board is empty, numbering restarts, so the prefilled number becomes 1.
        if (owner.board.getItemCount() == 0) {
            owner.highestNumber = 0;
        }

        setWindowTitle(statusTexts[0]);
        noteArea.setText("");

        int idx = 0;
        clear: while (true) {
            do {
                fieldInputs[idx].setText("");
                if (++idx < 4)
                    continue clear;
                // Choice A is preselected and the number is prefilled with highestNumber + 1,
                // which matches what OK would assign for 0.
                choiceButtons[0].setChecked(true);
                askedCheckbox.setChecked(false);
                numberField.setText(String.valueOf(owner.highestNumber + 1));
            } while (flag != 0);
            setImage(null, null);
            break;
        }
        setWindowVisible(true);
    }

    /**
     * Lays out every control with absolute pixel bounds. It creates the four answer rows, the
     * image preview, delete, OK and cancel, and returns after the last of these.
     */
    void buildUi() {
        int flag = DealDialog.flowFlag;
        noteArea = new TextArea("", 1, 1, 1);
        add(noteArea);
        noteArea.setBounds(60, 12, 300, 55);
        askedCheckbox = new ToggleButton(null, false);
        add(askedCheckbox);
        askedCheckbox.setText(unmask(""));
        askedCheckbox.setBounds(90, 73, 100, 20);
        askedCheckbox.setIconOffset(5, 5);
        headerLabel = new Counter(unmask(""));
        add(headerLabel);
        headerLabel.setBounds(10, 10, 70, 20);
        subheaderLabel = new Counter(unmask(""));
        add(subheaderLabel);
        subheaderLabel.setBounds(10, 27, 70, 20);
        footerLabel = new Counter(unmask(""));
        add(footerLabel);
        footerLabel.setBounds(10, 73, 70, 20);
        numberField = new RestrictedTextField(false);
        add(numberField);
        numberField.numericOnly = true;
        numberField.setBounds(10, 45, 40, 22);

        fieldInputs = new TextField[4];
        choiceButtons = new ToggleImageArrayButton[4];

        // One shared group for the four choice toggles, so loadEntry and forwardToParent treat the
        // choice as a single index.
        SingleSelection group = new SingleSelection();
        int idx = 0;
        while (true) {
            fieldInputs[idx] = new TextField();
            add(fieldInputs[idx]);
            // Rows are 28 px apart from y = 100, so row 3 (choice D) sits at y = 184.
            fieldInputs[idx].setBounds(60, 100 + 28 * idx, 170, 22);
            choiceButtons[idx] = new ToggleImageArrayButton(group, false);
            add(choiceButtons[idx]);
            choiceButtons[idx].setText("" + (char) ('A' + idx));
            choiceButtons[idx].setBounds(20, 100 + 28 * idx, 30, 22);

            idx++;
            while (idx >= 4) {
                imagePreview = new ImageView();
                add(imagePreview);
                imagePreview.setBounds(250, 100, 80, 100);
                imagePreview.setFillColor(Color.lightGray);
                imagePreview.setText(unmask(""));
                deleteButton = new ImageArrayButton(unmask(""));
                add(deleteButton);
                deleteButton.setBounds(240, 70, 120, 24);

                okButton = new ImageArrayButton(unmask(""));
                add(okButton);
                cancelButton = new ImageArrayButton(unmask(""));
                add(cancelButton);
                // When panelGuard is nonzero, this sets the shared DealDialog.flowFlag to 1, which
                // every method above reads at entry.
                if (flag == 0) {
                    if (BufferedPanel.panelGuard != 0) {
                        flag++;
                        DealDialog.flowFlag = flag;
                    }
                    return;
                }
            }
        }
    }

    void applyStyles() {
        // The same palette entry 24 colors all label and toggle texts.
        setBackground(ImageLoader.palette[1]);
        okButton.setStateImages(ImageLoader.sliderLeft);
        cancelButton.setStateImages(ImageLoader.sliderLeft);
        deleteButton.setStateImages(ImageLoader.sliderRight);
        headerLabel.setTextColor(ImageLoader.palette[24]);
        subheaderLabel.setTextColor(ImageLoader.palette[24]);
        footerLabel.setTextColor(ImageLoader.palette[24]);
        askedCheckbox.setTextColor(ImageLoader.palette[24]);
        askedCheckbox.setStateImages(ImageLoader.checkboxes);
        int idx = 0;
        do {
            choiceButtons[idx].setStateImages(ImageLoader.sliderRight[0], ImageLoader.sliderRight[1]);
        } while (++idx < 4);
    }

    /**
     * XORs each character with one of five constants chosen by its position mod 5. Applying it
     * twice gives back the input, and the length never changes.
     */
    private static String unmask(String s) {
        char[] chs = s.toCharArray();
        int n = 5;
        for (int i = 0; i < chs.length; i++) {
            int k;
            switch (i % n) {
                case 0:
                    k = 116;
                    break;
                case 1:
                    k = 60;
                    break;
                case 2:
                    k = 116;
                    break;
                case 3:
                    k = 21;
                    break;
                default:
                    k = 80;
                    break;
            }
            chs[i] ^= k;
        }
        return new String(chs);
    }
}
