/*
 * Button drawn from one image per state, with a flat fill as fallback, an optional overlay icon
 * and a text label on top. paint selects the background image, then adds the overlay and the
 * label. The constructors turn on mouse handling, so BaseButton's state changes decide which image
 * shows.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ImageButton extends BaseButton {
    Image normalImage;
    Image hoverImage;
    Image pressedImage;
    Image overlayImage;

    public ImageButton() {
        super(true);
        // Sets the default label font and white text; the setters can replace both.
        this.labelFont = TextCodec.getFont(0, 1, 0);
        this.textColor = Color.white;
    }

    public ImageButton(String text) {
        this();
        this.setText(text);
    }

    public void paint(Graphics g) {
        int guard = BaseButton.guard;
        background:
        {
            // A disabled button shows the hover image, whatever its state.
            if (!this.enabled && this.hoverImage != null) {
                g.drawImage(this.hoverImage, 0, 0, null);
                if (guard == 0) {
                    break background;
                }
            }
            if (this.state == STATE_NORMAL && this.normalImage != null) {
                g.drawImage(this.normalImage, 0, 0, null);
                if (guard == 0) {
                    break background;
                }
            }
            if (this.state == STATE_HOVER && this.hoverImage != null) {
                g.drawImage(this.hoverImage, 0, 0, null);
                if (guard == 0) {
                    break background;
                }
            }
            if (this.state == STATE_PRESSED && this.pressedImage != null) {
                g.drawImage(this.pressedImage, 0, 0, null);
                if (guard == 0) {
                    break background;
                }
            }
            // Used when no image matches: a fill plus a white vertical line at the centre, 5
            // pixels from the top and bottom.
            if (this.fillColor != null) {
                g.setColor(this.fillColor);
                g.fillRect(0, 0, this.width, this.height);
                g.setColor(Color.white);
                g.drawLine(this.width / 2, 5, this.width / 2, this.height - 5);
            }
        }

        if (this.overlayImage != null) {
            // The overlay sits at (5, 5), above the background and below the label.
            g.drawImage(this.overlayImage, 5, 5, null);
        }

        this.drawLabel(g, 0, 0);
    }

    public void setOverlayImage(Image image) {
        this.overlayImage = image;
    }

    /**
     * Takes normal, hover and pressed from indexes 0 to 2.
     */
    public void setStateImages(Image[] images) {
        this.setStateImages(images[0], images[1], images[2]);
    }

    public void setStateImages(Image normal, Image hover, Image pressed) {
        this.normalImage = normal;
        this.hoverImage = hover;
        this.pressedImage = pressed;
    }
}
