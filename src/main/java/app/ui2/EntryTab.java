/*
 * Shows a window for sending a text to a name. The name field is filled and locked when the window
 * is built with a name, and left empty and editable when the name is null. A read-only area shows
 * an entry given to showEntry, and a compose area holds the new text. Send broadcasts the name and
 * text through host.network. reset removes the window from the list's tabs before closing it.
 */
package app.ui2;

import app.text.ElementManager;
import app.ui.AppWindow;
import app.ui.Counter;
import app.ui.ImageArrayButton;
import app.ui.TextCodec;
import app.ui.ToggleButton;
import java.awt.Color;
import java.awt.Component;
import java.awt.TextArea;
import java.awt.TextField;

class EntryTab extends AppWindow
{
    ChatPanel host;
    EntryListPanel list;
    Counter nameLabel;
    TextField nameField;
    ToggleButton keepToggle;
    TextArea entryText, composeText;
    ImageArrayButton sendButton;

    public EntryTab(ChatPanel host, EntryListPanel list, String name)
    {
        // A null name gives an empty title and leaves the name field editable.
        super(name != null ? name : "", false);
        this.host = host;
        this.list = list;
        setWindowBounds(280, 180, 400, 300);
        buildUi();
        if(name != null)
        {
            nameField.setText(name);
            nameField.setEnabled(false);
        }
        updateColors();
    }

    void buildUi()
    {
        // With the layout set to null, every child keeps the fixed bounds set after it.
        setLayout(null);
        add(nameLabel = new Counter("To:"));
        nameLabel.setBounds(10, 10, 40, 20);
        add(nameField = new TextField());
        nameField.setBounds(50, 10, 210, 22);
        add(keepToggle = new ToggleButton("Keep", null, false));
        keepToggle.setBounds(270, 10, 110, 22);
        keepToggle.setIconOffset(0, 5);
        // The trailing 1 is AWT's SCROLLBARS_VERTICAL_ONLY, so long lines wrap.
        entryText = new TextArea("", 0, 0, 1);
        entryText.setEditable(false);
        entryText.setBackground(Color.white);
        entryText.setFont(TextCodec.getFont(0, 0, 1));
        add(entryText);
        entryText.setBounds(10, 40, 370, 90);
        composeText = new TextArea("", 0, 0, 1);
        composeText.setFont(TextCodec.getFont(0, 0, 1));
        add(composeText);
        composeText.setBounds(10, 138, 370, 80);
        add(sendButton = new ImageArrayButton("Send"));
        sendButton.setBounds(150, 226, 90, 24);
    }

    void showEntry(TextRecord entry)
    {
        // The entry is shown as "date name" on the first line and the body below it.
        entryText.setText(entry.date + " " + entry.name + "\n" + entry.body);
    }

    void updateColors()
    {
        setBackground(ImageLoader.palette[16]);
        setWindowIcon(ImageLoader.symbols[0]);
        nameLabel.setTextColor(ImageLoader.palette[19]);
        keepToggle.setStateImages(ImageLoader.checkboxes);
        keepToggle.setTextColor(ImageLoader.palette[19]);
        keepToggle.setFillColor(ImageLoader.palette[16]);
        sendButton.setStateImages(ImageLoader.sliderLeft);
        sendButton.setLabelFont(ImageLoader.fonts[2]);
        sendButton.setTextColor(ImageLoader.palette[27]);
        repaint();
    }

    public void forwardToParent(Component component)
    {
        if(component == sendButton)
        {
            String name = nameField.getText();
            String text = composeText.getText();
            // Both a name and a text are required; otherwise Send does nothing.
            if(name.length() == 0 || text.length() == 0)
                return;
            // Sent as code '\b' with the SUB_2 prefix, then the name field and the text field.
            host.network.broadcastCode('\b', "" + ElementManager.SUB_2 + ChatPanel.field(name) + ChatPanel.field(text), ElementManager.ANY_ID);
            // Only the composed text is cleared, so the same name can be sent to again.
            composeText.setText("");
        }
    }

    public void reset()
    {
        // The window is removed from the list first, so the list never holds a window that is
        // already reset.
        list.tabs.removeElement(this);
        super.reset();
    }
}
