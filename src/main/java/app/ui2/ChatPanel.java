/*
 * Holds the chat's state and screen: the connection manager, the list of open conversations (rooms
 * with an id above 0, private talks with id 0) and the sub-panels that sit around them.
 * initialize() creates the sessions vector and the manager, and buildUi() adds the sub-panels;
 * layoutAll and the session methods need both to have run. update() applies the skin and sets
 * ready, and from then on every setBounds lays the children out again. Each server message enters
 * handleMessage, which strips the room header from room messages and routes the rest to a session,
 * a sub-panel or quizMessage. update(long) is the frame tick that drives the link, the member
 * lists and the timers.
 */
package app.ui2;

import app.chat.ui.ChatLogPanel;
import app.chat.ui.DealDialog;
import app.chat.ui.RecordEditDialog;
import app.text.ElementManager;
import app.text.ServerLink;
import app.ui.Banner;
import app.ui.BufferedPanel;
import app.ui.Counter;
import app.ui.ImageButton;
import app.ui.TextCodec;
import crypto.Md5Digest;
import unnamed.INTChat;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
 * The chat's main panel: it holds the connection manager, the
 * conversations and every sub-panel, and dispatches what the
 * server sends.
 */
public class ChatPanel extends BufferedPanel {
    public INTChat applet;
    /**
     * Created in initialize(). login() opens the chat link in it under SERVER_ID, and the frame
     * tick looks that link up again by the same id.
     */
    public ElementManager network;
    /**
     * Set from the first field of MSG_82. It goes into the web token, the seed of a private talk's
     * member list and the sender of own private lines.
     */
    public String userLogin = "";
    public int userId;
    public int flags;
    public String baseUrl = "";
    public String accountKey = "";
    public String activeSuffix = "";
    /**
     * Every open ChatSession in the order it was opened, since addSession appends; closeSession
     * falls back to the last one.
     */
    public Vector sessions;
    public static final int PANEL_CHAT = 1;
    public String roomName = "";
    public boolean locked;
    public boolean readOnly;
    /**
     * Set by setRegion, which also clears ready.
     */
    public int currentIndex;
    public boolean loaded;
    /**
     * Set by update() once the skin is applied and cleared by setRegion; setBounds only lays out
     * while it is true.
     */
    public boolean ready;
    public static boolean sharedReady;
    public static int lastIndex = -1;
    /**
     * True once update() has run; paint then takes the skin's palette, and new moderation windows
     * get the theme.
     */
    public boolean useTheme;
    /**
     * Given to the text view of every session opened after it is set.
     */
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
    /**
     * Static and shared: makes the login digest from the handshake data and the password.
     */
    public static Md5Digest codec = new Md5Digest();
    public int colorCode;
    public long sequence = 1;
    public String statusMessage = "";
    /**
     * Whatever MSG_81 carries after its status character.
     */
    public String fallbackNick = "";
    public boolean passwordAccepted;

    // the chat server: the code base's host, the port of the "chat.port" setting
    String serverName;
    int serverPort;
    /**
     * The id the manager keeps the chat link under; login creates it and the frame tick finds it.
     */
    static final int SERVER_ID = 1;
    /**
     * Set only by the MSG_80 handshake and cleared by login(); while it is null, open() joins
     * nothing and closeSession sends no leave request.
     */
    ServerLink link;
    /**
     * Nick and password wait here from login() until MSG_80 brings the salt they are sent with.
     */
    String loginNick;
    String loginPassword;
    /**
     * Set by MSG_82 and cleared by login() and by a dropped connection in notifyStatus.
     */
    boolean loggedIn;
    /**
     * The conversation on screen, or null in the lobby; showInfo, sendCommand and insertImage act
     * on it.
     */
    ChatSession active;
    // The quiz of a room: the player's panel beside the room's view, the host's window, the winner's form
    public ChatLogPanel quizPanel;
    public DealDialog dealDialog;
    public RecordEditDialog quizForm;
    /**
     * The session whose quiz is open; a new MSG_AA for another room closes the old one first, so
     * at most one quiz is open.
     */
    ChatSession quizRoom;
    // the controls of the bottom row: the room list, leaving, exit, the mailbox, the settings
    ImageButton roomsButton, leaveButton, exitButton, mailButton, settingsButton;

    public ChatPanel(INTChat applet) {
        this.applet = applet;
        setVisible(false); // shown once update() has applied the skin, as its parts are laid out
    }

    // The user token of the web pages: the page's query up to the code it may take
    public String getUserToken() {
        // The code value is left empty for the caller to append. With login "ann" and key "k1" the
        // result is "?user=ann&key=k1&code=".
        return "?user=" + userLogin + "&key=" + accountKey + "&code=";
    }

    // A system line in the active conversation, or in the ticker while none is open
    public void showInfo(String text, boolean alert) {
        // With neither an active session nor a link bar, the text is dropped.
        if (active != null) {
            active.send(null, text);
        } else if (linkBar != null) {
            linkBar.setStatusText(text, alert);
        }
    }

    // kind 0 rooms (by id), 1 private talks (by name), -1 either
    public ChatSession findSession(String name, int id, int kind) {
        // findSession(null, 12, 0) finds room 12, and findSession("Bob", 0, 1) finds the private
        // talk titled "bob", as the match ignores case. Rooms need an id above 0, so id 0 never
        // matches a room. With kind -1 a null name searches only rooms and any other name only
        // private talks.
        for (int i = 0; i < sessions.size(); i++) {
            ChatSession s = (ChatSession) sessions.elementAt(i);
            if (kind != 1 && name == null && s.roomId == id && s.roomId > 0)
                return s;
            if (kind != 0 && name != null && s.roomId == 0 && s.title.equalsIgnoreCase(name))
                return s;
        }
        return null;
    }

    public int countRooms(int kind) {
        int n = 0;
        for (int i = 0; i < sessions.size(); i++) {
            ChatSession s = (ChatSession) sessions.elementAt(i);
            // Kind 0 counts ids above 0; any kind other than -1 or 0 counts ids of 0 or less,
            // because (kind == 0) is then false; kind -1 counts every session.
            if (kind == -1 || (kind == 0) == (s.roomId > 0))
                n++;
        }
        return n;
    }

    // Opens the room's tab, joining it at the server the first time
    public void open(String name, int roomId, int flags, boolean alt) {
        ChatSession s = findSession(null, roomId, 0);
        // An open tab is only shown again; no second join request goes out.
        if (s == null) {
            // Without a handshake link or a finished login nothing happens, and no empty tab is
            // made.
            if (link == null || !loggedIn)
                return;
            s = addSession(name, roomId, modeOf(flags));
            // 'B' with the room id asks the server to join; the room's data comes back in the room
            // messages.
            link.sendMessage('B', idField(roomId));
        }
        selectRow(s);
    }

    // A room's flags in the room list: 0 a normal room (mode -1), else its kind
    static short modeOf(int flags) {
        // Flags 0 give -1 and flags 3 give 3. MSG_95 passes its first character minus 1, so a
        // character of 1 ends up as -1.
        return (short) (flags == 0 ? -1 : flags);
    }

    // Opens (or shows) the private talk with nick
    ChatSession openPrivate(String nick, boolean select) {
        ChatSession s = findSession(nick, 0, 1);
        if (s == null) {
            s = addSession(nick, 0, (short) -1);
            // Seeds the member list with one record text, built from '\0' separators around the
            // own login and the nick, so a new talk lists both parties.
            s.members.loadRecords("" + '\0' + '\0' + userLogin + '\0' + '\0' + '\0' + nick + '\0', false, false);
        }
        // Incoming private lines pass select false, so they take the screen only when no
        // conversation is shown.
        if (select || active == null)
            selectRow(s);
        return s;
    }

    /**
     * The new tab starts hidden; callers that want it shown call selectRow.
     */
    ChatSession addSession(String name, int roomId, short mode) {
        ChatSession s = new ChatSession(this, name, roomId, mode);
        if (banner != null)
            s.textView.setBanner(banner);
        sessions.addElement(s);
        add(s);
        s.setVisible(false);
        itemBar.setStyle(-1);
        return s;
    }

    /**
     * Exactly one session is visible and checked afterwards, and the page tree is hidden. roomName
     * stays empty for a private talk. layoutAll runs before the repaint because it also decides
     * whether the quiz panel shows, which it does only when the active session is the quiz room.
     */
    public void selectRow(ChatSession session) {
        active = session;
        for (int i = 0; i < sessions.size(); i++) {
            ChatSession s = (ChatSession) sessions.elementAt(i);
            s.setVisible(s == session);
            s.button.setChecked(s == session);
        }
        pageTree.setVisible(false);
        roomName = session.roomId > 0 ? session.title : "";
        friendsPanel.setTree(session.members);
        layoutAll();
        itemBar.repaint();
        session.input.requestFocus();
    }

    /**
     * Shows the friends panel and the first item-bar pane, hides the second, and lays out again
     * through refresh().
     */
    public void showPanel(int panel) {
        friendsPanel.setVisible(true);
        itemBar.firstPane.setVisible(true);
        itemBar.secondPane.setVisible(false);
        refresh();
    }

    // Back to the room list; the open tabs stay
    public void showLobby() {
        active = null;
        roomName = "";
        for (int i = 0; i < sessions.size(); i++)
            ((ChatSession) sessions.elementAt(i)).setVisible(false);
        // The old member tree's view link is cleared before the tree is dropped from the friends
        // panel.
        if (friendsPanel.tree != null)
            friendsPanel.tree.view = null;
        friendsPanel.tree = null;
        friendsPanel.repaint();
        // The room list shows only after a login; before that the lobby stays empty.
        pageTree.setVisible(loggedIn);
        itemBar.repaint();
        layoutAll();
    }

    // Leaves the active room or private talk
    public void leaveRoom() {
        if (active != null)
            closeSession(active, true);
    }

    /**
     * Passing tell true with a room (id above 0) sends 'C' to leave it; private talks send
     * nothing. MSG_93 passes false, as the server has already removed the user.
     */
    void closeSession(ChatSession s, boolean tell) {
        if (tell && s.roomId > 0 && link != null)
            link.sendMessage('C', idField(s.roomId));
        // The quiz goes first so its panels are removed along with the room.
        if (s == quizRoom)
            closeQuiz();
        sessions.removeElement(s);
        remove(s);
        s.dismiss();
        // Closing the shown tab moves to the most recently opened tab left, or to the lobby when
        // none is left.
        if (s == active) {
            if (sessions.size() > 0)
                selectRow((ChatSession) sessions.lastElement());
            else
                showLobby();
        }
        itemBar.setStyle(-1);
        network.purgeFinished();
    }

    // A command from the menu: carried out in the active conversation
    public void sendCommand(String line, boolean typed) {
        // The line arrives without its slash; the fallback message adds it back.
        if (active != null)
            active.command(line);
        else
            showInfo("Unknown command: /" + line, false);
    }

    public void setRegion(int index) {
        currentIndex = index;
        // Stops the layout in setBounds until update() applies the skin again.
        ready = false;
    }

    public void insertImage(String name) {
        // The '\005' code puts the image name into the active input line.
        if (active != null)
            active.input.send('\005', name);
    }

    public void insertQuizImage(String name) {
        if (dealDialog != null)
            dealDialog.showImage(name);
    }

    public void requestSettings() {
        network.broadcastCode('\b', "" + ElementManager.SUB_9, ElementManager.ANY_ID);
    }

    /**
     * Each entity's position matches its character in "&<>\"" used by decodeHtml.
     */
    static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;" };

    // A web page's text (the moderation archive): the entities above and &#NN; decoded
    public String decodeHtml(String text, boolean breaks) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // An entity is taken only when its ';' is 2 to 8 characters after the '&', so it is 3
            // to 9 characters long in all.
            int end = text.charAt(i) == '&' ? text.indexOf(';', i) : -1;
            String entity = end > i + 1 && end < i + 9 ? text.substring(i, end + 1) : "";
            // "a&lt;b" finds "&lt;" at index 1, which maps to '<', so the output is "a<b". A text
            // without an entity yields "", which is not in the list, so it takes the numeric
            // branch or none.
            int code = java.util.Arrays.asList(ENTITIES).indexOf(entity);
            if (code >= 0) {
                code = "&<>\"".charAt(code);
            } else if (entity.startsWith("&#") && entity.length() > 3) {
                code = 0;
                for (int j = 2; j < entity.length() - 1 && code >= 0; j++)
                    code = Character.isDigit(entity.charAt(j)) ? code * 10 + entity.charAt(j) - '0' : -1;
            }
            if (code >= 0) {
                out.append((char) code);
                // Jumps to the ';', and the loop's i++ moves past it.
                i = end;
            } else {
                out.append(text.charAt(i));
            }
        }
        return out.toString();
    }

    public void login(String nick, String password) {
        // Takes the code base's host and the configured port.
        login(serverName, serverPort, nick, password);
    }

    // A new connection: the login goes out when its handshake gives the salt
    public void login(String server, int port, String nick, String password) {
        loginNick = nick;
        loginPassword = password;
        // The old link and login are dropped before clearAll closes the manager's links. The
        // credentials wait until MSG_80 brings the salt.
        loggedIn = false;
        link = null;
        network.clearAll();
        network.findOrCreate(port, SERVER_ID);
    }

    // Nicks the server would refuse: too long, or other than letters, digits, '_', '-' and blanks
    public static boolean isNameRejected(String nick, int port) {
        // At most 17 characters. "Ann_B 2" passes and "Ann!" is refused; isLetterOrDigit also
        // accepts letters outside ASCII.
        if (nick.length() > 17)
            return true;
        for (int i = 0; i < nick.length(); i++) {
            char c = nick.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != ' ')
                return true;
        }
        return false;
    }

    // the messages that start with the room's id
    static final String ROOM_TYPES = "" + ElementManager.MSG_95 + ElementManager.MSG_85 + ElementManager.MSG_86 + ElementManager.MSG_87
            + ElementManager.MSG_88 + ElementManager.MSG_8A + ElementManager.MSG_8D + ElementManager.MSG_8E + ElementManager.MSG_8F
            + ElementManager.MSG_93 + ElementManager.MSG_A2 + ElementManager.MSG_AA + ElementManager.MSG_A7 + ElementManager.MSG_59
            + ElementManager.MSG_58 + ElementManager.MSG_A8 + ElementManager.MSG_5A + ElementManager.MSG_5C + ElementManager.MSG_AB
            + ElementManager.MSG_5D + ElementManager.MSG_91 + ElementManager.MSG_98 + ElementManager.MSG_92;

    // an i32 field, as the room's id heads the room's messages
    static String idField(int id) {
        // Used for the join 'B' and leave 'C' requests; roomOf reads a room id back from the four
        // characters that follow the first two of a message.
        return TextCodec.encodedFour + TextCodec.toHexBytes(id, 4);
    }

    static String field(String s) {
        // The length counts the closing '\0': "ann" is sent as toHex(4), the text and '\0'.
        return TextCodec.toHex(s.length() + 1) + TextCodec.toLatinText(s) + '\0';
    }

    ChatSession roomOf(String s) {
        int id = TextCodec.packBytes(s, 2, 4);
        // Id 0 means the conversation on screen. Otherwise the result is null when no tab for that
        // room is open.
        return id == 0 ? active : findSession(null, id, 0);
    }

    public void handleMessage(int type, String s, ServerLink from) {
        // A wrapper: the first character is the inner type and the rest its body, handled again
        // for the same link; an empty wrapper is ignored.
        if (type == ElementManager.MSG_8B) {
            if (s.length() > 0)
                handleMessage(s.charAt(0), s.substring(1), from);
            return;
        }
        ChatSession room = null;
        // Messages shorter than the 6-character room header are not read as room messages.
        if (s.length() >= 6 && ROOM_TYPES.indexOf(type) >= 0) {
            room = roomOf(s);
            if (room == null && type == ElementManager.MSG_95) // a room joined by a command: its tab opens
                selectRow(room = addSession(s.substring(8, s.indexOf('\0', 8)), TextCodec.packBytes(s, 2, 4), (short) -1));
            // Drops the header, so the cases below see only the body.
            s = s.substring(6);
            // With no tab, room messages are dropped. MSG_8A is the one exception and falls back
            // to showInfo.
            if (room == null && type != ElementManager.MSG_8A)
                return;
        }
        String[] parts = TextCodec.split(s, '\0');
        switch (type) {
            case ElementManager.MSG_80:
                // The handshake body is the salt. The link is kept from this point, and the login
                // 'A' carries the nick and the digest of salt and password, or an empty second
                // field when there is no password.
                from.data = TextCodec.toBytes(s);
                link = from;
                from.sendMessage('A', field(loginNick) + field(loginPassword.length() == 0 ? "" : codec.encode(from.data, loginPassword)));
                break;
            case ElementManager.MSG_81:
                // The first character is the login status for the login panel; anything after it
                // is stored as the fallback nick.
                if (s.length() > 1)
                    fallbackNick = s.substring(1);
                loginPanel.handleStatus(s.charAt(0));
                break;
            case ElementManager.MSG_82:
                // The fields are login, user id, key and level, in that order. A non-numeric id or
                // level makes Integer.parseInt throw, and the rest of this case does not run.
                userLogin = parts[0];
                userId = Integer.parseInt(parts[1]);
                accountKey = parts[2];
                int level = Integer.parseInt(parts[3]);
                loggedIn = true;
                loginPanel.setVisible(false);
                menuPanel.setVisible(false);
                friendsPanel.setSelectedIndex(level);
                // The level selects the friends-panel index directly; the settings stage is at
                // least 1.
                settingsPanel.setStage(Math.max(1, level), -1);
                showLobby();
                mailPanel.reload();
                // After the mailbox reloads, its unread count becomes the pending count, and any
                // pending mail switches the menu to the new-mail mode.
                mailPanel.pendingCount = mailPanel.unreadCount;
                if (mailPanel.pendingCount > 0)
                    menuPanel.setMode(MenuPanel.MODE_NEW_MAIL);
                break;
            case ElementManager.MSG_83:
                settingsPanel.loadState(s);
                if (!settingsPanel.activated && !menuPanel.isVisible()) // not activated: OK opens the activation tab
                    menuPanel.setMode(MenuPanel.MODE_PROFILE);
                break;
            case ElementManager.MSG_84:
                // Replaces the children of the second root with the received tree.
                pageTree.clearChildren(pageTree.roots[1]);
                pageTree.loadTree(s, -1, 1);
                pageTree.repaint();
                break;
            case ElementManager.MSG_94:
                // Two four-byte ids at offsets 2 and 8, stamped with the current time in seconds.
                pageTree.updateNode(TextCodec.packBytes(s, 2, 4), TextCodec.packBytes(s, 8, 4), System.currentTimeMillis() / 1000);
                break;
            case ElementManager.MSG_95:
                // Offset 0 holds the mode plus 1, offset 1 the level, then the title up to '\0'.
                room.mode = modeOf(s.charAt(0) - 1);
                room.setLevel(s.charAt(1));
                room.title = s.substring(2, s.indexOf('\0', 2));
                // The moderation window exists only while the mode is 1 and the level is at least
                // 3. Its page address is baseUrl, "archive", the user token and "&room=" with the
                // id, for example "&room=12" at the end. It is reset and dropped as soon as either
                // condition stops holding.
                if (room.mode == 1 && room.level >= 3 && room.moderation == null) { // a moderator's window
                    room.moderation = new ChatDialog(this, room, baseUrl + "archive" + getUserToken() + "&room=" + room.roomId);
                    if (useTheme)
                        room.moderation.applyTheme();
                } else if ((room.mode != 1 || room.level < 3) && room.moderation != null) {
                    room.moderation.reset();
                    room.moderation = null;
                }
                break;
            case ElementManager.MSG_91: // moderation: the ids of the waiting (0) or approved (1) lines, for the archive
                if (room.moderation != null)
                    room.moderation.setIdList(s.charAt(0), s.substring(1));
                break;
            case ElementManager.MSG_98: // a waiting line: u8 ignored, i32 id, nick + '\0', the line
                // The nick runs from offset 5 to the '\0', and the line follows it. The id comes
                // from offsets 1 to 4, and the first character is passed as a flag that is true
                // when nonzero.
                if (room.moderation != null)
                    room.moderation.appendMessage(s.substring(5, s.indexOf('\0', 5)), s.substring(s.indexOf('\0', 5) + 1),
                            TextCodec.packBytes(s, 1, 4), s.charAt(0) != 0);
                break;
            case ElementManager.MSG_92: // another moderator's approval (0), deletion (1) or rejection (2): u8, i32 id, the line
                if (room.moderation != null)
                    room.moderation.dispatchCommand(s.charAt(0), TextCodec.packBytes(s, 1, 4), s.substring(5));
                break;
            case ElementManager.MSG_85:
                // A full member list: the old one is cleared first. MSG_86 adds members and MSG_87
                // removes them, with join and leave notices as the room's showJoins decides.
                room.members.reset();
                room.members.loadRecords(s, false, false);
                break;
            case ElementManager.MSG_86:
                room.members.loadRecords(s, room.showJoins, false);
                break;
            case ElementManager.MSG_87:
                room.members.removeEntries(s, room.showJoins);
                break;
            case ElementManager.MSG_88:
                // The first part is the sender; the line is everything after the sender's '\0'.
                room.showLine(parts[0], s.substring(parts[0].length() + 1));
                break;
            case ElementManager.MSG_89:
                // A leading '\001' marks the user's own line echoed back. "\001bob\0hi" shows "hi"
                // from the own login in the talk with bob; "bob\0hi" shows it from bob. The talk
                // opens without being selected.
                boolean own = s.charAt(0) == '\001';
                String nick = own ? parts[0].substring(1) : parts[0];
                openPrivate(nick, false).showLine(own ? userLogin : nick, s.substring(parts[0].length() + 1));
                break;
            case ElementManager.MSG_8A:
                if (room != null)
                    room.send(null, s);
                else
                    showInfo(s, false);
                break;
            case ElementManager.MSG_8C:
                linkBar.setStatusText(s, true);
                break;
            case ElementManager.MSG_97:
                menuPanel.showPrompt(parts[0], parts.length > 1 ? parts[1] : "");
                break;
            case ElementManager.MSG_9C:
                menuPanel.showNotice(s);
                break;
            case ElementManager.MSG_A2:
                room.members.handleRecord(s);
                break;
            case ElementManager.MSG_8D:
                room.members.setLevel(s.substring(1), s.charAt(0));
                break;
            case ElementManager.MSG_8E:
                room.members.setIcon(s.substring(1), s.charAt(0));
                break;
            case ElementManager.MSG_8F:
                room.members.setActive(s.substring(1), s.charAt(0) != 0);
                break;
            case ElementManager.MSG_93:
                // The server has already removed the user, so nothing is sent. The notice goes to
                // whatever closeSession showed next, or to the ticker.
                closeSession(room, false);
                showInfo(s, true);
                break;
            case ElementManager.MSG_9F:
                friendsPanel.loadTree(s);
                break;
            case ElementManager.MSG_A3:
                friendsPanel.parseNodes(s, false);
                break;
            case ElementManager.MSG_A0:
                friendsPanel.parseNodes(s, true);
                break;
            case ElementManager.MSG_A1:
                friendsPanel.updateNodeText(s.substring(1), s.charAt(0) != 0);
                break;
            case ElementManager.MSG_9D:
                mailPanel.openEntry(s, true);
                break;
            case ElementManager.MSG_9E:
                mailPanel.completeEntry(s);
                break;
            case ElementManager.MSG_AA:
            case ElementManager.MSG_A7:
            case ElementManager.MSG_59:
            case ElementManager.MSG_58:
            case ElementManager.MSG_A8:
            case ElementManager.MSG_5A:
            case ElementManager.MSG_5C:
            case ElementManager.MSG_AB:
            case ElementManager.MSG_5D:
                quizMessage(type, s, room);
                break;
            default:
                break;
        }
    }

    // MSG_AA opens the room's quiz (side 2: the host's window too); the rest reach the open quiz of that room
    void quizMessage(int type, String s, ChatSession room) {
        // The first byte is the side. When the quiz is for another room, the old quiz is closed
        // and the panel and form are made for this one.
        if (type == ElementManager.MSG_AA) {
            if (quizRoom != room) {
                closeQuiz();
                quizRoom = room;
                add(quizPanel = new ChatLogPanel(room.title, applet, link));
                // Inserted at the item bar's z-order index, so the form stacks above the item bar
                // and everything added after it.
                add(quizForm = new RecordEditDialog(link, userLogin), getComponentZOrder(itemBar));
                quizForm.setVisible(false);
            }
            // Side 2 is the host: the deal window is made once per quiz, taking the second
            // character, and a later MSG_AA only shows it again.
            if (s.charAt(0) == 2) {
                if (dealDialog == null)
                    dealDialog = new DealDialog(room.title, applet, quizPanel, link, s.charAt(1));
                dealDialog.setWindowVisible(true);
            }
            // The quiz panel's highlight text appears as a system line in the room.
            room.send(null, quizPanel.setHighlight(userId, s.charAt(0)));
            layoutAll();
            return;
        }
        // Quiz messages for any other room are ignored.
        if (room != quizRoom)
            return;
        switch (type) {
            case ElementManager.MSG_A7:
                closeQuiz();
                break;
            case ElementManager.MSG_59:
                room.textView.addItem(null, quizPanel.handleYCommand(s));
                break;
            case ElementManager.MSG_58:
                room.textView.addItem(null, quizPanel.encodeEntry(s));
                break;
            case ElementManager.MSG_A8:
                if (dealDialog != null)
                    dealDialog.addEntry(s);
                break;
            case ElementManager.MSG_5A:
                quizPanel.selectSlot(s.charAt(0));
                if (dealDialog != null)
                    dealDialog.sendDealState(s.charAt(0));
                break;
            case ElementManager.MSG_5C:
                quizPanel.handlePacket(s);
                break;
            case ElementManager.MSG_AB:
                quizPanel.loadEntries(s);
                break;
            case ElementManager.MSG_5D:
                quizForm.showValue(s);
                break;
        }
    }

    void closeQuiz() {
        // Does nothing when no quiz is open. Otherwise the panel and form are removed and all
        // three parts reset and cleared, and the relayout gives the room back its 230 pixels.
        if (quizRoom == null)
            return;
        remove(quizPanel);
        quizPanel.reset();
        remove(quizForm);
        quizForm.reset();
        if (dealDialog != null)
            dealDialog.reset();
        quizPanel = null;
        quizForm = null;
        dealDialog = null;
        quizRoom = null;
        layoutAll();
    }

    public void notifyStatus(char code) {
        // '#' reports a silent server and leaves the login state as it is.
        if (code == '#') {
            showInfo("The server does not answer.", true);
            return;
        }
        // After a login, any other code means the connection dropped: the activation stage resets
        // and the menu shows the disconnected mode. Before a login the code is a login failure for
        // the login panel.
        if (loggedIn) {
            loggedIn = false;
            settingsPanel.activationStage = 0;
            menuPanel.setMode(MenuPanel.MODE_DISCONNECTED);
        } else {
            loginPanel.handleStatus(code);
        }
    }

    public void initialize() {
        sessions = new Vector();
        serverName = applet.getCodeBase().getHost();
        baseUrl = applet.getCodeBase().toString();
        // The port comes from the "chat.port" system property and defaults to 7000.
        serverPort = Integer.getInteger("chat.port", 7000).intValue();
        network = new ElementManager(this, serverName);
        // The skins are listed on the HTML page named "skins".
        ImageLoader.loadSkins(applet.getHTMLPage("skins", 1));
    }

    /**
     * Children added earlier are drawn above later ones, so the login, menu and name panels cover
     * the item bar and the sessions. The mailbox and settings are created but not added here; they
     * open through setWindowVisible.
     */
    public void buildUi() {
        add(loginPanel = new LoginPanel(this));
        loginPanel.setVisible(false);
        add(menuPanel = new MenuPanel(this));
        menuPanel.setVisible(false);
        add(nameDialog = new NameDialog(this));
        nameDialog.setVisible(false);
        add(itemBar = new ItemBar(this));
        mailPanel = new EntryListPanel(this);
        add(friendsPanel = new NodeTreePanel(this));
        add(pageTree = new PageTree(this));
        pageTree.setVisible(false);
        settingsPanel = new PhoneSettingsPanel(this);
        settingsPanel.fillSkinChoice();
        add(mailCounter = new Counter(""));
        add(linkBar = new LinkBar(this));
        add(roomsButton = new ImageButton("Rooms"));
        add(leaveButton = new ImageButton("Leave"));
        add(exitButton = new ImageButton("Exit"));
        add(mailButton = new ImageButton("Mail"));
        add(settingsButton = new ImageButton("Settings"));
    }

    ImageButton[] controls() {
        // The order sets the buttons' places from left to right in layoutAll.
        return new ImageButton[] { roomsButton, leaveButton, exitButton, mailButton, settingsButton };
    }

    // A control of the bottom row: the room list, leaving and exit are asked in the menu panel
    public void forwardToParent(Component c) {
        if (c == roomsButton)
            menuPanel.setMode(MenuPanel.MODE_MAIN);
        else if (c == leaveButton)
            menuPanel.setMode(MenuPanel.MODE_LEAVE);
        else if (c == exitButton)
            menuPanel.setMode(MenuPanel.MODE_EXIT);
        else if (c == mailButton)
            mailPanel.setWindowVisible(true);
        else if (c == settingsButton)
            settingsPanel.setWindowVisible(true);
    }

    public void layoutAll() {
        // At 800x600, with a 30-pixel item bar and the friends panel shown, the friends panel sits
        // at x 630, 170 by 548 (600 - 30 - 22). The quiz room is 400 wide and its quiz panel
        // starts at x 400. The five 60-pixel buttons end at x 300, the link bar fills x 300 to
        // 800, and the mail counter lies over the link bar's right end at x 740.
        int top = itemBar.preferredHeight();
        int side = friendsPanel.isVisible() ? 170 : 0;
        itemBar.setBounds(0, 0, width, top);
        friendsPanel.setBounds(width - side, top, side, height - top - 22);
        pageTree.setBounds(0, top, width - side, height - top - 22);
        for (int i = 0; i < sessions.size(); i++)
            ((ChatSession) sessions.elementAt(i)).setBounds(0, top, width - side - (sessions.elementAt(i) == quizRoom ? 230 : 0), height - top - 22);
        if (quizPanel != null) {
            quizPanel.setVisible(active == quizRoom);
            quizPanel.setBounds(width - side - 230, top, 230, height - top - 22);
            quizForm.setBounds((width - 300) / 2, (height - 300) / 2, 300, 300);
        }
        int x = 0;
        for (ImageButton b : controls()) {
            b.setBounds(x, height - 22, 60, 22);
            x += 60;
        }
        linkBar.setBounds(x, height - 22, width - x, 22);
        mailCounter.setBounds(width - 60, height - 20, 55, 18);
        loginPanel.setBounds((width - 320) / 2, (height - 180) / 2, 320, 180);
        menuPanel.setBounds((width - 280) / 2, (height - 85) / 2, 280, 85);
        nameDialog.setBounds((width - 200) / 2, (height - 90) / 2, 200, 90);
        loaded = true;
    }

    // The skin is sliced: every panel takes it
    public void update() {
        // Each panel takes the sliced skin, and so does every open tab, mail tab and quiz window.
        // The login panel opens only when there is neither a login nor a link. ready is set last,
        // so setBounds starts laying out only once everything has the skin.
        useTheme = true;
        loginPanel.applyTheme();
        menuPanel.applyTheme();
        nameDialog.applyTheme();
        itemBar.refreshPanes();
        mailPanel.initComponents();
        friendsPanel.applyTheme();
        pageTree.applyTheme();
        settingsPanel.applyTheme();
        for (ImageButton b : controls())
            b.setStateImages(ImageLoader.wideButtons);
        for (int i = 0; i < sessions.size(); i++)
            ((ChatSession) sessions.elementAt(i)).applyTheme();
        for (int i = 0; i < mailPanel.tabs.size(); i++)
            ((EntryTab) mailPanel.tabs.elementAt(i)).updateColors();
        if (quizPanel != null)
            quizPanel.resetSlots();
        if (dealDialog != null)
            dealDialog.initLayout();
        if (!loggedIn && link == null)
            loginPanel.showFor(serverName, serverPort, SERVER_ID);
        ready = true;
        sharedReady = true;
    }

    // The frame tick
    public void update(long lastFrame) {
        // Each tick drives the link and the member cooldowns, sweeps and purges the manager, and
        // steps the page tree, mail timeouts, ticker and active view.
        long now = System.currentTimeMillis();
        ServerLink l = network.findById(SERVER_ID);
        if (l != null)
            l.onTick();
        for (int i = 0; i < sessions.size(); i++)
            ((ChatSession) sessions.elementAt(i)).members.tickCooldown();
        network.periodicSweep(now);
        network.purgeFinished();
        pageTree.maybeRefresh(now);
        mailPanel.checkTimeouts(now);
        linkBar.scrollStep();
        if (active != null)
            active.textView.animate();
    }

    public void refresh() {
        // Refreshes the item bar's style, then lays out and repaints.
        itemBar.setStyle(-1);
        layoutAll();
        repaint();
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (ready) // not before update() has applied the skin
            layoutAll();
    }

    public void paint(Graphics g) {
        // Before update() has run, the applet's own palette is used.
        g.setColor(useTheme ? ImageLoader.palette[0] : INTChat.palette[0]);
        g.fillRect(0, 0, width, height);
        super.paint(g);
    }

    public void dispose() {
        // The quiz goes first, while its panels are still children; then the connections, mailbox,
        // settings and every session are closed, and the list is emptied.
        closeQuiz();
        network.clearAll();
        mailPanel.reset();
        settingsPanel.reset();
        for (int i = 0; i < sessions.size(); i++)
            ((ChatSession) sessions.elementAt(i)).dismiss();
        sessions.removeAllElements();
    }

    // Without a connection: the login panel
    public void connect() {
        // The name dialog is hidden and the login panel is shown for the configured server.
        nameDialog.setVisible(false);
        loginPanel.showFor(serverName, serverPort, SERVER_ID);
    }
}
