package app.ui2;

import app.text.ServerLink;
import app.ui.BufferedPanel;
import app.ui.CommandTable;
import app.ui.InputField;
import app.ui.ItemList;
import app.ui.ToggleButton;
import app.ui.ToggleImageArrayButton;

import java.awt.Component;
import java.awt.Image;
import java.awt.MenuItem;

/**
 * One room or private conversation: its tab, text view, input
 * line, member list and link.
 */
public class ChatSession extends BufferedPanel implements CommandTable {
    public ChatPanel controller;
    public ToggleImageArrayButton button;
    public ToggleButton parentMenu;
    public int state;
    public short mode = -1;
    public int roomId;
    public String title = "";
    public String statusText;
    public String treeData;
    public InputField input;
    public ServerLink connection;
    public Object socket;
    public String selectedLabel;
    public MenuItem[] menuItems;
    public ItemList sendSms;
    public Component enterCode;
    public boolean showJoins = true;
    ImageCache members;
    MenuPopup popup;

    public ChatSession(ChatPanel controller) {
        this.controller = controller;
    }

    public boolean isHidden() { return false; }
    public void selectItem(int index, boolean send) { }
    public void setLevel(int level) { state = level; }
    public void dismiss() { }
    public void send(String target, String text) { }
    public void sendCommand(String label) { }

    public void applyOptions(boolean bold, boolean italic, boolean large, int fontSize, int color) { }
    public Image loadImage(String imageName, boolean transparent) { return null; }
    public void drawAt(Component c, int index, String text, int x, int y) { }
}
