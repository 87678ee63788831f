/*
 * Lends one offscreen image and its Graphics to whichever BufferedPanel claims it, while other
 * panels get their own buffer from BufferedPanel.getBuffer until the owner calls release or
 * dispose. graphicsFor claims the image and grows it when needed. imageFor gives the shared image
 * to its owner and defers to the panel's getBufferImage otherwise. Every method that reads or
 * changes owner is synchronized on the buffer.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Image;

public class OffscreenBuffer {
    Image image = null;
    Graphics graphics = null;
    /**
     * Panel currently holding the shared image; null means it is free to claim.
     */
    BufferedPanel owner = null;
    /**
     * Panel whose createImage builds the shared image; it need not be the owner.
     */
    BufferedPanel component;
    int width;
    int height;

    synchronized Image imageFor(BufferedPanel p) {
        return p == this.owner?this.image:p.getBufferImage();
    }

    public OffscreenBuffer(BufferedPanel c) {
        this.component = c;
    }

    /**
     * Gives up ownership and the Graphics; only the image reference is cleared, nothing is
     * flushed.
     */
    public synchronized void dispose() {
        this.owner = null;
        if(this.graphics != null) {
            this.graphics.dispose();
            this.graphics = null;
        }

        if(this.image != null) {
            this.image = null;
        }

    }

    /**
     * Has no effect unless p is the current owner, so one panel cannot free a buffer another
     * holds.
     */
    synchronized void release(BufferedPanel p) {
        if(p == this.owner) {
            this.owner = null;
        }

    }

    synchronized Graphics graphicsFor(BufferedPanel panel, int width, int height) {
        if(this.owner != null && panel != this.owner) {
            return panel.getBuffer(width, height, true);
        } else {
            // Rebuilds only when there is no image or a requested dimension exceeds the current
            // one, and the new image takes exactly the requested size: with 200x100 current, a
            // 150x120 request rebuilds at 150x120, so the width drops to 150.
            boolean create = this.image == null || this.width < width || this.height < height;
            if(create) {
                if(this.image != null && this.graphics != null) {
                    this.graphics.dispose();
                }

                // createImage can return null, for example when the component is not displayable,
                // which leaves graphics null too.
                this.image = this.component.createImage(width, height);
                this.graphics = this.image == null ? null : this.image.getGraphics();
                this.width = width;
                this.height = height;
            }

            // Ownership is taken even when no image could be made, so callers must handle the null
            // return below.
            this.owner = panel;
            if(this.image == null) {
                System.out.println(xorString("") + this);
                return null;
            } else {
                return this.graphics;
            }
        }
    }

    /**
     * XORs each char with a key that repeats every five positions; applying it twice returns the
     * input.
     */
    private static String xorString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char ch = chars[i];
            int key;
            switch(i % 5) {
            case 0:
                key = 70;
                break;
            case 1:
                key = 121;
                break;
            case 2:
                key = 118;
                break;
            case 3:
                key = 112;
                break;
            default:
                key = 40;
                break;
            }

            chars[i] = (char)(ch ^ key);
        }

        return new String(chars);
    }
}
