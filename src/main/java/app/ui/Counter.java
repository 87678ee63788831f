/*
 * Paints a text label: it fills its own area with fillColor when one is set, then draws the label
 * at the origin.
 */
package app.ui;

import java.awt.Graphics;

// A plain text label.
public class Counter extends BaseButton {

    public Counter(String text) {
        this(text, ALIGN_LEFT);
    }

    public Counter(int alignment) {
        this(null, alignment);
    }

    public Counter(String text, int alignment) {
        super(false);
        this.setText(text);
        this.setAlignment(alignment);
    }

    public void paint(Graphics g) {
        // With no fill colour the background is left unpainted, and only the label is drawn.
        if (this.fillColor != null) {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, this.width, this.height);
        }

        this.drawLabel(g, 0, 0);
    }
}
