package app.ui;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

// The chat input line. Formatting codes are inserted at the caret; the style in effect at the caret is shown through the owner.
public class InputField extends TextField implements ActionListener, KeyListener, MouseListener {
    CommandTable owner;
    boolean bold = false;
    boolean italic = false;
    boolean underline = false;
    int fontIndex = 0;
    int colorIndex = 0;

    public InputField(CommandTable owner) {
        this.owner = owner;
        this.addActionListener(this);
        this.addKeyListener(this);
        this.addMouseListener(this);
    }

    // Inserts a formatting code and its argument; an image name ('\u0005') is closed by a second '\u0005'.
    public void send(char code, String arg) {
        if (code == '\u0005') {
            this.insertText(code + arg + code);
        } else {
            this.insertText(code + arg);
        }
    }

    public void insertText(String s) {
        String text = this.getText();
        int pos = this.getCaretPosition();
        if (pos < 0 || pos > text.length()) {
            pos = text.length();
        }

        this.setText(text.substring(0, pos) + s + text.substring(pos));
        this.setCaretPosition(pos + s.length());
        this.updateStyle();
    }

    // The line to send, or null when it holds nothing but blanks and formatting codes.
    public String getPending() {
        String text = this.getText();
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return text;
    }

    public void clear() {
        this.setText(null);
        this.bold = false;
        this.italic = false;
        this.underline = false;
        this.fontIndex = 0;
        this.colorIndex = 0;
        this.owner.applyOptions(false, false, false, 0, 0);
    }

    // Reads the codes before the caret and reports the resulting style to the owner when it changed.
    void updateStyle() {
        String text = this.getText();
        int end = this.getCaretPosition();
        if (end < 0 || end > text.length()) {
            end = text.length();
        }

        boolean b = false, i = false, u = false;
        int font = 0, color = 0;
        int pos = 0;
        while (pos < end - 1) {
            char c = text.charAt(pos);
            char arg = text.charAt(pos + 1);
            if (c == '\u0001') {
                color = arg;
            } else if (c == '\u0002') {
                if (arg == 1 || arg == 2) b = arg == 1;
                else if (arg == 4 || arg == 5) i = arg == 4;
                else if (arg == 14 || arg == 15) u = arg == 14;
            } else if (c == '\u0003') {
                font = arg;
            } else if (c == '\u0005') {
                int close = text.indexOf('\u0005', pos + 1);
                pos = close < 0 ? end : close + 1;
                continue;
            } else {
                pos++;
                continue;
            }
            pos += 2;
        }

        if (b != this.bold || i != this.italic || u != this.underline || font != this.fontIndex || color != this.colorIndex) {
            this.bold = b;
            this.italic = i;
            this.underline = u;
            this.fontIndex = font;
            this.colorIndex = color;
            this.owner.applyOptions(b, i, u, font, color);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (this.getParent() != null) {
            try {
                ((BufferedPanel) this.getParent()).forwardToParent(this);
            } catch (Exception ignored) {
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        this.updateStyle();
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        this.updateStyle();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
