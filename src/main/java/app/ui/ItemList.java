package app.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

public class ItemList extends BufferedPanel implements AdjustmentListener, KeyListener, MouseListener, MouseMotionListener {
    CommandTable actionListener;
    FontMetrics fontMetrics;
    boolean enabled = true;
    OffscreenBuffer host;
    AnimatedImage decor = null;
    Image background;
    public boolean unbounded = false;
    public boolean selectable = false;
    public boolean multiColumn = false;
    public boolean autoScroll = true;
    public boolean wrapText = false;
    public boolean clickable = true;
    public boolean highlightSelection = false;
    boolean showColors = true;
    boolean showStyles = true;
    static boolean animateImages = false;
    String[] columnTexts = null;
    String columnText = null;
    int columnsWidth = 0;
    int[] columnWidths;
    int selectedIndex = -1;
    Hashtable<Image, PointRegion> imageCache;
    Vector<Region> hitRegions;
    Vector<LabeledTile> items;
    int frameCounter = 0;
    Scrollbar scrollBar;
    int contentHeight = 0;
    int lineHeight = 0;
    Point cursorPos;
    int lastWidth = 0;
    int firstVisible = -1;
    int[][] glyphRuns;
    char[] charBuffer;
    int fontSize = 1;
    int textHeight = 0;
    boolean needsLayout = false;
    TextStyle defaultStyle = new TextStyle();
    TextStyle drawStyle = new TextStyle();
    TextStyle measureStyle = new TextStyle();
    static final Color selectionColor = new Color(230, 230, 230);
    Region pendingRegion;

    private void paintItems(Graphics g, int leftMargin, int topY) {
        if (g != null) {
            this.frameCounter++;
            this.hitRegions.removeAllElements();
            if (this.frameCounter > 50) {
                this.frameCounter = 0;
                this.imageCache.clear();
            }
        }
        if (this.items.size() == 0) {
            this.firstVisible = -1;
            return;
        }
        int itemIndex = 0;
        int textX = leftMargin;
        this.cursorPos.x = leftMargin;
        this.cursorPos.y = topY;
        if (this.selectable && this.multiColumn) {
            textX = this.columnsWidth;
        }
        // skip the items scrolled above the top edge
        while (this.cursorPos.y < 0 && itemIndex < this.items.size()) {
            this.cursorPos.y += this.items.elementAt(itemIndex++).height;
        }
        if (this.cursorPos.y > 0 && itemIndex > 0) {
            this.cursorPos.y -= this.items.elementAt(--itemIndex).height;
        }
        this.firstVisible = itemIndex;
        while (itemIndex < this.items.size() && this.cursorPos.y < this.height) {
            LabeledTile item = this.items.elementAt(itemIndex);
            item.top = this.cursorPos.y;
            if (item.dirty) {
                this.refreshItem(item);
                return;
            }
            int charStart;
            // a leading '\b' marks a shaded item
            if (item.label.length() > 0 && item.label.charAt(0) == 8) {
                g.setColor(selectionColor);
                g.fillRect(textX - 2, this.cursorPos.y + 4, this.width - 25 - textX + 8, item.height);
                charStart = 1;
            } else {
                charStart = 0;
            }
            if (this.selectable && this.selectedIndex == itemIndex) {
                if (this.highlightSelection) {
                    g.setColor(Color.red);
                    g.drawRect(2, this.cursorPos.y + 4, this.width - 22, item.height - 1);
                } else {
                    g.setColor(selectionColor);
                    g.fillRect(2, this.cursorPos.y + 4, this.width - 20, item.height);
                }
            }
            itemIndex++;
            if (this.selectable && this.multiColumn) {
                g.setFont(TextCodec.getFont(0, 1, 1));
                g.setColor(TextCodec.palette[2]);
                g.drawString(this.columnText, leftMargin, this.cursorPos.y + this.textHeight);
            }
            if (item.region != null) {
                item.region.moveTo(textX, this.cursorPos.y - this.textHeight + item.entries[0][1]);
                this.hitRegions.addElement(item.region);
            }
            if (item.label.length() > this.charBuffer.length) {
                this.charBuffer = new char[item.label.length()];
            }
            item.label.getChars(0, item.label.length(), this.charBuffer, 0);
            this.drawStyle.copyFrom(this.defaultStyle);
            this.applyStyle(g, this.defaultStyle);
            int startX = charStart;
            for (int i = 0; i < item.entryCount; i++) {
                this.cursorPos.x = textX;
                this.cursorPos.y += item.entries[i][1];
                this.drawChars(g, this.charBuffer, startX, item.entries[i][0], this.cursorPos.x, this.cursorPos.y, this.drawStyle);
                // a changed height or width means a stale layout, but a line that an image starts may be wider
                if (this.lineHeight != item.entries[i][1] || this.cursorPos.x > this.width - 20 && this.charBuffer[startX] != 5) {
                    this.refreshItem(item);
                    return;
                }
                startX = item.entries[i][0];
            }
        }
    }

    public void reset(String text) {
        this.items.removeAllElements();
        this.contentHeight = 0;
        this.scrollBar.setValue(0);
        this.repaintContent();
    }

    public void addItemWithId(String regionName, String label, int id) {
        this.appendItem(new LabeledTile(regionName, label, id));
    }

    private Region findRegion(int mouseX, int mouseY) {
        for (int i = 0; i < this.hitRegions.size(); i++) {
            Region r = this.hitRegions.elementAt(i);
            if (r.hitTest(this.frameCounter, mouseX, mouseY)) {
                return r;
            }
        }
        return null;
    }

    private LabeledTile itemAt(int x, int y) {
        y -= 3;
        if (this.firstVisible >= 0) {
            int index = this.firstVisible;
            while (index < this.items.size()) {
                LabeledTile item = this.items.elementAt(index);
                if (item.top + item.height > y) {
                    this.selectedIndex = index;
                    this.repaint();
                    return this.items.elementAt(this.selectedIndex);
                }
                index++;
            }
            this.selectedIndex = -1;
            this.repaint();
        }
        return null;
    }

    public void animate() {
        if (this.enabled) {
            if (this.decor != null) {
                this.decor.advance();
            }
            if (this.decor != null && this.decor.dirty) {
                this.repaintContent();
            }
        }
    }

    private void drawChars(Graphics g, char[] chars, int start, int end, int x, int y, TextStyle style) {
        this.cursorPos.x = x;
        this.lineHeight = this.textHeight;
        int index = start;
        while (index < end) {
            int seqEnd = this.findControl(chars, index, end);
            if (seqEnd < 0) {
                seqEnd = end;
            }
            if (this.pendingRegion != null) {
                this.pendingRegion.text = this.pendingRegion.text + new String(chars, index, seqEnd - index);
            }
            int runWidth = TextCodec.measureWidth(this.fontMetrics, chars, index, seqEnd);
            if (g != null && y > -5 && y < this.height + 20) {
                g.drawChars(chars, index, seqEnd - index, this.cursorPos.x, y);
                if (style.underline) {
                    g.drawLine(this.cursorPos.x, y + 1, this.cursorPos.x + runWidth, y + 1);
                }
            }
            this.cursorPos.x += runWidth;
            if (seqEnd < end) {
                index = this.drawTag(g, chars, seqEnd, end, style);
            } else {
                index = seqEnd;
            }
        }
    }

    private void applyStyle(Graphics g, TextStyle styleObj) {
        short colorIndex = !this.showColors ? this.defaultStyle.colorIndex : styleObj.colorIndex;
        TextStyle s = !this.showStyles ? this.defaultStyle : styleObj;
        if (s.bold || s.italic) {
            if (s.bold && !s.italic) {
                s.variant = 1;
            } else if (!s.bold && s.italic) {
                s.variant = 2;
            } else if (s.bold && s.italic) {
                s.variant = 3;
            }
        } else {
            s.variant = 0;
        }
        if (g != null) {
            g.setFont(TextCodec.getFont(s.family, s.variant, this.fontSize));
            g.setColor(TextCodec.palette[colorIndex]);
        }
        this.fontMetrics = this.getFontMetrics(TextCodec.getFont(s.family, s.variant, this.fontSize));
    }

    public void keyPressed(KeyEvent ev) {
        int keyCode = ev.getKeyCode();
        if (this.selectable && this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            LabeledTile item = this.items.elementAt(this.selectedIndex);
            switch(keyCode) {
                case 38:
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                        this.scrollBar.setValue(this.scrollBar.getValue() - item.height);
                        this.repaintContent();
                        return;
                    }
                    break;
                case 40:
                    if (this.selectedIndex < this.items.size() - 1) {
                        this.selectedIndex++;
                        this.scrollBar.setValue(this.scrollBar.getValue() + item.height);
                        this.repaint();
                        return;
                    }
                    break;
                case 65:
                    this.actionListener.handleAction(this, 5, item.label, item.id, this.selectedIndex);
                    break;
                case 68:
                    this.removeSelected();
                    break;
                case 69:
                    this.actionListener.handleAction(this, 4, item.label, item.id, this.selectedIndex);
                    break;
                case 83:
                    this.actionListener.handleAction(this, 6, item.label, item.id, this.selectedIndex);
                    break;
            }
        }
        switch(keyCode) {
            case 33:
                this.scrollBar.setValue(this.scrollBar.getValue() - this.height);
                break;
            case 34:
                this.scrollBar.setValue(this.scrollBar.getValue() + this.height);
                break;
            case 35:
                this.scrollBar.setValue(this.scrollBar.getMaximum());
                break;
            case 36:
                this.scrollBar.setValue(0);
                break;
            case 38:
                this.scrollBar.setValue(this.scrollBar.getValue() - 30);
                break;
            case 40:
                this.scrollBar.setValue(this.scrollBar.getValue() + 30);
                break;
        }
        this.repaintContent();
    }

    public void mouseReleased(MouseEvent ev) {
    }

    public void setColumns(boolean multi, String[] columns) {
        this.columnTexts = columns;
        this.columnText = new String();
        this.columnWidths = new int[columns.length];
        this.columnsWidth = 0;
        FontMetrics fm = this.getFontMetrics(TextCodec.getFont(0, 1, 1));
        for (int i = 0; i < columns.length; i++) {
            this.columnText = this.columnText + columns[i] + unscramble("");
            this.columnWidths[i] = fm.stringWidth(columns[i] + unscramble(""));
            this.columnsWidth += this.columnWidths[i];
        }
        this.columnsWidth += 10;
        this.multiColumn = multi;
        this.relayout();
        this.repaint();
    }

    private int layoutItem(LabeledTile item) {
        short entryIndex = 0;
        int total = 0;
        int charPos = 0;
        int indent = 4;
        item.dirty = false;
        if (item.region != null) {
            item.region.setBounds(-1000, 0, this.getFontMetrics(TextCodec.getFont(0, 1, this.fontSize)).stringWidth(item.region.text), this.textHeight);
        }
        if (this.selectable && this.multiColumn) {
            indent = this.columnsWidth;
        }
        this.measureStyle.copyFrom(this.defaultStyle);
        this.applyStyle(null, this.defaultStyle);
        if (item.label.length() > this.charBuffer.length) {
            this.charBuffer = new char[item.label.length()];
        }
        item.label.getChars(0, item.label.length(), this.charBuffer, 0);
        while (charPos < item.label.length()) {
            this.lineHeight = this.textHeight;
            int wrapResult = this.wrapLine(this.charBuffer, charPos, item.label.length(), indent);
            if (wrapResult <= 0) {
                break;
            }
            charPos = wrapResult;
            if (entryIndex >= this.glyphRuns.length) {
                int[][] grown = new int[this.glyphRuns.length * 2][2];
                System.arraycopy(this.glyphRuns, 0, grown, 0, this.glyphRuns.length);
                this.glyphRuns = grown;
            }
            // each line keeps its end offset and its height
            this.glyphRuns[entryIndex][0] = wrapResult;
            this.glyphRuns[entryIndex++][1] = this.lineHeight;
            total += this.lineHeight;
            if (entryIndex == Short.MAX_VALUE) {
                break;
            }
        }
        item.copyEntries(this.glyphRuns, entryIndex);
        item.height = total;
        return total;
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        if (!this.enabled) {
            return false;
        }
        // ignore aborted and failed loads
        if ((flags & 0x80) == 0 && (flags & 0x40) == 0) {
            PointRegion entry = this.imageCache.get(img);
            if (entry != null && entry.groupId == this.frameCounter) {
                long now = System.currentTimeMillis();
                // throttle rapidly updating animation frames
                if (now - entry.timestamp < 20L && flags == 16) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                }
                entry.timestamp = now;
                if (!animateImages) {
                    return true;
                }
                synchronized (this) {
                    Graphics g = this.getGraphics();
                    if (g != null) {
                        g.setColor(Color.white);
                        for (int i = 0; i < entry.points.size(); i++) {
                            Point p = (Point) entry.points.elementAt(i);
                            g.fillRect(p.x, p.y, entry.width, entry.height);
                            g.drawImage(img, p.x, p.y, this);
                        }
                        TextCodec.drawBevel(g, 0, 0, this.width, this.height, false);
                        g.dispose();
                        return true;
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void mouseEntered(MouseEvent ev) {
    }

    public void mouseExited(MouseEvent ev) {
        this.setCursor(Cursor.getPredefinedCursor(0));
    }

    private int drawTag(Graphics g, char[] chars, int pos, int end, TextStyle style) {
        int next = pos + 1;
        if (pos > end - 2) {
            return next;
        }
        switch (chars[pos]) {
            case '\u0001':
                // color change
                if (chars[pos + 1] < TextCodec.palette.length) {
                    style.colorIndex = (short) chars[pos + 1];
                    this.applyStyle(g, style);
                    next = pos + 2;
                }
                return next;
            case '\u0002':
                // style switch
                switch (chars[pos + 1]) {
                    case '\u0001':
                        style.bold = true;
                        break;
                    case '\u0002':
                        style.bold = false;
                        break;
                    case '\u0004':
                        style.italic = true;
                        break;
                    case '\u0005':
                        style.italic = false;
                        break;
                    case '\u000e':
                        style.underline = true;
                        break;
                    case '\u000f':
                        style.underline = false;
                        break;
                    default:
                        pos--;
                        break;
                }
                this.applyStyle(g, style);
                return pos + 2;
            case '\u0003':
                // font family change
                if (chars[pos + 1] < TextCodec.fontNames.length) {
                    style.family = (short) chars[pos + 1];
                    this.applyStyle(g, style);
                    next = pos + 2;
                }
                return next;
            case '\u0005': {
                // inline image, its name runs up to the next '\u0005'
                int nameEnd = TextCodec.indexOfChar(chars, '\u0005', pos + 1, end);
                if (nameEnd < 0) {
                    return next;
                }
                String name = new String(chars, pos + 1, nameEnd - pos - 1);
                Image image = this.actionListener.loadImage(name, false);
                if (image != null) {
                    int imageWidth = image.getWidth(null);
                    int imageHeight = image.getHeight(null);
                    if (this.lineHeight < imageHeight) {
                        this.lineHeight = imageHeight;
                    }
                    if (g != null && this.cursorPos.y + 5 > 0 && this.cursorPos.y - imageHeight < this.height) {
                        PointRegion entry = this.imageCache.get(image);
                        if (entry != null) {
                            if (this.unbounded && entry.groupId != this.frameCounter) {
                                this.hitRegions.addElement(entry);
                            }
                            entry.addPoint(this.frameCounter, this.cursorPos.x, this.cursorPos.y - imageHeight + 5);
                        } else {
                            PointRegion created;
                            this.imageCache.put(image, created = new PointRegion(name, this.frameCounter, this.cursorPos.x, this.cursorPos.y - imageHeight + 5, imageWidth, imageHeight));
                            if (this.unbounded) {
                                this.hitRegions.addElement(created);
                            }
                        }
                        g.drawImage(image, this.cursorPos.x, this.cursorPos.y - imageHeight + 5, this);
                    }
                    this.cursorPos.x += imageWidth;
                }
                return nameEnd + 1;
            }
            case '\u0006':
                // link start / end
                if (g != null) {
                    if (chars[pos + 1] == '\u0001') {
                        int linkEnd = TextCodec.indexOfChar(chars, '\u0006', pos + 2, end);
                        if (linkEnd < 0) {
                            linkEnd = end;
                        }
                        if (linkEnd > pos + 2) {
                            String linkText = new String(chars, pos + 2, linkEnd - pos - 2);
                            this.pendingRegion = new Region("", (short) 2, this.cursorPos.x, this.cursorPos.y - this.textHeight, this.fontMetrics.stringWidth(linkText), this.textHeight);
                        }
                    } else if (chars[pos + 1] == '\u0002' && this.pendingRegion != null) {
                        this.hitRegions.addElement(this.pendingRegion);
                        this.pendingRegion = null;
                    }
                }
                return pos + 2;
            case '\b':
                return pos + 1;
            default:
                return next;
        }
    }

    public void setBanner(Banner model) {
        this.decor = new AnimatedImage(model);
    }

    public void setBounds(int x, int y, int w, int h) {
        this.needsLayout = true;
        super.setBounds(x, y, w, h);
        this.scrollBar.setBounds(w - 18, 2, 16, h - 4);
        this.scrollBar.setBlockIncrement(h - 3);
        this.scrollBar.setValue(this.scrollBar.getMaximum());
    }

    public void setOptions(boolean animate, boolean colors, boolean styles) {
        animateImages = animate;
        this.showColors = colors;
        this.showStyles = styles;
        this.refresh();
    }

    public void setActive(boolean flag) {
        this.enabled = flag;
        if (!this.enabled && this.host != null) {
            this.host.release(this);
        }
    }

    public void setBackgroundImage(Image img) {
        this.background = img;
    }

    private synchronized void relayout() {
        int total = 0;
        for (int i = 0; i < this.items.size(); i++) {
            total += this.layoutItem(this.items.elementAt(i));
        }
        this.contentHeight = total;
        this.updateScroll();
    }

    public synchronized LabeledTile removeItem(int id) {
        int i = 0;
        while (i < this.items.size() && this.items.elementAt(i).id != id) {
            i++;
        }
        if (this.items.size() == 0) {
            return null;
        }
        if (i == this.items.size()) {
            return null;
        }
        LabeledTile item = this.items.elementAt(i);
        this.items.removeElementAt(i);
        this.contentHeight -= item.height;
        if (this.selectedIndex > i) {
            this.selectedIndex--;
        } else if (this.selectedIndex == i) {
            this.selectedIndex = -1;
        }
        this.updateScrollRange(false);
        this.scrollBar.setValue(this.scrollBar.getValue() - item.height);
        this.repaint();
        return item;
    }

    public LabeledTile getSelected() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            return this.items.elementAt(this.selectedIndex);
        }
        return null;
    }

    public void adjustmentValueChanged(AdjustmentEvent ev) {
        this.repaintContent();
    }

    public void mouseClicked(MouseEvent ev) {
        if (ev.getClickCount() >= 2 && ev.getX() > this.columnsWidth && this.selectable) {
            LabeledTile item = this.itemAt(ev.getX(), ev.getY());
            if (item != null) {
                this.actionListener.handleAction(this, 6, item.label, item.id, this.selectedIndex);
            }
        }
    }

    public void mousePressed(MouseEvent ev) {
        this.requestFocus();
        Region r = this.findRegion(ev.getX(), ev.getY());
        if (this.clickable && r != null) {
            this.actionListener.handleAction(this, r.kind, r.text, ev.getX(), ev.getY());
            if (r.kind == 0) {
                this.setCursor(Cursor.getDefaultCursor());
            }
            return;
        }
        if (this.selectable) {
            LabeledTile item = this.itemAt(ev.getX(), ev.getY());
            if (item == null) {
                return;
            }
            if (this.multiColumn && ev.getX() < this.columnsWidth - 10) {
                if (ev.getX() > this.columnWidths[0] + this.columnWidths[1]) {
                    this.actionListener.handleAction(this, 5, item.label, item.id, this.selectedIndex);
                } else if (ev.getX() > this.columnWidths[0]) {
                    this.removeSelected();
                } else {
                    this.actionListener.handleAction(this, 6, item.label, item.id, this.selectedIndex);
                }
                this.selectedIndex = -1;
                return;
            }
            if (ev.getModifiers() == 4 || TextCodec.osFlagC) {
                this.actionListener.handleAction(this, 5, item.label, item.id, this.selectedIndex);
            }
        }
    }

    public void mouseDragged(MouseEvent ev) {
    }

    public ItemList(CommandTable listener, OffscreenBuffer host) {
        this(listener);
        this.host = host;
    }

    public void keyTyped(KeyEvent ev) {
        ev.consume();
    }

    public void mouseMoved(MouseEvent ev) {
        if (this.clickable) {
            Region r = this.findRegion(ev.getX(), ev.getY());
            if (r != null) {
                this.setCursor(Cursor.getPredefinedCursor(12));
            } else if (this.selectable && this.multiColumn && ev.getX() < this.columnsWidth - 10 && ev.getY() <= this.contentHeight + 2) {
                this.setCursor(Cursor.getPredefinedCursor(12));
            } else {
                this.setCursor(Cursor.getPredefinedCursor(0));
            }
        }
    }

    public ItemList(CommandTable listener) {
        this.actionListener = listener;
        this.cursorPos = new Point(0, 0);
        this.scrollBar = new Scroller(1);
        this.add(this.scrollBar);
        this.scrollBar.setMinimum(0);
        this.scrollBar.setValue(-1);
        this.scrollBar.setUnitIncrement(30);
        this.scrollBar.addAdjustmentListener(this);
        this.contentHeight = 0;
        this.items = new Vector<>();
        this.imageCache = new Hashtable<>();
        this.hitRegions = new Vector<>();
        this.textHeight = TextCodec.fontSizes[this.fontSize] + 4;
        this.glyphRuns = new int[20][2];
        this.charBuffer = new char[512];
        this.addKeyListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    public void scrollToEnd() {
        this.scrollBar.setValue(this.scrollBar.getMaximum());
        this.repaintContent();
    }

    public synchronized void paint(Graphics g) {
        if (!this.enabled) {
            return;
        }
        Graphics gx = this.host == null ? this.getBuffer(this.width, this.height, true) : this.host.graphicsFor(this, this.width, this.height);
        if (gx == null) {
            return;
        }
        if (this.needsLayout) {
            this.needsLayout = false;
            if (this.width != this.lastWidth) {
                this.relayout();
            }
            this.lastWidth = this.width;
            this.updateScrollRange(true);
        }
        gx.setColor(Color.white);
        gx.fillRect(0, 0, this.width, this.height);
        if (this.background != null) {
            gx.drawImage(this.background, (this.width - 18 - this.background.getWidth(null)) / 2, (this.height - 2 - this.background.getHeight(null)) / 2, null);
        }
        if (this.decor != null) {
            this.decor.paint(gx, this.width - 18, this.height - 2);
            if (this.width > 55) {
                this.paintItems(gx, 4, -this.scrollBar.getValue());
            }
            Region r = this.decor.getActiveRegion();
            if (r != null) {
                this.hitRegions.addElement(r);
            }
        } else if (this.width > 55) {
            this.paintItems(gx, 4, 2 - this.scrollBar.getValue());
        }
        TextCodec.drawBevel(gx, 0, 0, this.width, this.height, false);
        if (this.host != null) {
            g.drawImage(this.host.imageFor(this), 0, 0, null);
        } else {
            g.drawImage(this.getBufferImage(), 0, 0, null);
        }
        g.dispose();
    }

    // position of the next formatting character (code 16 or below), or -1
    private int findControl(char[] chars, int start, int end) {
        int found = start;
        while (found < end && chars[found] > 16) {
            found++;
        }
        if (found >= end) {
            return -1;
        }
        return found;
    }

    public void reset() {
        this.setActive(false);
        if (this.decor != null) {
            this.decor = null;
        }
        if (this.items != null) {
            this.items.removeAllElements();
        }
        if (this.imageCache != null) {
            this.imageCache.clear();
            this.imageCache = null;
        }
        this.actionListener = null;
        if (this.host != null) {
            this.host = null;
        }
        super.reset();
    }

    public synchronized void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        this.textHeight = TextCodec.fontSizes[this.fontSize] + 4;
        this.needsLayout = true;
        this.repaint();
    }

    public void keyReleased(KeyEvent ev) {
        ev.consume();
    }

    private void updateScroll() {
        this.updateScrollRange(this.scrollBar.getValue() >= this.scrollBar.getMaximum() - 50);
    }

    private void updateScrollRange(boolean scrollToBottom) {
        this.scrollBar.setMaximum(this.contentHeight - this.height + 10);
        if (scrollToBottom) {
            this.scrollBar.setValue(this.scrollBar.getMaximum());
        }
    }

    public String getText() {
        StringBuffer buf = new StringBuffer();
        String pattern = unscramble("");
        for (int i = 0; i < this.items.size(); i++) {
            int pos = -2;
            String line = TextCodec.stripCodes(this.items.elementAt(i).label);
            while ((pos = line.indexOf(pattern, pos + 2)) > -1) {
                int tagEnd = line.indexOf(5, pos + 2);
                if (tagEnd > pos && tagEnd < pos + 20) {
                    line = line.substring(0, pos + 1) + unscramble("") + line.substring(tagEnd);
                }
            }
            buf.append(line);
            buf.append("\n");
        }
        return buf.toString();
    }

    private int wrapLine(char[] chars, int start, int end, int indent) {
        int breakPos = start;
        this.cursorPos.x = indent;
        if (this.width <= 55) {
            return end;
        }
        while (breakPos < end) {
            int alt = this.findControl(chars, breakPos, end);
            int seqEnd;
            if (alt < 0) {
                seqEnd = end;
            } else {
                seqEnd = alt;
                if (this.wrapText && chars[seqEnd] == 10) {
                    return seqEnd + 1;
                }
            }
            int runWidth = TextCodec.measureWidth(this.fontMetrics, chars, breakPos, seqEnd);
            if (this.cursorPos.x + runWidth > this.width - 25) {
                int runEnd = seqEnd;
                // back up to earlier spaces until the run fits
                while (breakPos < seqEnd && this.cursorPos.x + TextCodec.measureWidth(this.fontMetrics, chars, breakPos, seqEnd) > this.width - 25) {
                    seqEnd = TextCodec.lastIndexOfChar(chars, ' ', seqEnd - 1);
                }
                if (breakPos < seqEnd) {
                    return seqEnd;
                }
                // no usable space: cut the run at the last character that fits
                int i = runEnd;
                while (i > breakPos + 1 && this.cursorPos.x + TextCodec.measureWidth(this.fontMetrics, chars, breakPos, --i) > this.width - 25) {
                }
                return i;
            }
            this.cursorPos.x += runWidth;
            if (seqEnd < end) {
                int savedLineHeight = this.lineHeight;
                breakPos = this.drawTag(null, chars, seqEnd, end, this.measureStyle);
                if (this.cursorPos.x > this.width - 25) {
                    // an image wider than the list that starts a line keeps that line to itself
                    if (seqEnd == start) {
                        return breakPos;
                    }
                    this.lineHeight = savedLineHeight;
                    return seqEnd;
                }
            } else {
                breakPos = end;
            }
        }
        return breakPos;
    }

    private void refreshItem(LabeledTile item) {
        int oldHeight = item.height;
        int newHeight = this.layoutItem(item);
        this.contentHeight += newHeight - oldHeight;
        this.updateScroll();
        this.repaintContent();
    }

    public void refresh() {
        this.relayout();
        this.repaintContent();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public Vector<LabeledTile> getItems() {
        return this.items;
    }

    public synchronized LabeledTile removeSelected() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            this.contentHeight -= this.items.elementAt(this.selectedIndex).height;
            LabeledTile item = this.items.elementAt(this.selectedIndex);
            this.items.removeElementAt(this.selectedIndex);
            this.actionListener.handleAction(this, 7, item.label, item.id, this.selectedIndex);
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = this.items.size() - 1;
            }
            this.updateScrollRange(false);
            this.repaint();
            return item;
        }
        return null;
    }

    public void repaintContent() {
        this.repaint(2, 2, this.width - 20, this.height - 4);
    }

    public void addItem(String regionName, String label) {
        this.appendItem(new LabeledTile(regionName, label, 0));
    }

    public synchronized void appendItem(LabeledTile tile) {
        boolean scrollToBottom = this.scrollBar.getValue() >= this.scrollBar.getMaximum() - 100;
        if (this.items.size() > 0 && this.contentHeight == 0) {
            this.needsLayout = true;
        }
        int height = this.layoutItem(tile);
        tile.height = height;
        this.items.addElement(tile);
        if (!this.selectable && !this.unbounded && this.items.size() > 1000) {
            this.contentHeight -= this.items.elementAt(0).height;
            this.items.removeElementAt(0);
        }
        this.contentHeight += height;
        this.updateScrollRange(scrollToBottom && this.autoScroll);
        if (this.items.size() == 1 && this.selectable) {
            this.selectedIndex = 0;
        }
        if (this.contentHeight - this.height - height < this.scrollBar.getValue()) {
            this.repaintContent();
        }
    }

    private static String unscramble(String s) {
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            char c = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 36;
                    break;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs);
    }
}
