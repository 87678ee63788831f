/*
 * Lightweight AWT base for buttons that tracks a normal, hover or pressed state from mouse events,
 * repaints synchronously on each change and reports clicks to its containing panel. Subclasses
 * supply paint and usually call drawLabel, which colours and aligns the label and truncates
 * centred text that is too wide. setBounds caches width and height, which the hit tests and layout
 * use. Mouse listeners are attached only when the constructor is asked to. With guard at zero,
 * releasing the mouse inside the bounds of an enabled button calls notifyParent, which hands the
 * button to the BufferedPanel chain.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public abstract class BaseButton extends Component implements MouseListener, MouseMotionListener {
    /**
     * Cached by setBounds; hit tests and drawing read these instead of the component size.
     */
    int width = 0;
    int height = 0;
    boolean enabled = true;
    /**
     * One of the STATE_ constants; subclasses choose their images by it.
     */
    short state = STATE_NORMAL;

    final static short STATE_NORMAL = 0;
    final static short STATE_HOVER = 1;
    final static short STATE_PRESSED = 2;
    /**
     * Horizontal step between tiles in the tiled image buttons.
     */
    final static short TILE_SIZE = 9;

    public final static short ALIGN_LEFT = 0;
    public final static short ALIGN_RIGHT = 1;
    public final static short ALIGN_CENTER = 2;

    Color fillColor;
    Font labelFont;
    String text;
    Color textColor;
    short alignment = ALIGN_LEFT;
    // Nonzero selects the alternate control paths in the painting and event code.
    public static int guard;

    public final void setLabelFont(Font font) {
        this.labelFont = font;
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * A press shows the pressed look even on a disabled button; enabled is only checked on
     * release.
     */
    public void mousePressed(MouseEvent e) {
        this.state = STATE_PRESSED;
        this.repaint();
    }

    /**
     * Tracks whether a drag is still over the button: outside gives NORMAL and inside gives
     * PRESSED. It repaints only when the state actually changes. The bounds test is inclusive, so
     * x equal to width counts as inside.
     */
    public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        short prevState = this.state;

        if (x < 0 || y < 0 || x > this.width || y > this.height) {
            this.state = STATE_NORMAL;
            if (guard != 0) this.state = STATE_PRESSED;
        } else {
            this.state = STATE_PRESSED;
        }

        if (prevState != this.state) {
            this.repaint();
        }

    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public BaseButton() {
        this(false);
    }

    /**
     * With guard zero, a release outside the bounds cancels the click: the state goes back to
     * NORMAL and nothing is sent. Inside, an enabled button notifies its parent and then shows
     * HOVER, since the pointer is still over it; a disabled one returns to NORMAL.
     */
    public void mouseReleased(MouseEvent e) {
        int guard = BaseButton.guard;
        int x = e.getX();
        int y = e.getY();
        if (x < 0 || y < 0 || x > this.width || y > this.height) {
            this.state = STATE_NORMAL;
            if (guard == 0) {
                this.repaint();
                return;
            }
        }

        if (this.enabled) {
            this.notifyParent();
            this.state = STATE_HOVER;
            if (guard != 0) {
                this.state = STATE_NORMAL;
            }
        } else this.state = STATE_NORMAL;

        this.repaint();
    }

    public void mouseMoved(MouseEvent e) {

    }

    /**
     * Pass true to make the button listen to its own mouse events; without it, the mouse never
     * changes the state.
     */
    public BaseButton(boolean registerCallbacks) {
        if (registerCallbacks) {
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
        }
    }

    /**
     * Paints at once through getGraphics instead of queueing a paint. It does nothing while the
     * component has no graphics, as before it is displayable.
     */
    public final void repaint() {
        Graphics g = this.getGraphics();
        if (g != null) {
            this.paint(g);
            g.dispose();
        }
    }

    public abstract void paint(Graphics g);

    /**
     * Paints without clearing the background first, so paint must cover the whole area itself.
     */
    public final void update(Graphics g) {
        this.paint(g);
    }

    public void mouseEntered(MouseEvent e) {
        this.state = STATE_HOVER;
        this.repaint();
    }

    public void mouseExited(MouseEvent e) {
        this.state = STATE_NORMAL;
        this.repaint();
    }

    public final void setFillColor(Color color) {
        this.fillColor = color;
    }

    /**
     * With guard zero, returns 10 when there is no text. Otherwise it returns 10 plus the text's
     * pixel width in labelFont, or 10 plus 5 per character when no font is set, so "OK" without a
     * font gives 20.
     */
    public int getPreferredWidth() {
        int guard = BaseButton.guard;
        int result;
        if (this.text == null) {
            result = 10;
            if (guard == 0) {
                return result;
            }
        }
        if (this.labelFont != null) {
            result = 10 + this.getFontMetrics(this.labelFont).stringWidth(this.text);
            if (guard == 0) {
                return result;
            }
        }
        return 10 + this.text.length() * 5;
    }

    /**
     * Casts the AWT container to BufferedPanel. A container of another type throws a
     * ClassCastException, which is caught and printed, as is any failure inside forwardToParent.
     */
    void notifyParent() {
        if (this.getParent() != null) {
            try {
                ((BufferedPanel) this.getParent()).forwardToParent(this);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    public void setTextColor(Color color) {
        // Compares by reference, so an equal but distinct Color still counts as a change and
        // repaints.
        if (this.textColor != color) {
            this.textColor = color;
            this.repaint();
        }
    }

    public final void setAlignment(int alignment) {
        this.alignment = (short) alignment;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Keeps the cached width and height in step with the component bounds.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        super.setBounds(x, y, width, height);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.repaint();
    }

    public final int getWidth() {
        return this.width;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextRefresh(String text, boolean refresh) {
        this.text = text;
        if (refresh) {
            this.repaint();
        }
    }

    /**
     * Uses grey when disabled, otherwise textColor or black, then draws at offset (x, y). The
     * baseline y + (height + fontHeight) / 2 - 3 roughly centres the text vertically: height 20
     * and font height 14 give y + 14. Left text starts 3 pixels in; right text ends 2 pixels short
     * of the edge. Nothing is drawn for null or empty text.
     */
    void drawLabel(Graphics g, int x, int y) {
        int guard = BaseButton.guard;
        if (this.text != null && this.text.length() > 0) {
            colorChosen:
            {
                if (!this.enabled) {
                    g.setColor(Color.gray);
                    if (guard == 0) {
                        break colorChosen;
                    }
                }
                if (this.textColor != null) {
                    g.setColor(this.textColor);
                    if (guard != 0) g.setColor(Color.black);
                } else g.setColor(Color.black);
            }

            // Without labelFont, the current font of the Graphics is used.
            if (this.labelFont != null) g.setFont(this.labelFont);
            FontMetrics metrics = g.getFontMetrics();
            if (this.alignment == ALIGN_LEFT) {
                g.drawString(this.text, x + 3, y + (this.height + metrics.getHeight()) / 2 - 3);
                if (guard == 0) {
                    return;
                }
            }
            if (this.alignment == ALIGN_RIGHT) {
                g.drawString(this.text, x + this.width - metrics.stringWidth(this.text) - 2, y + (this.height + metrics.getHeight()) / 2 - 3);
                if (guard == 0) {
                    return;
                }
            }
            if (this.alignment == ALIGN_CENTER) {
                // Centred text wider than width - 5 is cut one character at a time from the end
                // until it fits or is empty; with width 40, it must measure at most 35 pixels.
                if (metrics.stringWidth(this.text) > this.width - 5) {
                    // Drop trailing characters until the text fits.
                    String text = this.text;
                    boolean _terminated = guard != 0 ? false : true;
                    while (true) {
                        if (_terminated) {
                            if (text.length() > 0 && metrics.stringWidth(text) > this.width - 5) {
                                _terminated = false;
                                continue;
                            }
                            g.drawString(text, x + (this.width - metrics.stringWidth(text)) / 2, y + (this.height + metrics.getHeight()) / 2 - 3);
                            if (guard != 0) {
                                break;
                            }
                            return;
                        }
                        text = text.substring(0, text.length() - 1);
                        _terminated = true;
                    }
                }
                // Text that already fits is centred as is.
                g.drawString(this.text, x + (this.width - metrics.stringWidth(this.text)) / 2, y + (this.height + metrics.getHeight()) / 2 - 3);
            }
        }
    }
}
