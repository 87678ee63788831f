package app.ui2;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import app.ui.BufferedPanel;
import app.ui.ImageArrayButton;
import app.ui.RestrictedTextField;
import app.ui.TextCodec;
import unnamed.INTChat;

class LoginPanel extends BufferedPanel {
    ChatPanel chatFrame;
    RestrictedTextField passwordField;
    RestrictedTextField nameField;
    ImageArrayButton submitButton;
    String serverName;
    int serverId;
    int port;
    static final String[][] labels = {{decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}, {decodeText(""), decodeText("")}};
    int messageIndex = 0;
    boolean mayRetry = true;
    static final Color[] palette = {new Color(97, 199, 239), new Color(0, 130, 194), new Color(97, 196, 244), new Color(243, 174, 32)};

    public LoginPanel(ChatPanel controller) {
        this.chatFrame = controller;
        initComponents();
    }

    @Override
    public void paint(Graphics g) {
        boolean enableLegacy = ImageLoader.paused;
        TextCodec.drawBevel(g, 0, 0, width, height, true);
        if (chatFrame.useTheme) {
            g.setColor(ImageLoader.palette[16]);
        } else {
            g.setColor(INTChat.palette[1]);
            if (enableLegacy) {
                g.setColor(ImageLoader.palette[16]);
            }
        }
        g.fillRect(2, 2, width - 4, 70);
        if (chatFrame.useTheme) {
            g.setColor(ImageLoader.palette[17]);
        } else {
            g.setColor(INTChat.palette[2]);
            if (enableLegacy) {
                g.setColor(ImageLoader.palette[17]);
            }
        }
        g.drawRect(5, 5, width - 10, height - 18);
        g.drawRect(5, 45, width - 10, 25);
        g.setFont(ImageLoader.fonts[2]);
        FontMetrics metrics = g.getFontMetrics();
        if (chatFrame.useTheme) {
            g.setColor(ImageLoader.palette[19]);
        } else {
            g.setColor(INTChat.palette[4]);
            if (enableLegacy) {
                g.setColor(ImageLoader.palette[19]);
            }
        }
        g.drawString(labels[messageIndex][0], (width - metrics.stringWidth(labels[messageIndex][0])) / 2, 21);
        g.drawString(labels[messageIndex][1], (width - metrics.stringWidth(labels[messageIndex][1])) / 2, 38);
        g.drawString(decodeText(""), 100 - metrics.stringWidth(decodeText("")), 98);
        g.drawString(decodeText(""), 100 - metrics.stringWidth(decodeText("")), 126);
        g.drawString(decodeText("") + serverName + decodeText("") + serverId, 15, 62);
        super.paint(g);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        passwordField.setText("");
        if (visible) {
            nameField.requestFocus();
        }
    }

    public void forwardToParent(Component component) {
        if (nameField.getText().length() > 0 && submitButton.isEnabled()) {
            if (ChatPanel.isNameRejected(nameField.getText(), port)) {
                handleStatus('$');
                return;
            }
            submitButton.setEnabled(false);
            messageIndex = 1;
            repaint();
            mayRetry = true;
            String nameValue = nameField.getText().replace(' ', '_');
            chatFrame.login(serverName, port, nameValue, passwordField.getText());
        }
    }

    void applyTheme() {
        setBackground(ImageLoader.palette[16]);
        submitButton.setStateImages(ImageLoader.sliderMid);
        submitButton.setTextColor(ImageLoader.palette[27]);
        repaint();
    }

    private void initComponents() {
        setFont(ImageLoader.fonts[3]);
        setBackground(INTChat.palette[1]);
        nameField = new RestrictedTextField(false);
        nameField.setBounds(135, 82, 170, 25);
        nameField.requestFocus();
        passwordField = new RestrictedTextField(true);
        passwordField.setBounds(135, 110, 170, 23);
        add(passwordField);
        add(nameField);
        add(submitButton = new ImageArrayButton(decodeText("")));
        submitButton.setBounds(130, 144, 70, 24);
        submitButton.setStateImages(ImageLoader.menuIcons);
    }

    void setTarget(String server, int portValue, int idValue) {
        serverName = server;
        this.port = portValue;
        serverId = idValue;
        messageIndex = 0;
        submitButton.setEnabled(true);
    }

    void showFor(String server, int portValue, int idValue) {
        setTarget(server, portValue, idValue);
        setVisible(true);
        repaint();
    }

    void handleStatus(char code) {
        boolean enableLegacy = ImageLoader.paused;
        // Picks the status message for the code; in legacy mode each case runs on into the next one.
        switch (code) {
            case '\u0000':
                if (mayRetry) {
                    mayRetry = false;
                    chatFrame.login(serverName, port, chatFrame.fallbackNick, passwordField.getText());
                    return;
                } else {
                    messageIndex = 2;
                    if (!enableLegacy) {
                        break;
                    }
                }
            case '\u0001':
                messageIndex = 3;
                if (!enableLegacy) {
                    break;
                }
            case '\u0002':
                messageIndex = 3;
                if (!enableLegacy) {
                    break;
                }
            case '\u0003':
                messageIndex = 6;
                if (!enableLegacy) {
                    break;
                }
            case '\u0004':
                messageIndex = 9;
                if (!enableLegacy) {
                    break;
                }
            case '!':
                messageIndex = 7;
                if (!enableLegacy) {
                    break;
                }
            case ' ':
                messageIndex = 8;
                if (!enableLegacy) {
                    break;
                }
            case '\b':
                chatFrame.passwordAccepted = false;
                if (passwordField.getText().length() == 0) {
                    messageIndex = 5;
                    if (enableLegacy) {
                        messageIndex = 4;
                        passwordField.setText("");
                    }
                } else {
                    messageIndex = 4;
                    passwordField.setText("");
                }
                if (!enableLegacy) {
                    break;
                }
            case '\t':
                messageIndex = 3;
                if (!enableLegacy) {
                    break;
                }
            case '\u000b':
                messageIndex = 9;
                if (!enableLegacy) {
                    break;
                }
            case '\n':
                messageIndex = 10;
                if (!enableLegacy) {
                    break;
                }
            case '$':
                messageIndex = 11;
                break;
            default:
                break;
        }
        submitButton.setEnabled(true);
        setVisible(true);
        repaint();
    }

    // XOR with a rotating five-character key.
    private static String decodeText(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int targetIndex = index;
            chars[targetIndex] = (char) (chars[targetIndex] ^ switch (index % 5) {
                case 0 -> 'z';
                case 1 -> '\\';
                case 2 -> '@';
                case 3 -> 'p';
                default -> '\u001c';
            });
        }
        return new String(chars);
    }
}
