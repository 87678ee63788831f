/*
 * Runs one chat tab. The constructor builds the style toggles, input line, colour palette,
 * emoticon popup, text view and send button, and takes its initial options from the controller's
 * settings panel. setBounds positions every child relative to the panel's width and height.
 * forwardToParent decides what the input line becomes: a command, a private 'F' message to the
 * tab's title or a room 'E' message, all sent through the controller's link. command() handles a
 * few commands locally and sends every other known one to the server as a 'G' message. applyTheme
 * and loadImage read their images from the static ImageLoader tables.
 */
package app.ui2;

import app.text.ServerLink;
import app.ui.BufferedPanel;
import app.ui.CommandTable;
import app.ui.ImageButton;
import app.ui.InputField;
import app.ui.ItemList;
import app.ui.TextCodec;
import app.ui.ToggleButton;
import app.ui.ToggleImageArrayButton;

import java.awt.Component;
import java.awt.Image;
import java.awt.MenuItem;

/**
 * One room (roomId > 0) or private talk (roomId 0, title = the
 * partner's nick): its tab, text view, input line, member list
 * and link.
 */
public class ChatSession extends BufferedPanel implements CommandTable {
    public ChatPanel controller;
    public ToggleImageArrayButton button;
    public ToggleButton emoticonToggle;
    public int level;
    public short mode = -1;
    public int roomId;
    public String title = "";
    public String statusText = "";
    public String treeData = "";
    public InputField input;
    public ServerLink connection;
    public Object socket;
    public String selectedNick;
    public MenuItem[] menuItems;
    public ItemList textView;
    public Component emoticonButton;
    public boolean showJoins = true;
    ImageCache members;
    MenuPopup popup;
    ColorPalette colors;
    ToggleButton boldToggle, italicToggle, underlineToggle, colorToggle;
    ImageButton sendButton;
    ChatDialog moderation; // the moderation window, for a moderator of a moderated room

    public ChatSession(ChatPanel controller, String title, int roomId, short mode) {
        this.controller = controller;
        this.title = title;
        this.roomId = roomId;
        this.mode = mode;
        // The session keeps the link as a field, but the send paths below read controller.link
        // directly.
        connection = controller.link;
        members = new ImageCache(controller, this);
        button = new ToggleImageArrayButton(title, controller.itemBar.layout, false);
        menuItems = MenuBuilder2.createMenuItems(controller.friendsPanel, controller.friendsPanel);
        add(boldToggle = new ToggleButton(null, false));
        add(italicToggle = new ToggleButton(null, false));
        add(underlineToggle = new ToggleButton(null, false));
        add(colorToggle = new ToggleButton(null, false));
        add(emoticonToggle = new ToggleButton(null, false));
        // This is the same object as emoticonToggle, so hiding it below hides the emoticon toggle
        // itself.
        emoticonButton = emoticonToggle;
        add(input = new InputField(this));
        add(colors = new ColorPalette(input, colorToggle));
        add(popup = new MenuPopup(this));
        add(textView = new ItemList(this));
        add(sendButton = new ImageButton());
        // the options of the settings window, as it sets them on the open views
        PhoneSettingsPanel options = controller.settingsPanel;
        // Each settings flag is passed negated, so an enabled option turns the matching view
        // feature off.
        textView.setOptions(!options.dataEnabled, !options.shareEnabled, !options.syncEnabled);
        showJoins = options.notifyEnabled;
        emoticonButton.setVisible(!options.hideEnabled);
        // Without the theme flag, the children keep the look they were built with.
        if (controller.useTheme)
            applyTheme();
    }

    void applyTheme() {
        setBackground(ImageLoader.palette[0]);
        button.setStateImages(ImageLoader.thumbsA, ImageLoader.thumbsB);
        boldToggle.setStateImages(ImageLoader.bigButtons[0]);
        italicToggle.setStateImages(ImageLoader.bigButtons[1]);
        underlineToggle.setStateImages(ImageLoader.bigButtons[2]);
        colorToggle.setStateImages(ImageLoader.bigButtons[3]);
        // Shares the colour toggle's button images and is told apart only by the overlay tile.
        emoticonToggle.setStateImages(ImageLoader.bigButtons[3]);
        emoticonToggle.setOverlayImage(ImageLoader.tiles[0]);
        sendButton.setStateImages(ImageLoader.wideButtons);
        // An open moderation window is rethemed together with the tab.
        if (moderation != null)
            moderation.applyTheme();
        repaint();
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // The text view leaves 56 px at the bottom. The toggles sit 50 px from the bottom, 27 px
        // apart from x 0, and the input line sits 25 px from the bottom. For h = 400 the view is
        // 344 tall, the toggles are at y 350 and the input is at y 375.
        textView.setBounds(2, 2, w - 4, h - 56);
        boldToggle.setBounds(0, h - 50, 26, 24);
        italicToggle.setBounds(27, h - 50, 26, 24);
        underlineToggle.setBounds(54, h - 50, 26, 24);
        colorToggle.setBounds(81, h - 50, 26, 24);
        emoticonToggle.setBounds(108, h - 50, 26, 24);
        // The palette's 66 px height ends exactly at the toggle row (h - 116 + 66 = h - 50).
        colors.setBounds(80, h - 116, 87, 66);
        // The popup starts at the emoticon toggle's x and also ends at h - 50, just above the
        // toggle row.
        popup.setBounds(108, h - 250, 160, 200);
        input.setBounds(2, h - 25, w - 60, 22);
        sendButton.setBounds(w - 55, h - 25, 55, 22);
    }

    public boolean isHidden() {
        return false;
    }

    // An emoticon from the popup: its tile goes into the line, which is sent at once when asked
    public void selectItem(int index, boolean send) {
        // The '\005' marker carries the name "icon<n>", which loadImage resolves back to tiles[n].
        input.send('\005', "icon" + index);
        // Sending through forwardToParent(input) sends the line exactly as if Enter had been
        // pressed.
        if (send)
            forwardToParent(input);
        input.requestFocus();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // The tab is closed: its member list and popup go
    public void dismiss() {
        // The worker is stopped before the list is cleared, so it cannot refill the list
        // afterwards.
        members.stopWorker();
        members.reset();
        popup.reset();
        if (moderation != null)
            moderation.reset();
    }

    // A local system line (colour 9)
    public void send(String target, String text) {
        // The target argument is ignored, and the line has no nick key, so nothing in it is
        // clickable.
        textView.addItem(null, "" + '\001' + '\t' + text);
    }

    // A line from nick, the nick clickable
    void showLine(String nick, String text) {
        textView.addItem(nick, nick + ": " + '\001' + '\0' + text);
    }

    // A member popup item: the command of that label on the selected nick
    public void sendCommand(String label) {
        // The label names the command; for example, "kick" with selectedNick "bob" runs
        // command("kick bob").
        command(label + " " + selectedNick);
    }

    // A command line without its '/': local ones here, the rest to the server
    void command(String line) {
        // The line is split at the first blank after trimming, so "kick  bob " gives name "kick"
        // and arg "bob".
        String name = line.trim();
        String arg = "";
        int blank = name.indexOf(' ');
        if (blank > 0) {
            arg = name.substring(blank + 1).trim();
            name = name.substring(0, blank);
        }
        int index = -1;
        // Empty table entries never match and a later match overrides an earlier one, so index
        // stays -1 only when no name fits.
        for (int i = 0; i < COMMANDS.length; i++)
            if (COMMANDS[i].length() > 0 && COMMANDS[i].equalsIgnoreCase(name))
                index = i;
        switch (index) {
            case -1:
                // The unknown command is echoed as typed, including its argument.
                send(null, "Unknown command: /" + line);
                break;
            case PRIV:
                // /priv with no nick does nothing.
                if (arg.length() > 0)
                    controller.openPrivate(arg, true);
                break;
            case 27: // save
                controller.applet.saveTalk(title, textView.getText());
                break;
            case 28: // alive
                send(null, "Latency: " + ServerLink.getLatency() + " ms");
                break;
            case 31: // help
                controller.applet.openHelp(arg);
                break;
            case 33: // debug
                // This flips a static flag, so the change reaches every session, not just this
                // one.
                TextCodec.enabledFlag = !TextCodec.enabledFlag;
                break;
            case 37: // exit
                controller.applet.exitChat();
                break;
            default:
                // The table's own spelling of the command is sent, so "/KICK bob" goes out in the
                // table's case, followed by " bob", after the room-id field.
                controller.link.sendMessage('G', ChatPanel.idField(roomId) + TextCodec.toLatinText(COMMANDS[index] + (arg.length() > 0 ? " " + arg : "")));
                break;
        }
    }

    // Sends the input line: a command, a private line or a room line
    public void forwardToParent(Component c) {
        if (c == input || c == sendButton) {
            // A null pending text sends nothing, but the line is still cleared and focused below.
            String text = input.getPending();
            if (text != null) {
                // A leading '/' makes the rest a command, and it is never sent as chat text.
                if (text.charAt(0) == '/')
                    command(text.substring(1));
                else if (roomId == 0)
                    controller.link.sendMessage('F', ChatPanel.field(title) + TextCodec.toLatinText(text));
                else
                    controller.link.sendMessage('E', ChatPanel.idField(roomId) + TextCodec.toLatinText(text));
            }
            input.clear();
            input.requestFocus();
        } else if (c == boldToggle || c == italicToggle || c == underlineToggle) {
            // Each toggle sends an on code or an off code: bold 1/2, italic 4/5, underline 14/15.
            // Checking italic, for example, inserts char 4.
            int style = c == boldToggle ? (boldToggle.isChecked() ? 1 : 2)
                    : c == italicToggle ? (italicToggle.isChecked() ? 4 : 5) : (underlineToggle.isChecked() ? 14 : 15);
            input.send('\002', "" + (char) style);
            input.requestFocus();
        } else if (c == colorToggle) {
            // The palette is shown exactly while its toggle is checked, and the popup follows the
            // same rule below.
            colors.setVisible(colorToggle.isChecked());
        } else if (c == emoticonToggle) {
            popup.setVisible(emoticonToggle.isChecked());
        }
    }

    public void applyOptions(boolean bold, boolean italic, boolean large, int fontSize, int color) {
        // Only the three style flags reach the toggles, and the large flag drives the underline
        // toggle.
        boldToggle.setChecked(bold);
        italicToggle.setChecked(italic);
        underlineToggle.setChecked(large);
    }

    // Emoticons are the tiles "icon<n>"; other names are the chat images
    public Image loadImage(String imageName, boolean transparent) {
        // "icon12" gives tiles[12]. A non-numeric suffix or an index past the table is caught and
        // gives null.
        if (imageName.startsWith("icon")) {
            try {
                return ImageLoader.tiles[Integer.parseInt(imageName.substring(4))];
            } catch (Exception e) {
                return null;
            }
        }
        return ImageLoader.getImage(this, imageName, transparent);
    }

    // A click in the view: a nick goes into the line, an image too, a link opens
    public void handleAction(Component c, int index, String text, int x, int y) {
        // Index 0 inserts a nick, 1 inserts an image marker and 2 opens a link. Any other index is
        // ignored.
        if (index == 0)
            input.insertText(text);
        else if (index == 1)
            input.send('\005', text);
        else if (index == 2)
            controller.applet.openHTMLWindow(text);
    }
}
