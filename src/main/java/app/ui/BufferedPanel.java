/*
 * Panel with absolute positioning, an optional bevelled border and a reusable offscreen image.
 * getBuffer returns the Graphics of that image and recreates the image only when the requested
 * size changes. reset releases it along with the children. Clicks from buttons travel upward
 * through forwardToParent along the links set by setParentPanel, which are separate from the AWT
 * container hierarchy.
 */
package app.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class BufferedPanel extends Panel {
    public int width;
    public int height;
    Image buffer;
    Graphics bufferGraphics;
    int bufferWidth;
    int bufferHeight;
    /**
     * 0 means no border. 1 is set by setBorderRaised(true) and passes true to drawBevel; 2 passes
     * false.
     */
    short borderStyle = 0;
    BufferedPanel parent = null;
    public static int panelGuard;

    public void setParentPanel(BufferedPanel panel) {
        this.parent = panel;
    }

    public BufferedPanel() {
        // Null layout: children keep whatever bounds are set on them.
        super(null);
    }

    public void paint(Graphics g) {
        if (borderStyle != 0) {
            TextCodec.drawBevel(g, 0, 0, this.width, this.height, this.borderStyle == 1);
        }

        super.paint(g);
    }

    public void reset() {
        this.removeAll();
        this.parent = null;
        if (this.bufferGraphics != null) {
            this.bufferGraphics.dispose();
            this.bufferGraphics = null;
            this.buffer = null;
        }

    }

    /**
     * Each panel passes the component on to its own parent panel; the chain ends at a panel with
     * no parent.
     */
    public void forwardToParent(Component component) {
        if (this.parent != null) {
            this.parent.forwardToParent(component);
        }

    }

    public final void update(Graphics g) {
        if (g != null) {
            this.paint(g);
        }

    }

    public Graphics getBuffer(int width, int height) {
        return this.getBuffer(width, height, false);
    }

    /**
     * Reuse happens only when both dimensions are strictly smaller: with a 200x100 buffer, a
     * 150x80 request keeps it, but 200x80 makes a new 200x80 image. Any other size change disposes
     * the old Graphics and creates a new image. That needs the panel to be displayable, since
     * createImage returns null until then.
     */
    public Graphics getBuffer(int width, int height, boolean reuseLarger) {
        // A smaller request may keep the current, larger buffer.
        if (reuseLarger && width < this.bufferWidth && height < this.bufferHeight) {
            width = this.bufferWidth;
            height = this.bufferHeight;
        }

        if (this.buffer == null || this.bufferGraphics == null || width != this.bufferWidth || height != this.bufferHeight) {
            if (this.bufferGraphics != null) {
                this.bufferGraphics.dispose();
            }
            this.buffer = this.createImage(width, height);
            this.bufferGraphics = this.buffer.getGraphics();
            this.bufferWidth = width;
            this.bufferHeight = height;
        }

        return this.bufferGraphics;
    }

    public Image getBufferImage() {
        return this.buffer;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        super.setBounds(x, y, this.width, this.height);
    }

    public void setBorderRaised(boolean raised) {
        if (raised) {
            this.borderStyle = 1;
            if (BaseButton.guard != 0) {
                this.borderStyle = 2;
            }
        } else {
            this.borderStyle = 2;
        }

    }
}
