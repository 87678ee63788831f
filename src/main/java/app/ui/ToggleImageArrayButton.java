/*
 * Toggle button drawn from tiled image arrays, one for unchecked and one for checked, each a left
 * cap, a repeated middle tile and a right cap. paint draws the tiles at (0, 0) and then the label;
 * drawContent draws the same at the position recorded by setBounds. With no arrays set, paint
 * falls back to a fill and a bevel. getPreferredWidth widens the base result by the overlay
 * image's width.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ToggleImageArrayButton extends ToggleButton {
    private Image[] uncheckedImages;
    private Image[] checkedImages;
    /**
     * Position last given to setBounds, used by drawContent as its drawing origin.
     */
    public int x;
    public int y;

    public void drawContent(Graphics g) {
        if (!this.checked && this.uncheckedImages != null) {
            this.drawTiledImages(g, this.uncheckedImages, this.x, this.y);
        } else if (this.checked && this.checkedImages != null) {
            this.drawTiledImages(g, this.checkedImages, this.x, this.y);
        }

        // With an overlay, the label's origin shifts right by half the overlay width.
        this.drawLabel(g, this.overlayImage == null ? this.x : this.x + this.overlayImage.getWidth(null) / 2, this.y);
    }

    public ToggleImageArrayButton(String title, SingleSelection selection, boolean checked) {
        super(title, selection, checked);
        this.alignment = ALIGN_CENTER;
    }

    public ToggleImageArrayButton(SingleSelection selection, boolean checked) {
        super(selection, checked);
        this.alignment = ALIGN_CENTER;
    }

    public void paint(Graphics g) {
        // Nothing is drawn until the button has a positive size.
        if (this.height > 0 && this.width > 0) {
            if (this.uncheckedImages == null && this.checkedImages == null) {
                if (this.fillColor != null) {
                    g.setColor(this.fillColor);
                    g.fillRect(0, 0, this.width, this.height);
                }

                TextCodec.drawBevel(g, 0, 0, this.width, this.height, true);
            } else if (!this.checked && this.uncheckedImages != null) {
                this.drawTiledImages(g, this.uncheckedImages, 0, 0);
            } else if (this.checked && this.checkedImages != null) {
                this.drawTiledImages(g, this.checkedImages, 0, 0);
            }

            this.drawLabel(g, 0, 0);
        }

    }

    /**
     * With guard zero, the left cap goes at x and middle tiles at x + 9, x + 18, ... while the
     * offset stays below width - 18. Then come a middle tile at x + width - 18, the right cap at x
     * + width - 9 and the overlay at (x + 3, y + 5). Example: width 45 gives middles at offsets 9,
     * 18 and 27, and the cap at 36. The label is not drawn here.
     */
    final void drawTiledImages(Graphics g, Image[] images, int x, int y) {
        int guard = BaseButton.guard;
        g.drawImage(images[0], x, y, null);
        int xcurr = TILE_SIZE;
        boolean _terminated = guard != 0 ? false : true;

        // Left cap, repeated middle tiles, then the right cap.
        while (true) {
            if (_terminated) {
                if (xcurr < this.width - 18) {
                    _terminated = false;
                    continue;
                }

                g.drawImage(images[1], x + this.width - 18, y, null);
                g.drawImage(images[2], x + this.width - 9, y, null);
                if (guard == 0) {
                    if (this.overlayImage != null) {
                        g.drawImage(this.overlayImage, x + 3, y + 5, null);
                    }

                    return;
                }
            } else {
                g.drawImage(images[1], x + xcurr, y, null);
            }
            xcurr += TILE_SIZE;
            _terminated = true;
        }
    }

    /**
     * Example: a base width of 60 with a 16-pixel-wide overlay gives 76.
     */
    public int getPreferredWidth() {
        int width = super.getPreferredWidth();
        return this.overlayImage == null ? width : width + this.overlayImage.getWidth(null);
    }

    /**
     * Row 0 is unchecked and row 1 checked.
     */
    public void setStateImages(Image[][] image) {
        this.setStateImages(image[0], image[1]);
    }

    public void setStateImages(Image[] unchecked, Image[] checked) {
        this.uncheckedImages = unchecked;
        this.checkedImages = checked;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        super.setBounds(x, y, width, height);
    }

    /**
     * Works like setTextColor but without repainting. It returns true when the colour reference
     * changed, so the caller can repaint.
     */
    public boolean updateTextColor(Color color) {
        if (this.textColor != color) {
            this.textColor = color;
            return true;
        } else return false;
    }
}
