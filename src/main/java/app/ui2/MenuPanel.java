/*
 * Shows a small modal box with OK, cancel and help buttons, where the current mode picks one row
 * of the shared label table to draw and decides what each button does. Callers switch it on
 * through setMode, showPrompt or showNotice, and button clicks reach forwardToParent, which hides
 * the box and calls the ChatPanel controller for that mode. Rows MODE_INPUT and MODE_HELP are
 * rewritten at run time, so their text lasts until the next prompt, notice or cancel. While the
 * box is visible in MODE_DISCONNECTED, setMode and showPrompt leave it unchanged until it is
 * hidden.
 */
package app.ui2;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import app.ui.BufferedPanel;
import app.ui.ImageArrayButton;
import app.ui.TextCodec;
import unnamed.INTChat;

class MenuPanel extends BufferedPanel {
    ChatPanel chatFrame;
    static final int MODE_MAIN = 0;
    static final int MODE_EXIT = 1;
    static final int MODE_DISCONNECTED = 2;
    static final int MODE_LEAVE = 3;
    static final int MODE_SETTINGS = 4;
    static final int MODE_NEW_MAIL = 5;
    static final int MODE_PROFILE = 6;
    static final int MODE_HELP = 7;
    static final int MODE_INPUT = 8;
    /**
     * Starts as MODE_EXIT until a caller runs setMode.
     */
    int mode = 1;
    /**
     * Static, so every instance shares it; the row index is the mode, column 0 is the title and
     * column 1 is a second line, where null picks the one-line layout in paint.
     */
    static String[][] labels;
    ImageArrayButton okButton;
    ImageArrayButton cancelButton;
    ImageArrayButton helpButton;

    public MenuPanel(ChatPanel controller) {
        this.chatFrame = controller;
        initComponents();
    }

    @Override
    public void paint(Graphics g) {
        // When this flag is set, the theme colours are used and the labelled blocks below do not
        // break, so later branches run too.
        boolean enableLegacy = ImageLoader.paused;
        if (chatFrame.useTheme) {
            g.setColor(ImageLoader.palette[16]);
        } else {
            g.setColor(INTChat.palette[1]);
            if (enableLegacy) {
                g.setColor(ImageLoader.palette[16]);
            }
        }
        // The fill comes before the bevel so the bevel is drawn over the fill's edges.
        g.fillRect(2, 2, width - 4, height - 25);
        TextCodec.drawBevel(g, 0, 0, width, height, true);
        if (chatFrame.useTheme) {
            g.setColor(ImageLoader.palette[17]);
        } else {
            g.setColor(INTChat.palette[2]);
            if (enableLegacy) {
                g.setColor(ImageLoader.palette[17]);
            }
        }
        g.drawRect(5, 5, width - 10, height - 18);
        if (chatFrame.useTheme) {
            g.setColor(ImageLoader.palette[19]);
        } else {
            g.setColor(INTChat.palette[4]);
            if (enableLegacy) {
                g.setColor(ImageLoader.palette[19]);
            }
        }
        g.setFont(ImageLoader.fonts[2]);
        FontMetrics metrics = g.getFontMetrics();
        // Two-line rows draw at y 20 and 40, one-line rows at y 30, each centred: for width 300
        // and a title 100 pixels wide, x is (300 - 100) / 2 = 100.
        if (labels[mode][1] != null) {
            title: {
                if (mode == MODE_NEW_MAIL) {
                    // The new-mail title gets the pending mail count appended straight after it.
                    String formatted = labels[mode][0] + chatFrame.mailPanel.pendingCount;
                    g.drawString(formatted, (width - metrics.stringWidth(formatted)) / 2, 20);
                    if (!enableLegacy) {
                        break title;
                    }
                }
                g.drawString(labels[mode][0], (width - metrics.stringWidth(labels[mode][0])) / 2, 20);
            }
            g.drawString(labels[mode][1], (width - metrics.stringWidth(labels[mode][1])) / 2, 40);
            if (!enableLegacy) {
                super.paint(g);
                return;
            }
        }
        g.drawString(labels[mode][0], (width - metrics.stringWidth(labels[mode][0])) / 2, 30);
        super.paint(g);
    }

    public void forwardToParent(Component component) {
        boolean enableLegacy = ImageLoader.paused;
        // The count is cleared on any button press in this mode, before the button is checked, so
        // cancel and help clear it as well.
        if (mode == MODE_NEW_MAIL) {
            chatFrame.mailPanel.pendingCount = 0;
        }
        if (component == okButton) {
            // The box is hidden before the mode action runs, so an action that calls setMode can
            // show it again.
            setVisible(false);
            okActions: {
                if (mode == MODE_EXIT) {
                    chatFrame.applet.exitChat();
                    if (!enableLegacy) {
                        break okActions;
                    }
                }
                if (mode == MODE_MAIN) {
                    chatFrame.showLobby();
                    if (!enableLegacy) {
                        break okActions;
                    }
                }
                if (mode == MODE_DISCONNECTED) {
                    chatFrame.leaveRoom();
                    if (!enableLegacy) {
                        break okActions;
                    }
                }
                if (mode == MODE_LEAVE) {
                    leave: {
                        // A positive room count means a room is left; with no room and no active
                        // connection, the lobby is shown instead.
                        if (chatFrame.countRooms(-1) > 0) {
                            chatFrame.leaveRoom();
                            if (!enableLegacy) {
                                break leave;
                            }
                        }
                        if (!chatFrame.network.anyActive()) {
                            chatFrame.showLobby();
                        }
                    }
                    if (!enableLegacy) {
                        break okActions;
                    }
                }
                if (mode == MODE_NEW_MAIL) {
                    chatFrame.mailPanel.setWindowVisible(true);
                    if (!enableLegacy) {
                        break okActions;
                    }
                }
                // The value 4 equals MODE_SETTINGS, and in that mode OK resets the mail panel.
                if (mode == 4) {
                    chatFrame.mailPanel.reset();
                    if (!enableLegacy) {
                        break okActions;
                    }
                }
                if (mode == MODE_PROFILE) {
                    chatFrame.settingsPanel.setWindowVisible(true);
                    chatFrame.settingsPanel.selectTab(4);
                    if (!enableLegacy) {
                        break okActions;
                    }
                }
                if (mode == MODE_HELP) {
                    // Page node 155 is opened only if the tree has it; showNotice checks the same
                    // number through findSession.
                    RankedItem item = chatFrame.pageTree.getNode(155);
                    if (item != null) {
                        chatFrame.open(item.label, item.index, item.flags, false);
                    }
                }
            }
            if (!enableLegacy) {
                return;
            }
        }
        if (component == cancelButton) {
            setVisible(false);
            // Undoes the layout from showPrompt and restores the bounds set in initComponents,
            // then clears the input row so a later prompt does not show stale text.
            if (mode == MODE_INPUT) {
                cancelButton.setText(decodeText(""));
                cancelButton.setBounds(140, 54, 50, 24);
                okButton.setVisible(true);
                labels[MODE_INPUT][1] = null;
                labels[MODE_INPUT][0] = null;
            }
            // Checks run in order: leaving with nothing active exits, connected with no room name
            // shows the page tree, unconnected outside disconnected mode switches to that mode,
            // and in disconnected mode a command is sent.
            cancelActions: {
                if (mode == MODE_LEAVE) {
                    if (!chatFrame.network.anyActive()) {
                        chatFrame.applet.exitChat();
                    }
                    if (!enableLegacy) {
                        break cancelActions;
                    }
                }
                if (chatFrame.network.anyActive() && chatFrame.roomName.length() == 0) {
                    chatFrame.pageTree.setVisible(true);
                    if (!enableLegacy) {
                        break cancelActions;
                    }
                }
                if (!chatFrame.network.anyActive() && mode != MODE_DISCONNECTED) {
                    // The box was hidden just above, so the guard in setMode lets this switch
                    // through.
                    setMode(MODE_DISCONNECTED);
                    if (!enableLegacy) {
                        break cancelActions;
                    }
                }
                if (mode == MODE_DISCONNECTED) {
                    chatFrame.sendCommand(decodeText(""), false);
                }
            }
            if (!enableLegacy) {
                return;
            }
        }
        if (component == helpButton) {
            chatFrame.applet.openHelp(decodeText(""));
        }
    }

    void applyTheme() {
        setBackground(ImageLoader.palette[16]);
        okButton.setStateImages(ImageLoader.sliderMid);
        okButton.setTextColor(ImageLoader.palette[27]);
        cancelButton.setStateImages(ImageLoader.sliderMid);
        cancelButton.setTextColor(ImageLoader.palette[27]);
        helpButton.setStateImages(ImageLoader.sliderMid);
        helpButton.setTextColor(ImageLoader.palette[27]);
        repaint();
    }

    void showPrompt(String title, String message) {
        // A visible disconnected notice is not replaced by a prompt.
        if (isVisible() && mode == MODE_DISCONNECTED) {
            return;
        }
        labels[MODE_INPUT][0] = title;
        labels[MODE_INPUT][1] = message;
        setMode(MODE_INPUT);
        // With OK hidden, cancel is widened to 100 pixels from x 90, so it fills OK's slot (90 to
        // 140) and its own (140 to 190).
        okButton.setVisible(false);
        cancelButton.setText(decodeText(""));
        cancelButton.setBounds(90, 54, 100, 24);
    }

    void setMode(int newMode) {
        // Once the disconnected box is visible, it stays until a button hides it.
        if (isVisible() && this.mode == MODE_DISCONNECTED) {
            return;
        }
        // The help button is shown only in MODE_LEAVE.
        helpButton.setVisible(newMode == MODE_LEAVE);
        this.mode = newMode;
        setVisible(true);
        repaint();
    }

    void initComponents() {
        // The buttons sit end to end at y 54: OK from 90 to 140, cancel from 140 to 190, help from
        // 190 to 214.
        add(okButton = new ImageArrayButton(decodeText("")));
        okButton.setBounds(90, 54, 50, 24);
        add(cancelButton = new ImageArrayButton(decodeText("")));
        cancelButton.setBounds(140, 54, 50, 24);
        add(helpButton = new ImageArrayButton(""));
        helpButton.setBounds(190, 54, 24, 24);
        okButton.setStateImages(ImageLoader.menuIcons);
        cancelButton.setStateImages(ImageLoader.menuIcons);
        helpButton.setStateImages(ImageLoader.menuIcons);
        setBackground(INTChat.palette[1]);
    }

    void showNotice(String message) {
        // A notice appears only when no session matches number 155. It is also dropped while the
        // box shows any mode up to MODE_LEAVE, so it never covers the main, exit, disconnected or
        // leave boxes.
        if (chatFrame.findSession(null, 155, 0) == null) {
            if (isVisible() && mode <= MODE_LEAVE) {
                return;
            }
            labels[MODE_HELP][0] = message + decodeText("");
            setMode(MODE_HELP);
        }
    }

    static {
        // Rows 0 and 1 have no second line and use the one-line layout; row 8 starts empty and is
        // filled by showPrompt, and row 7's title is replaced by showNotice.
        labels = new String[][]{{decodeText(""), null}, {decodeText(""), null}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {"", decodeText("")}, {null, null}};
    }

    // XOR with a rotating five-character key.
    private static String decodeText(String encoded) {
        // Applying the XOR twice with the same key gives back the input, so one routine both
        // encodes and decodes, and the length never changes.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int targetIndex = index;
            chars[targetIndex] = (char) (chars[targetIndex] ^ switch (index % 5) {
                case 0 -> '~';
                case 1 -> '\u0017';
                case 2 -> 'C';
                case 3 -> 'u';
                default -> 't';
            });
        }
        return new String(chars);
    }
}
