/*
 * Draws a status strip into an off-screen buffer: a row of tiled frame images, the status text and
 * a fixed caption. Repeated scrollStep calls move the text one pixel left each time while it is
 * active, and paint stops the scroll once the text has passed its limit. setStatusText also picks
 * out a link that starts inside the text, shows a hand cursor for it, and a mouse press opens that
 * link in a browser window.
 */
package app.ui2;

import app.ui.BufferedPanel;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class LinkBar extends BufferedPanel implements MouseListener {
    boolean active;
    int textX;
    ChatPanel app;
    String text;
    String link;

    // Scroll the text one step to the left while active
    void scrollStep() {
        if (active) {
            textX--;
            repaint();
        }
    }

    // Update the status text and scroll position
    void setStatusText(String text, boolean active) {
        boolean rd = ImageLoader.paused;
        this.text = text;
        if (text == null) {
            this.link = null;
            this.active = false;
            return;
        }
        // Two markers are tried in turn. A marker at index 0 does not count as a link, because the
        // check below needs a position greater than 0.
        int urlStart = this.text.indexOf(decode(""));
        if (urlStart < 0)
            urlStart = this.text.indexOf(decode(""));
        // The link runs from the marker up to the next space, or to the end of the text when no
        // space follows.
        if (urlStart > 0 && this.text.indexOf(' ', urlStart) < 0) {
            link = this.text.substring(urlStart);
            if (rd)
                link = this.text.substring(urlStart, this.text.indexOf(' ', urlStart));
        } else if (urlStart > 0)
            link = this.text.substring(urlStart, this.text.indexOf(' ', urlStart));
        if (urlStart > 0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            if (rd) {
                link = null;
                setCursor(Cursor.getDefaultCursor());
            }
        } else {
            link = null;
            setCursor(Cursor.getDefaultCursor());
        }
        this.active = active;
        // Active text starts 200 pixels left of the right edge and scrolls from there. Inactive
        // text sits still at x 105, just right of the caption area.
        if (active) {
            textX = width - 200;
            if (rd)
                textX = 105;
        } else
            textX = 105;
        repaint();
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
        if (link != null)
            app.applet.openHTMLWindow(link);
    }

    public LinkBar(ChatPanel bp) {
        text = null;
        link = null;
        active = false;
        textX = 0;
        app = bp;
        addMouseListener(this);
    }

    public void mouseReleased(MouseEvent me) {
    }

    public void paint(Graphics g) {
        boolean rd = ImageLoader.paused;
        Graphics bufg = getBuffer(width, height);
        for (int i = 17; (i <= width || rd); i += 17)
            bufg.drawImage(ImageLoader.frameTabs[1], i, 0, null);

        // Status text
        if (!rd) {
            bufg.setFont(ImageLoader.fonts[0]);
            bufg.setColor(ImageLoader.palette[3]);
            if (text != null) {
                FontMetrics fm = bufg.getFontMetrics();
                // Scrolling stops and the text returns to x 105 once wide text has scrolled its
                // right end left of x 200, or once narrow text has moved past 105. For example, at
                // width 500 the area is 395, so text 600 wide stops when textX drops below -400.
                if ((fm.stringWidth(text) > width - 105 && textX + fm.stringWidth(text) < 200) || (fm.stringWidth(text) < width - 105 && textX < 105)) {
                    active = false;
                    textX = 105;
                }
                // The text is drawn before the frame so that the frame tiles cover whatever
                // scrolls into the left part.
                bufg.drawString(text, textX, 18);
            }

            // Frame
            bufg.drawImage(ImageLoader.frameTabs[0], 0, 0, null);
            // Middle tiles sit at x 17, 34, 51, 68 and 85, and the right end tile is placed 17
            // pixels from the right edge.
            for (int i = 17; i <= 87; i += 17) {
                bufg.drawImage(ImageLoader.frameTabs[1], i, 0, null);
            }
            bufg.drawImage(ImageLoader.frameTabs[2], width - 17, 0, null);
            bufg.drawString(decode(""), 14, 18);
            g.drawImage(getBufferImage(), 0, 0, null);
            // The buffer is copied to the screen in one draw, and the passed Graphics is then
            // disposed.
            g.dispose();
        }
    }

    public void setVisible(boolean active) {
        this.active = active;
        super.setVisible(active);
        // Showing or hiding also restarts the text at the middle of the strip.
        textX = width / 2;
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    private static String decode(String str) {
        char[] a = str.toCharArray();
        int n = a.length;
        for (int i = 0; i < n; i++)
            a[i] = (char) (a[i] ^ ((i % 5 == 0) ? '5' : ((i % 5 == 1) ? '2' : ((i % 5 == 2) ? '\032' : ((i % 5 == 3) ? '\f' : 'U')))));
        return new String(a);
    }
}
