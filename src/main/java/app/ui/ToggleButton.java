/*
 * Check-box style button whose checked flag, not the hover or pressed state, chooses what is
 * painted. An optional SingleSelection group is told through setSelected when this button becomes
 * checked or unchecked. A press toggles the flag through setChecked and then notifies the parent
 * panel, while release, enter and exit are ignored.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class ToggleButton extends BaseButton {
    Image uncheckedImage;
    Image checkedImage;
    Image overlayImage;
    Point iconOffset;
    SingleSelection group;
    boolean checked;

    /**
     * Acts only on a real change: the same value causes no repaint and no group call.
     */
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            if (this.group != null) {
                if (this.checked) {
                    this.group.setSelected(this);
                    if (guard != 0) {
                        this.group.setSelected(null);
                    }
                } else {
                    this.group.setSelected(null);
                }
            }

            this.repaint();
        }

    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * With guard zero, a press on an unchecked button checks it. A press on a checked button
     * unchecks it only when there is no group, so in a group it stays checked like a radio button.
     * The parent is notified in both cases.
     */
    public void mousePressed(MouseEvent e) {
        if (!this.checked) {
            this.setChecked(true);
            if (guard == 0) {
                this.notifyParent();
                super.mousePressed(e);
                return;
            }
        }

        if (this.group == null) {
            this.setChecked(false);
        }

        this.notifyParent();
        super.mousePressed(e);
    }

    public ToggleButton(String text, SingleSelection selection, boolean checked) {
        this(selection, checked);
        this.setText(text);
    }

    /**
     * The initial checked value is set directly and registered with the group, without a repaint.
     */
    public ToggleButton(SingleSelection selection, boolean checked) {
        super(true);
        this.group = selection;
        this.checked = checked;
        if (this.checked && this.group != null) {
            this.group.setSelected(this);
        }

        this.labelFont = TextCodec.getFont(0, 1, 0);
        this.textColor = Color.white;
    }

    /**
     * Releasing changes neither state nor selection and sends nothing; the press has already done
     * that.
     */
    public void mouseReleased(MouseEvent e) {
    }

    public void paint(Graphics g) {
        if (this.fillColor != null) {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, this.width, this.height);
        }

        // The icon position defaults to (0, 0) until setIconOffset is called.
        int x = this.iconOffset != null ? this.iconOffset.x : 0;
        int y = this.iconOffset != null ? this.iconOffset.y : 0;
        if (!this.checked && this.uncheckedImage != null) {
            g.drawImage(this.uncheckedImage, x, y, null);
        } else if (this.checked && this.checkedImage != null) {
            g.drawImage(this.checkedImage, x, y, null);
        }

        if (this.overlayImage != null) {
            g.drawImage(this.overlayImage, 6, 5, null);
        }

        // The label starts 17 pixels in, leaving room for the icon.
        this.drawLabel(g, 17, 0);
    }

    public void setOverlayImage(Image image) {
        this.overlayImage = image;
        this.repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Index 0 is the unchecked image and index 1 the checked one.
     */
    public void setStateImages(Image[] images) {
        this.setStateImages(images[0], images[1]);
    }

    void setStateImages(Image unchecked, Image checked) {
        this.uncheckedImage = unchecked;
        this.checkedImage = checked;
    }

    public void setIconOffset(int x, int y) {
        this.iconOffset = new Point(x, y);
    }
}
