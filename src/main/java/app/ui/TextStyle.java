package app.ui;

// Formatting state while an ItemList line is measured or drawn.
class TextStyle {
    boolean bold = false;
    boolean italic = false;
    boolean underline = false;
    short colorIndex = 0;
    short family = 0;
    int variant = 0;

    void copyFrom(TextStyle other) {
        this.bold = other.bold;
        this.italic = other.italic;
        this.underline = other.underline;
        this.colorIndex = other.colorIndex;
        this.family = other.family;
        this.variant = other.variant;
    }
}
