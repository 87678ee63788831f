package app.ui;

import java.awt.Image;

// Banner shown over a room view by AnimatedImage.
public class Banner {
    /**
     * All fields are public and unchecked; nothing here validates state or scaleMode.
     */
    public Image image;
    public String link; // target of a click, or null
    public int holdTime; // frame ticks the full image stays up (0 = forever)
    public int state; // placement, AnimatedImage.PLACE_*
    public int scaleMode; // AnimatedImage.SCALE_* / UNSCALED_*
}
