package app.ui2;

import app.text.ElementManager;
import app.text.ServerLink;
import app.ui.Banner;
import app.ui.BufferedPanel;
import app.ui.Counter;
import crypto.Md5Digest;
import unnamed.INTChat;

import java.awt.Image;
import java.util.Vector;

/**
 * The chat's main panel: it holds the connection manager, the
 * conversations and every sub-panel, and dispatches what the
 * server sends.
 */
public class ChatPanel extends BufferedPanel {
    public INTChat applet;
    public ElementManager network;
    public String userLogin = "";
    public int userId;
    public int flags;
    public String baseUrl = "";
    public String accountKey = "";
    public String activeSuffix = "";
    public Vector sessions;
    public static final int PANEL_CHAT = 1;
    public String roomName = "";
    public boolean locked;
    public boolean readOnly;
    public int currentIndex;
    public boolean loaded;
    public boolean ready;
    public static boolean sharedReady;
    public static int lastIndex = -1;
    public boolean useTheme;
    public Banner banner;
    public Image loadingImage;
    PhoneSettingsPanel settingsPanel;
    PageTree pageTree;
    NodeTreePanel friendsPanel;
    EntryListPanel mailPanel;
    MenuPanel menuPanel;
    NameDialog nameDialog;
    LoginPanel loginPanel;
    ItemBar itemBar;
    LinkBar linkBar;
    Counter mailCounter;
    public String phoneNumber = "";
    public static Md5Digest codec = new Md5Digest();
    public int colorCode;
    public long sequence = 1;
    public String statusMessage = "";
    public String fallbackNick = "";
    public boolean passwordAccepted;

    public ChatPanel(INTChat applet) {
        this.applet = applet;
    }

    public String getUserToken() { return null; }
    public void showInfo(String text, boolean alert) { }
    public ChatSession findSession(String name, int id, int kind) { return null; }
    public int countRooms(int kind) { return 0; }
    public void open(String name, int roomId, int flags, boolean alt) { }
    public void selectRow(ChatSession session) { }
    public void showPanel(int panel) { }
    public void showLobby() { }
    public void leaveRoom() { }
    public void sendCommand(String line, boolean typed) { }
    public void setRegion(int index) { }
    public void insertImage(String name) { }
    public void insertQuizImage(String name) { }
    public void requestSettings() { }
    public String decodeHtml(String text, boolean keepTags) { return text; }
    public void login(String nick, String password) { }
    public void login(String server, int port, String nick, String password) { }
    public static boolean isNameRejected(String nick, int port) { return false; }
    public void handleMessage(int type, String payload, ServerLink link) { }
    public void notifyStatus(char code) { }
    public void initialize() { }
    public void buildUi() { }
    public void layoutAll() { }
    public void update() { }
    public void update(long lastFrame) { }
    public void refresh() { }
    public void dispose() { }
    public void connect() { }
}
