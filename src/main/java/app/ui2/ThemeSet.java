/*
 * Data holder for a theme: names, two images and a palette.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Image;

class ThemeSet {
    String name;
    String title;
    Image previewIcon;
    Image skinSheet;
    Color[] palette;
}
