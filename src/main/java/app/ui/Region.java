package app.ui;

// A clickable rectangle inside an ItemList: a nick or tile (kind 0), an inline image (1) or a link/banner (2).
class Region {
    String text;
    short kind;
    int x;
    int y;
    int width;
    int height;

    Region(String text, short kind, int x, int y, int width, int height) {
        this.text = text;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    boolean hitTest(int groupId, int px, int py) {
        // Strict comparisons, so border points miss: a region 10 wide at x 0 hits only px 1 to 9.
        return px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.height;
    }
}
