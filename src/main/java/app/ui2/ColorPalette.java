/*
 * Pops up a 3-by-4 grid of colour swatches taken from TextCodec.palette; clicking a swatch sends
 * its index to the linked InputField. Mouse movement tracks which cell is under the pointer so
 * paint can outline it. Choosing a colour or losing focus hides the panel, unchecks the linked
 * ToggleButton and hands focus back to the input.
 */
package app.ui2;

import app.ui.InputField;
import app.ui.ToggleButton;
import app.ui.BufferedPanel;
import app.ui.TextCodec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class ColorPalette extends BufferedPanel implements FocusListener, MouseListener, MouseMotionListener {
    InputField input;
    ToggleButton toggle;
    /**
     * Cell index under the pointer, row * 4 + column; -1 means none is outlined.
     */
    int hoverIndex = -1;
    public void mouseClicked(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
        int mx = e.getX();
        int my = e.getY();
        int ic = -1;
        // Each cell's hit area is 20 px square, wider than the 15 px swatch, with strict bounds. A
        // press at (47, 30) gives column 2 (45 < 47 < 65) and row 1 (25 < 30 < 45), so ic = 6. A
        // press at exactly x = 25 matches no column.
        for(int i = 0; i < 3; i++) {
            for(int j = 0; j < 4; j++)
                if(mx > 5 + 20 * j && mx < 25 + 20 * j && my > 5 + 20 * i && my < 25 + 20 * i)
                    ic = 4 * i + j;
        }
        
        if(ic >= 0) {
            // The chosen index travels as the char code of a one-character string, sent with
            // control code 1.
            input.send('\001', new StringBuffer().append("").append((char)ic).toString());
            // Hiding first means a focusLost that follows sees the panel already invisible and
            // does nothing more.
            setVisible(false);
            toggle.setChecked(false);
        }
    }
    
    public void mouseDragged(MouseEvent e) {
    }
    
    public ColorPalette(InputField _input, ToggleButton _toggle) {
        input = _input;
        toggle = _toggle;
        setVisible(false);
        addFocusListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    public void mouseReleased(MouseEvent e) {
        if(input != null)
            input.requestFocus();
    }
    
    public void mouseMoved(MouseEvent e) {
        int mx = e.getX();
        int my = e.getY();
        for(int j = 0; j < 3; j++) {
            for(int i = 0; i < 4; i++)
                if(mx > 5 + 20 * i && mx < 25 + 20 * i && my > 5 + 20 * j && my < 25 + 20 * j) {
                    if(hoverIndex != 4 * j + i) {
                        hoverIndex = 4 * j + i;
                        repaint();
                    }
                    break;
                }
        }
    }
    
    public void paint(Graphics screen) {
        Graphics g = getBuffer(width, height);
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        TextCodec.drawBevel(g, 0, 0, width, height, false);
        for(int i = 0; i < 3; i++) {
            for(int j = 0; j < 4; j++) {
                g.setColor(TextCodec.palette[4 * i + j]);
                g.fillRect(5 + 20 * j, 5 + 20 * i, 15, 15);
                if(hoverIndex == 4 * i + j) {
                    // The outline starts 3 px before the swatch and spans 20 px, so it frames the
                    // 15 px square.
                    g.setColor(ImageLoader.palette[15]);
                    g.drawRoundRect(2 + 20 * j, 2 + 20 * i, 20, 20, 3, 3);
                }
            }
        }
        
        screen.drawImage(getBufferImage(), 0, 0, null);
    }
    
    public void setVisible(boolean _visible) {
        super.setVisible(_visible);
        // Taking focus on show lets focusLost close the palette when the user clicks elsewhere.
        if(_visible)
            requestFocus();
    }
    
    public void reset() {
        // After reset, mouseReleased skips refocusing because input is null.
        input = null;
        toggle = null;
        super.reset();
    }
    
    public void focusGained(FocusEvent e) {
    }
    
    public void focusLost(FocusEvent e) {
        if(isVisible()) {
            setVisible(false);
            toggle.setChecked(false);
            input.requestFocus();
        }
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
        hoverIndex = -1;
        repaint();
    }
}
