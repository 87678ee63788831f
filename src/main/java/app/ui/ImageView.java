/*
 * Component with no mouse listeners that shows an optional fill, a label and an image scaled down
 * to fit while keeping its aspect ratio.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Image;

public class ImageView extends BaseButton {
    Image image;
    boolean stretched = false;
    short imageAlignment = ALIGN_LEFT;

    public void paint(Graphics g) {
        if (this.fillColor != null) {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, this.width, this.height);
        }

        // The label is drawn first, so the image covers it where they overlap.
        this.drawLabel(g, 0, 0);
        if (this.image != null) {
            int x = 0;
            int y = 0;
            int imageWidth = this.image.getWidth(null);
            int imageHeight = this.image.getHeight(null);
            // Shrinks to fit, never enlarges. A 200x100 image in a 100x40 view becomes 100x50
            // after the width check, then 80x40 after the height check.
            if (imageWidth > this.width) {
                imageHeight = this.width * imageHeight / imageWidth;
                imageWidth = this.width;
            }

            if (imageHeight > this.height) {
                imageWidth = this.height * imageWidth / imageHeight;
                imageHeight = this.height;
            }

            // Left alignment keeps (0, 0): top-left, not centred vertically.
            if (this.imageAlignment == ALIGN_CENTER) {
                x = (this.width - imageWidth) / 2;
                y = (this.height - imageHeight) / 2;
            } else if (this.imageAlignment == ALIGN_RIGHT) {
                x = this.width - imageWidth;
                y = (this.height - imageHeight) / 2;
            }

            g.drawImage(this.image, x, y, imageWidth, imageHeight, null);
        }

    }

    public void setImageAlignment(int alignment) {
        this.imageAlignment = (short) alignment;
    }

    public void setStretched(boolean stretched) {
        this.stretched = stretched;
    }

    public void setImage(Image image) {
        this.image = image;
        this.repaint();
    }

    public Image getImage() {
        return this.image;
    }
}
