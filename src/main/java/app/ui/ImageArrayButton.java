/*
 * Button whose background for each state is built from three images: a left cap, a middle tile
 * repeated across the width and a right cap. paint picks the array for the current state, and the
 * hover array also serves when disabled. drawTiledImages lays out the tiles and then draws the
 * label; with no matching array, paint falls back to a flat fill. Mouse handling, white text and
 * the label font come from ImageButton.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ImageArrayButton extends ImageButton {
    private Image[] normalImages;
    private Image[] hoverImages;
    private Image[] pressedImages;

    public ImageArrayButton() {
        this.alignment = ALIGN_CENTER;
    }

    public ImageArrayButton(String text) {
        this();
        this.setText(text);
    }

    public void paint(Graphics g) {
        int guard = BaseButton.guard;
        // The disabled look reuses the hover images.
        if (!this.enabled && this.hoverImages != null) {
            this.drawTiledImages(g, this.hoverImages);
            if (guard == 0) {
                return;
            }
        }
        if (this.state == STATE_NORMAL && this.normalImages != null) {
            this.drawTiledImages(g, this.normalImages);
            if (guard == 0) {
                return;
            }
        }
        if (this.state == STATE_HOVER && this.hoverImages != null) {
            this.drawTiledImages(g, this.hoverImages);
            if (guard == 0) {
                return;
            }
        }
        if (this.state == STATE_PRESSED && this.pressedImages != null) {
            this.drawTiledImages(g, this.pressedImages);
            if (guard == 0) {
                return;
            }
        }
        // No label is drawn on this fallback path.
        if (this.fillColor != null) {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, this.width, this.height);
            g.setColor(Color.white);
            g.drawLine(this.width / 2, 5, this.width / 2, this.height - 5);
        }

    }

    /**
     * With guard zero, the left cap goes at 0 and middle tiles at 9, 18, ... while x <= width -
     * 18. Another middle tile goes at width - 18, or at 9 when width is 27 or less, and the right
     * cap at width - 9. Example: width 45 puts middles at 9, 18 and 27, again at 27, and the cap
     * at 36. images needs at least three entries.
     */
    final void drawTiledImages(Graphics g, Image[] images) {
        int guard = BaseButton.guard;
        g.drawImage(images[0], 0, 0, null);
        int x = TILE_SIZE;
        boolean _terminated = guard != 0 ? false : true;

        // Left cap, repeated middle tiles, then the right cap.
        while (true) {
            if (_terminated) {
                if (x <= this.width - 18) {
                    _terminated = false;
                    continue;
                }

                if (guard == 0) {
                    if (this.width > 27) {
                        g.drawImage(images[1], this.width - 18, 0, null);
                        if (guard != 0) {
                            g.drawImage(images[1], TILE_SIZE, 0, null);
                        }
                    } else {
                        g.drawImage(images[1], TILE_SIZE, 0, null);
                    }

                    g.drawImage(images[2], this.width - 9, 0, null);
                    this.drawLabel(g, 0, 0);
                    return;
                }
            } else {
                g.drawImage(images[1], x, 0, null);
            }
            x += TILE_SIZE;
            _terminated = true;
        }

    }

    /**
     * Expects rows for normal, hover and pressed, in that order.
     */
    public void setStateImages(Image[][] images) {
        this.setStateImages(images[0], images[1], images[2]);
    }

    public void setStateImages(Image[] normal, Image[] hover, Image[] pressed) {
        this.normalImages = normal;
        this.hoverImages = hover;
        this.pressedImages = pressed;
    }


}
