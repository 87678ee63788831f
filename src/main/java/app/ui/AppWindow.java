/*
 * Hosts a panel inside an AWT Frame that is built lazily on first need and torn down by reset. A
 * title, bounds and a minimum size given before the frame exists are kept on the panel, as its
 * name, savedBounds and preferredSize. getWindow applies them when it builds the frame. Showing
 * goes through setWindowVisible, which creates the frame if needed, attaches the panel and calls
 * fitToFrame so the panel fills the frame's interior.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

public abstract class AppWindow extends BufferedPanel implements WindowHost {
    Frame window;
    /**
     * Minimum frame size used by fitToFrame; null means no minimum is enforced.
     */
    Dimension preferredSize = null;
    /**
     * Bounds requested while no frame exists; getWindow applies them when it creates one.
     */
    Rectangle savedBounds;
    boolean resizable;

    /**
     * Grows the frame up to preferredSize in each dimension separately, never shrinking it, then
     * sizes the panel to the area inside the insets. Example: a 300x200 frame with preferred
     * 400x150 becomes 400x200; with insets of 8 left, 8 right, 30 top and 8 bottom, the panel gets
     * bounds (8, 30, 384, 162).
     */
    final void fitToFrame() {
        if (this.window != null) {
            int width;
            int height;
            if (this.preferredSize != null) {
                width = this.window.getSize().width;
                height = this.window.getSize().height;
                if (width < this.preferredSize.width || height < this.preferredSize.height) {
                    if (width < this.preferredSize.width) {
                        width = this.preferredSize.width;
                    }

                    if (height < this.preferredSize.height) {
                        height = this.preferredSize.height;
                    }

                    this.window.setSize(width, height);
                }
            }

            Insets insets = this.window.getInsets();
            this.setBounds(insets.left, insets.top, this.window.getSize().width - insets.left - insets.right, this.window.getSize().height - insets.top - insets.bottom);
        }

    }

    /**
     * With no frame yet, the bounds are only remembered for getWindow to apply later.
     */
    public void setWindowBounds(int x, int y, int width, int height) {
        if (this.window != null) {
            this.window.setBounds(x, y, width, height);
            if (BaseButton.guard != 0) {
                this.savedBounds = new Rectangle(x, y, width, height);
            }
        } else {
            this.savedBounds = new Rectangle(x, y, width, height);
        }

    }

    public AppWindow(String title, boolean resizable) {
        this.resizable = resizable;
        this.setName(title);
    }

    /**
     * Hides, then disposes and drops the frame, so the next getWindow builds a fresh one from the
     * stored name and savedBounds.
     */
    public void reset() {
        if (this.window != null) {
            if (this.window.isVisible()) {
                this.setWindowVisible(false);
            }

            this.window.dispose();
            this.window = null;
        }

    }

    public void setWindowIcon(Image image) {
        if (this.window != null) {
            this.window.setIconImage(image);
        }

    }

    /**
     * Showing with no frame creates one first; hiding with no frame does nothing. fitToFrame runs
     * after setVisible on every show.
     */
    public void setWindowVisible(boolean visible) {
        if (this.window == null && visible) {
            this.getWindow();
        }

        if (this.window != null) {
            this.window.setVisible(visible);
            if (visible) {
                // Re-adds the panel only when the frame holds no component, so it is never added
                // twice.
                if (this.window.getComponentCount() == 0) {
                    this.window.add(this);
                }

                this.fitToFrame();
            }
        }

    }

    public void resetWindow(String title) {
        this.setWindowVisible(false);
    }

    public void setWindowPreferredSize(int width, int height) {
        this.preferredSize = new Dimension(width, height);
    }

    public Frame getWindow() {
        if (this.window != null) {
            return this.window;
        } else {
            // The panel's name serves as the frame title, so a title given to setWindowTitle
            // before creation carries over.
            this.window = new Frame(this.getName());
            this.window.setResizable(this.resizable);
            this.window.addWindowListener(new DialogCloser(this));
            if (this.savedBounds != null) {
                this.window.setBounds(this.savedBounds);
            }

            this.window.add(this);
            return this.window;
        }
    }

    /**
     * Before the frame exists, only the name is stored; getWindow uses it as the title.
     */
    public void setWindowTitle(String text) {
        if (this.window != null) {
            this.window.setTitle(text);
            if (BaseButton.guard != 0) {
                this.setName(text);
            }
        } else {
            this.setName(text);
        }

    }

    public boolean isWindowVisible() {
        return this.window != null ? this.window.isVisible() : false;
    }
}
