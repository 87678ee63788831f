/*
 * Shows pages in a tree under top-level root groups, each leaf labelled with its rank. Nodes come
 * from parsed "label|index|rank|flags" records and are indexed by id in pagesById, so later count
 * updates can find them. Folder ranks are always recomputed by countMembers as the sum of their
 * children. Leaves can be copied into the first root, capped at 15 entries. A background thread
 * started by maybeRefresh fetches fresh counts and applies them through loadPages, and popup menu
 * commands are routed to the owning ChatPanel.
 */
package app.ui2;

import app.ui.TextCodec;
import app.ui.TreeNode;
import app.ui.TreeView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

class PageTree extends TreeView implements ActionListener, Runnable {

    ChatPanel owner;
    PopupMenu popupMenu;
    MenuItem addItem;
    MenuItem deleteItem;
    MenuItem moveUpItem;
    MenuItem moveDownItem;
    MenuItem renameItem;
    MenuItem exportItem;
    MenuItem helpItem;
    RankedItem[] roots;
    final String[] labelKeys = {
        decode(""),
        decode(""),
        decode("")
    };
    
    /**
     * Maps Integer page id to the node parsed or created for it; copies made by copyNode are not
     * added.
     */
    Hashtable pagesById;
    long lastRefresh = 0L;
    /**
     * Node the menu and navigation act on, refreshed from the tree selection before each action.
     */
    RankedItem selected2;
    /**
     * Page id that newNode selects on load; -1 means none.
     */
    int focusId = -1;
    /**
     * Level passed to each node built by newNode, set by loadTree before parsing.
     */
    int depth;
    /**
     * Temporary ids count down from here, so the first created node gets -6, then -7.
     */
    int nextTempId = -5;
    
    void maybeRefresh(long current) {
        // Refreshes at most once per 60000 ms of the caller's clock; lastRefresh starts at 0, so
        // the first refresh fires once current exceeds 60000.
        if(current - lastRefresh > 60000L) {
            lastRefresh = current;
            (new Thread(this, decode(""))).start();
        }
    }
    
    public void onNodeChosen(TreeNode selectedTreeNode) {
        selected2 = (RankedItem)selected;
        // The settings panel's cookie flag becomes the alternate flag passed to open.
        navigate(owner.settingsPanel.cookieEnabled);
    }
    
    public void drawLabel(Graphics g, TreeNode treenode, boolean selected, int x, int y) {
        boolean flag = ImageLoader.paused;
        RankedItem page = (RankedItem)treenode;
        // Direct children of the tree root use getFont(0, 1, 0), other nodes getFont(0, 0, 0).
        if(page.parent == root) {
            g.setFont(TextCodec.getFont(0, 1, 0));
            if(flag)
                g.setFont(TextCodec.getFont(0, 0, 0));
        } else {
            g.setFont(TextCodec.getFont(0, 0, 0));
        }
        if(page.folder) {
            g.setColor(ImageLoader.palette[14]);
            if(flag)
                g.setColor(ImageLoader.palette[13]);
        } else {
            g.setColor(ImageLoader.palette[13]);
        }
        g.drawString(new StringBuffer().append(page.label).append(decode("")).append(page.rank).append("").toString(), x, y);
        if(selected) {
            g.setColor(ImageLoader.palette[15]);
            // The box starts 4 px left of the text and ends at x = 144 for any x (x - 4 + 148 -
            // x), 16 px high with its top 12 px above the baseline.
            g.drawRoundRect(x - 4, y + 6 - 18, 148 - x, 16, 5, 5);
        }
    }
    
    void removeNode(RankedItem page) {
        super.removeNode(page);
        // The id lookup returns the registered node, which can be the one a copy was made from;
        // clearing its partner unlinks the removed copy.
        RankedItem other = getNode(page.index);
        if(other != null)
            other.partner = null;
        countMembers(roots[0]);
    }
    
    int getPageNumber(int pageId) {
        RankedItem page = getNode(pageId);
        // Unknown ids give 0.
        return page == null ? 0 : page.rank;
    }
    
    public PageTree(ChatPanel _owner) {
        owner = _owner;
        pagesById = new Hashtable();
        initComponents();
    }
    
    /**
     * Recurses depth-first, replacing each folder's rank with the sum of its children while
     * keeping its timestamp, and returns a leaf's own rank. A folder holding leaves of rank 3 and
     * 4 and a subfolder totalling 5 becomes 12.
     */
    private int countMembers(RankedItem page) {
        if(page.folder) {
            int total = 0;
            for(int i = 0; i < page.children.size(); i++)
                total += countMembers((RankedItem)page.children.elementAt(i));
            
            page.update(total, page.timestamp);
            return total;
        } else {
            return page.rank;
        }
    }
    
    public void paint(Graphics screen) {
        Graphics g = getBuffer(width, height, true);
        g.setFont(ImageLoader.fonts[3]);
        
        g.setColor(Color.white);
        g.fillRect(2, 2, width - 4, height - 4);
        paintTree(g, 9, -scrollbar.getValue());
        TextCodec.drawBevel(g, 0, 0, width, height, false);
        screen.drawImage(getBufferImage(), 0, 0, null);
    }
    
    void copyById(int pageId) {
        RankedItem toCopy = getNode(pageId);
        if(toCopy != null)
            copyNode(toCopy);
    }
    
    boolean copyNode(RankedItem page) {
        // A label already in the first root is rejected without a message.
        if(findIn(page.label, roots[0], false) != null)
            return false;
        if(roots[0].children.size() >= 15) {
            owner.showInfo(decode(""), true);
            return false;
        }
        // The copy shares rank, flags and index with the source but stays out of pagesById, so id
        // lookups still reach the source, whose partner link points at the copy.
        RankedItem copy = new RankedItem(page.label, false, 0);
        copy.rank = page.rank;
        copy.flags = page.flags;
        copy.index = page.index;
        page.partner = copy;
        addChild(copy, roots[0]);
        countMembers(roots[0]);
        // True only when a copy was added; actionPerformed publishes state only in that case.
        return true;
    }
    
    String listPageNames() {
        String s = "";
        for(int i = 0; i < roots[0].children.size(); i++)
            s = new StringBuffer(s).append(TextCodec.toHex(((RankedItem)roots[0].children.elementAt(i)).index)).toString();
        
        return s;
    }
    
    public TreeNode newNode(String s, boolean main) {
        String parts[] = TextCodec.split(s, '|');
        // Folder records, and any record without exactly four fields, keep only a label and an
        // optional index.
        if(main || parts.length != 4) {
            RankedItem node = new RankedItem(parts[0], main, depth);
            if(parts.length > 1)
                node.index = Integer.parseInt(parts[1]);
            return node;
        }
        RankedItem node = new RankedItem(parts[0], main, depth);
        // The first full record becomes the default selection unless a later one matches focusId.
        if(selected2 == null)
            selected2 = node;
        // A non-numeric field throws NumberFormatException out of parse, which loadTree catches.
        node.index = Integer.parseInt(parts[1]);
        node.rank = Integer.parseInt(parts[2]);
        node.flags = Integer.parseInt(parts[3]);
        if(node.index == focusId) {
            node.selectOnLoad = true;
            selected2 = node;
        }
        // A later record with the same id replaces the earlier entry in the map.
        pagesById.put(new Integer(node.index), node);
        return node;
    }
    
    public void actionPerformed(ActionEvent e) {
        boolean flag = ImageLoader.paused;
        selected2 = (RankedItem)selected;
        String s2 = e.getActionCommand();
        // Commands are compared in order. Each match runs its action and leaves the block, unless
        // ImageLoader.paused is set, in which case the checks continue; repaint always follows.
        handled: {
            if(s2.equals(decode(""))) {
                navigate(true);
                if(!flag)
                    break handled;
            }
            if(s2.equals(decode(""))) {
                navigate(false);
                if(!flag)
                    break handled;
            }
            if(s2.equals(decode(""))) {
                // State is published only when the copy was actually added.
                if(copyNode(selected2))
                    owner.settingsPanel.publishState();
                if(!flag)
                    break handled;
            }
            if(s2.equals(decode(""))) {
                removeNode(selected2);
                owner.settingsPanel.publishState();
                if(!flag)
                    break handled;
            }
            if(s2.equals(decode(""))) {
                owner.findSession(null, selected2.index, 0);
                if(!flag)
                    break handled;
            }
            if(s2.equals(decode(""))) {
            }
        }
        repaint();
    }
    
    void applyTheme() {
        icons = ImageLoader.toggles;
        repaint();
    }
    
    void loadPages(String list) {
        boolean flag = ImageLoader.paused;
        if(list == null)
            return;
        int pageId = 0;
        int participantCount = 0;
        int pageTimestamp = 0;
        int spacePos = list.indexOf(' ');
        try {
            // The text before the first space is the shared timestamp; if it does not parse, 0 is
            // used.
            pageTimestamp = Integer.parseInt(list.substring(0, spacePos));
        }
        catch(Exception _ex) { }
        String pageIds[] = TextCodec.split(list.substring(spacePos + 1), '|');
        // The rest holds id and count pairs: "100 12|5|30|2" gives page 12 a count of 5 and page
        // 30 a count of 2, both stamped 100. With an odd count of fields, reading the missing last
        // value throws and that pair is skipped.
        for(int i = 0; i < pageIds.length; i += 2) {
            try {
                pageId = Integer.parseInt(pageIds[i]);
            }
            catch(Exception _ex) {
                if(!flag)
                    continue;
            }
            try {
                participantCount = Integer.parseInt(pageIds[i + 1]);
            }
            catch(Exception _ex) {
                if(!flag)
                    continue;
            }
            // Pages for which findSession returns a session are left unchanged by this list.
            if(owner.findSession(null, pageId, 0) == null) {
                RankedItem node = (RankedItem)pagesById.get(new Integer(pageId));
                if(node != null)
                    node.update(participantCount, pageTimestamp);
            }
        }
        
        // Folder totals in both roots are rebuilt after the leaf counts change.
        countMembers(roots[0]);
        countMembers(roots[1]);
        repaint();
    }
    
    void loadTree(String tree, int focus, int treeLevel) {
        depth = treeLevel;
        // A negative focus keeps the previously requested focus id.
        if(focus >= 0)
            focusId = focus;
        try {
            parse(tree, roots[treeLevel]);
        }
        catch(Exception x) {
            x.printStackTrace();
        }
        // Totals are recomputed even after a parse failure, covering whatever nodes were added.
        countMembers(roots[treeLevel]);
    }
    
    public void showPopup(int x, int y) {
        selected2 = (RankedItem)selected;
        // Adding needs a leaf and fewer than 10 rooms counted by the owner.
        addItem.setEnabled(owner.countRooms(0) < 10 && !selected2.folder);
        deleteItem.setEnabled(!selected2.folder);
        moveUpItem.setEnabled(selected2.kind != 0 && !selected2.folder);
        moveDownItem.setEnabled(selected2.kind == 0);
        ChatSession cc = owner.findSession(null, selected2.index, 0);
        // Requires an open session for the page at level 4 or higher.
        exportItem.setEnabled(!selected2.folder && cc != null && cc.level >= 4);
        popupMenu.show(this, x, y);
    }
    
    void updateNode(int pageId, int participantCount, long timestamp) {
        // Negative counts are ignored outright.
        if(participantCount < 0)
            return;
        RankedItem node = getNode(pageId);
        // Stops when the id is unknown or when update returns false, leaving ancestors untouched.
        if(node == null || !node.update(participantCount, timestamp))
            return;
        // A node with a partner has a copy in the first root, so that root's totals are
        // recomputed.
        if(node.partner != null)
            countMembers(roots[0]);
        // Propagate the new totals up to the top of the tree
        while(node.parent != null) {
            node = (RankedItem)node.parent;
            // Each ancestor gets the sum of its direct children's ranks: a leaf updated to 6
            // beside a sibling of 2 makes the parent 8, and the grandparent then sums its own
            // children.
            participantCount = 0;
            for(int i = 0; i < node.children.size(); i++)
                participantCount += ((RankedItem)node.children.elementAt(i)).rank;

            node.update(participantCount, timestamp);
        }
        repaint();
    }
    
    public void run() {
        // Runs on the thread from maybeRefresh; loadPages ignores a null result.
        String r = owner.applet.getHTMLPage(decode(""), 0);
        loadPages(r);
    }

    private void initComponents() {
        setBackground(Color.white);
        popupMenu = new PopupMenu();
        
        deleteItem = new MenuItem(decode(""));
        addItem = new MenuItem(decode(""));
        popupMenu.add(deleteItem);
        popupMenu.add(addItem);
        popupMenu.addSeparator();
        
        moveUpItem = new MenuItem(decode(""));
        moveDownItem = new MenuItem(decode(""));
        popupMenu.add(moveUpItem);
        popupMenu.add(moveDownItem);
        
        renameItem = new MenuItem(decode(""));
        exportItem = new MenuItem(decode(""));
        helpItem = new MenuItem(decode(""));
        
        add(popupMenu);
        popupMenu.addActionListener(this);
        roots = new RankedItem[3];
        int ctr=0;
        do {
            // Root groups are labelled from labelKeys and attached at the top level; the first one
            // starts expanded.
            roots[ctr] = new RankedItem(labelKeys[ctr], true, 1);
            addChild(roots[ctr], null); 
            ctr++;
        }
        while(ctr < 2);
        roots[0].expanded = true;
    }
    
    RankedItem getNode(int nodeId) {
        Integer i = new Integer(nodeId);
        return (RankedItem)pagesById.get(i);
    }
    
    RankedItem findNode(String name) {
        return (RankedItem)find(name, false);
    }
    
    void navigate(boolean alternate) {
        owner.open(selected2.label, selected2.index, selected2.flags, alternate);
    }
    
    void clearChildren() {
        int i = 0;
        // The size is read once and the first child is removed each time, because removeNode
        // shrinks the vector.
        for(int count = roots[0].children.size(); i < count; i++)
            removeNode((RankedItem)roots[0].children.firstElement());
        
    }
    
    RankedItem createNode(String name, int kind) {
        // Pre-decrement yields a fresh negative id, and registering it lets getNode and updateNode
        // find the node.
        RankedItem node = new RankedItem(name, false, 0, --nextTempId, kind);
        addChild(node, roots[0]);
        pagesById.put(new Integer(node.index), node);
        return node;
    }

    // Undoes the XOR masking applied to the string constants of this class
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position mod 5 through 9, 127, 58, 59, 35; XOR is its own
            // inverse, so applying it twice returns the input.
            switch(i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
