/*
 * Shows a tree of named groups and their entries above the member list of an attached chat
 * session, in one scrollable, double-buffered panel. loadTree and parseNodes read NUL-delimited
 * strings into MenuBuilder entries, which are kept both as children under placeholderNode and in
 * the flat nodes vector. addNode, removeNode and the check toggle send matching codes through
 * host.network. setTree attaches an ImageCache whose MenuBuilder2 rows (head, next, previous,
 * current) are painted below the tree and walked by keyPressed. Most handlers test
 * ImageLoader.paused: when it is false, a matched branch ends the handler; when it is true, the
 * later branches also run.
 */
package app.ui2;

import app.ui.RestrictedTextField;
import app.ui.TextCodec;
import app.ui.TreeNode;
import app.ui.TreeView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Acts as its own listener for menu actions, item events and the editor's focus, so every user
 * command ends up in actionPerformed, handleCommand or commitEdit.
 */
class NodeTreePanel extends TreeView implements ActionListener, ItemListener, FocusListener
{

    /**
     * Clears placeholderNode's children and the nodes vector together so the two stay in step,
     * then rebuilds the menus so none of them still lists a removed group.
     */
    void clearFriends()
    {
        clearChildren(placeholderNode);
        nodes.removeAllElements();
        rebuildMenus();
    }

    /**
     * Menus are not refreshed on their own, so call this after any change to the set of groups; it
     * refills the node submenu, the context menu and the menu of every open session from
     * placeholderNode's children.
     */
    void rebuildMenus()
    {
        MenuBuilder2.fillSubmenu(nodeItems, placeholderNode.children);
        MenuBuilder.populateMenu(contextItems, placeholderNode.children);
        for(int i = 0; i < host.sessions.size(); i++)
            MenuBuilder2.fillSubmenu(((ChatSession)host.sessions.elementAt(i)).menuItems, placeholderNode.children);
    }

    /**
     * Sets the node menu's item states from the clicked row: whether it is the user's own login,
     * its selected, level and dirty flags, and whether the tree already holds an entry with that
     * label. The menu is then shown only when the host is not read-only.
     */
    void showNodeMenu(MenuBuilder2 menubuilder2, int x, int y)
    {
        boolean self = menubuilder2.label.equals(host.userLogin);
        MenuBuilder2.updateMenuState(nodeItems, menubuilder2.label, self, menubuilder2.selected, menubuilder2.level, find(menubuilder2.label, false) != null, menubuilder2.dirty);
        if(!host.readOnly)
            nodeMenu.show(this, x, y);
    }

    /**
     * Folders draw their label in palette color 14. Other nodes draw an online or offline symbol
     * (index 6 or 5), then the label 20 px to the right, in light gray when checked. When paused,
     * folders also get the symbol and the second label.
     */
    public void drawLabel(Graphics g, TreeNode treenode, boolean flag, int x, int y)
    {
        if(treenode.folder)
        {
            g.setColor(ImageLoader.palette[14]);
            g.drawString(treenode.label, x, y);
            if(ImageLoader.paused)
            {
                g.drawImage(ImageLoader.symbols[((MenuBuilder)treenode).online ? 6 : 5], x, y - 10, null);
                g.setColor(((MenuBuilder)treenode).checked ? LIGHT_GRAY : BLACK);
                g.drawString(treenode.label, x + 20, y);
            }
        } else
        {
            g.drawImage(ImageLoader.symbols[((MenuBuilder)treenode).online ? 6 : 5], x, y - 10, null);
            g.setColor(((MenuBuilder)treenode).checked ? LIGHT_GRAY : BLACK);
            g.drawString(treenode.label, x + 20, y);
        }
        // expand/collapse indicator next to the header node
        if(treenode.equals(rootNode))
            g.drawImage(ImageLoader.toggles[treenode.expanded ? 1 : 0], x - 16, y - 9, null);
        // The focus outline always ends at x = 143, so its width shrinks as the indent grows; for
        // example, x = 10 gives a width of 137.
        if(flag)
            g.drawRoundRect(x - 4, (y + 6) - 18, 147 - x, 16, 5, 5);
    }

    /**
     * Records the chosen node first, because handleCommand reads selected to decide what the
     * command applies to.
     */
    public void onNodeChosen(TreeNode treenode)
    {
        selected = treenode;
        handleCommand(decryptString(""));
    }

    /**
     * The item's text is used directly as the command string.
     */
    public void itemStateChanged(ItemEvent itemevent)
    {
        handleCommand(itemevent.getItem().toString());
    }

    /**
     * Keys move a cursor between the tree, with the rootNode header as its last stop, and the
     * session's member rows held in tree.current. The switch's fall-throughs are reached only when
     * paused.
     */
    public void keyPressed(KeyEvent keyevent)
    {
        boolean flag = !ImageLoader.paused;
        int keyCode = keyevent.getKeyCode();
        keys:
        {
            if(selected != null)
            {
                // End, Page Down or Down pressed on the header leaves the tree and puts the cursor
                // on the first member row.
                boolean leaveHeader = selected == rootNode && (keyCode == 35 || keyCode == 34 || keyCode == 40);
                if(leaveHeader)
                {
                    // move the cursor from the header into the member list
                    selected = null;
                    tree.current = tree.head;
                }
                if(!leaveHeader || !flag)
                {
                    // Delete on a plain entry (not the header and not placeholderNode) runs a
                    // command through handleCommand. Every other key goes to TreeView's own
                    // navigation.
                    if(selected != rootNode && selected != placeholderNode && keyCode == 127)
                    {
                        handleCommand(decryptString(""));
                        if(!flag)
                            super.keyPressed(keyevent);
                    } else
                    {
                        super.keyPressed(keyevent);
                    }
                }
                // When not paused, a key handled in the tree part stops here, so list navigation
                // runs only while nothing in the tree is selected.
                if(flag)
                    break keys;
            }
            // List navigation needs a current row and an expanded header; otherwise the key only
            // causes a repaint.
            if(tree.current == null || !rootNode.expanded)
                break keys;
            // One page is the visible height minus the margin and one row. For example, height 300
            // and margin 0 give 282, and the loops below then move 16 rows (288 px).
            int pageSize = height - getTopMargin() - 18;
            // Home, Page Up or Up pressed on the first member row moves the cursor back to the
            // header.
            if(tree.current.equals(tree.head) && (keyCode == 36 || keyCode == 33 || keyCode == 38))
            {
                // move the cursor from the first member up to the header
                tree.current = null;
                selected = rootNode;
                if(flag)
                    break keys;
            }
            int offset;
            switch(keyCode)
            {
            case 33: // page up
                offset = 0;
                // Steps one row at a time until a page's worth of pixels is covered or the list
                // ends, then scrolls by the same pixel amount so the cursor stays in view.
                while(!flag || offset < pageSize && tree.current.previous != null)
                {
                    tree.current = tree.current.previous;
                    offset += 18;
                    if(!flag)
                        break;
                }
                scrollbar.setValue(scrollbar.getValue() - offset);
                if(flag)
                    break;
                // fall through
            case 34: // page down
                offset = 0;
                while(!flag || offset < pageSize && tree.current.next != null)
                {
                    tree.current = tree.current.next;
                    offset += 18;
                    if(!flag)
                        break;
                }
                scrollbar.setValue(scrollbar.getValue() + offset);
                if(flag)
                    break;
                // fall through
            case 38: // arrow up
                if(tree.current.previous != null)
                    tree.current = tree.current.previous;
                // rowY is set by paint; a negative value means the row is above the viewport, so
                // the view scrolls up by one row.
                if(tree.current.rowY < 0)
                    scrollbar.setValue(scrollbar.getValue() - 18);
                if(flag)
                    break;
                // fall through
            case 40: // arrow down
                if(tree.current.next != null)
                    tree.current = tree.current.next;
                // A rowY past height - 18 means the row's box extends past the bottom edge, so the
                // view scrolls down by one row.
                if(tree.current.rowY > height - 18)
                    scrollbar.setValue(scrollbar.getValue() + 18);
                break;

            case 10: // enter
                if(flag)
                    break;
                // fall through
            case 36: // home
                tree.current = tree.head;
                scrollbar.setValue(0);
                if(flag)
                    break;
                // fall through
            case 35: // end
                // Jumps the scrollbar to its maximum and then walks to the last row.
                scrollbar.setValue(scrollbar.getMaximum());
                if(!flag)
                    tree.current = tree.current.next;
                while(tree.current.next != null)
                    tree.current = tree.current.next;
                break;
            }
        }
        repaint();
    }

    /**
     * Adds 3 px of padding, plus 18 px per member row while the header is expanded; for example,
     * 10 members add 180 px.
     */
    public int getContentHeight()
    {
        int i = super.getContentHeight() + 3;
        if(rootNode.expanded && tree != null)
            i += tree.size() * 18;
        return i;
    }

    /**
     * Non-folders become MenuBuilder entries with id -1, so the casts to MenuBuilder in drawLabel
     * and handleCommand hold for every leaf.
     */
    public TreeNode newNode(String s, boolean flag)
    {
        if(flag)
            return new TreeNode(s, flag);
        else
            return new MenuBuilder(-1, s);
    }

    /**
     * The event's source tells which menu was used. The group submenus move the selected tree
     * entry or the current member row into the group named by the action command. The nick item
     * inserts the command text into the session's input field. Anything else is treated as a
     * command.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        boolean flag = !ImageLoader.paused;
        String s = actionevent.getActionCommand();
        Object obj = actionevent.getSource();
        if(obj == contextItems[MenuBuilder.SUBMENU_INDEX])
        {
            addNode(selected.label, s);
            if(flag)
                return;
        }
        if(obj == nodeItems[MenuBuilder2.SUBMENU_INDEX])
        {
            addNode(tree.current.label, s);
            if(flag)
                return;
        }
        if(obj == nodeItems[MenuBuilder2.NICK_INDEX])
        {
            tree.controller.input.insertText(actionevent.getActionCommand());
            tree.controller.input.requestFocus();
            if(flag)
                return;
        }
        handleCommand(s);
    }

    /**
     * Only the inline editor triggers a commit; other components are ignored.
     */
    public void forwardToParent(Component component)
    {
        if(component == editor)
            commitEdit();
    }

    /**
     * Each record holds 4 packed bytes of user id, then a name up to NUL, then a room count char.
     * Each room holds 2 packed bytes of room id, a name up to NUL and 4 packed bytes. A known
     * entry is updated in place and a new one is created otherwise; the created entry is not added
     * to the tree or to nodes.
     */
    void parseNodes(String s, boolean flag)
    {
        int i = 0;
        while(i < s.length())
        {
            int k = s.indexOf('\0', i + 4);
            if(k < 0)
                break;
            String s1 = TextCodec.mapChars(s.substring(i + 4, k));
            MenuBuilder menubuilder = (MenuBuilder)find(s1, false);
            boolean flag5 = menubuilder != null;
            if(!flag5)
                menubuilder = new MenuBuilder(-1, s1);
            menubuilder.userId = TextCodec.packBytes(s, i, 4);
            // When fewer than 4 chars follow the name's NUL, the record carries only the name and
            // parsing stops after it.
            if(k + 4 > s.length())
            {
                // the last record carries only the name
                menubuilder.online = false;
                if(flag)
                    appendNodeText(menubuilder, flag5);
                break;
            }
            // The label field is reused to hold the joined room names, with a separator only
            // between entries. A count of 0 leaves it empty and marks the entry offline.
            menubuilder.label = "";
            char c = s.charAt(k + 1);
            i = k + 2;
            menubuilder.online = c > 0;
            menubuilder.roomCount = c;
            for(int j = 0; j < c; j++)
            {
                menubuilder.roomId = TextCodec.packBytes(s, i, 2);
                k = s.indexOf('\0', i + 2);
                menubuilder.label = menubuilder.label + TextCodec.mapChars(s.substring(i + 2, k));
                if(j + 1 < c)
                    menubuilder.label = menubuilder.label + decryptString("");
                // Skips the NUL and the 4 bytes read on the next line, so i lands on the next room
                // or record.
                i = k + 5;
                menubuilder.pending = TextCodec.packBytes(s, k + 1, 4);
            }

            // With flag set, each record is reported through appendNodeText. Without it, only
            // online entries are reported, and only when notifications are enabled.
            if(flag)
                appendNodeText(menubuilder, flag5);
            else
            if(menubuilder.online && host.settingsPanel.notifyEnabled)
                host.showInfo(decryptString("") + s1 + decryptString("") + menubuilder.label, false);
        }

        repaint();
    }

    /**
     * Builds one info line. The prefix depends on whether the entry was already known. Online
     * entries add their room names, with the text chosen by whether roomCount is exactly 1.
     * Offline entries get an extra suffix, plus another when no positive userId is known. The
     * active and checked flags append further text.
     */
    void appendNodeText(MenuBuilder menubuilder, boolean flag)
    {
        String s = (flag ? decryptString("") : decryptString("")) + ((TreeNode)menubuilder).label + decryptString("");
        if(menubuilder.online)
            s = s + decryptString("") + (menubuilder.roomCount == 1 ? decryptString("") : decryptString("")) + menubuilder.label;
        if(!menubuilder.online || ImageLoader.paused)
        {
            s = s + decryptString("");
            if(menubuilder.userId <= 0)
                s = s + decryptString("");
        }
        if(flag && menubuilder.userId > 0)
            s += menubuilder.active ? decryptString("") : decryptString("");
        if(menubuilder.checked)
            s += decryptString("");
        host.showInfo(s, false);
    }

    /**
     * topInset is recomputed by each paint, so this margin is 0 or 123 depending on the last
     * paint.
     */
    public int getTopMargin()
    {
        return topInset;
    }

    /**
     * No menu is shown for the header, when no session is open, or in read-only mode. When the
     * attached session's roomId is 155, the session is dismissed instead.
     */
    public void showPopup(int x, int y)
    {
        if(selected == rootNode || host.sessions.size() == 0 || host.readOnly)
            return;
        if(tree != null && tree.controller.roomId == 155)
        {
            tree.controller.dismiss();
            return;
        }
        // Folders count as unchecked. The last argument stays true while countNodes reports fewer
        // than 25 entries under placeholderNode.
        boolean flag = selected.folder ? false : ((MenuBuilder)selected).checked;
        MenuBuilder.updateMenuState(contextItems, selected.folder, selectedIndex, flag, selected == placeholderNode, countNodes(placeholderNode.children, true) < 25);
        if(tree != null && tree.controller.roomId == 155)
            tree.controller.dismiss();
        contextMenu.show(this, x, y);
    }

    /**
     * Compares s against a set of command strings and runs the first one that matches (or every
     * matching branch when paused). relayout runs at the end in every case.
     */
    void handleCommand(String s)
    {
        boolean flag = !ImageLoader.paused;
        command:
        {
            // With no tree selection, the command is handed to the member list.
            if(selected == null)
            {
                tree.select(s);
                if(flag)
                    break command;
            }
            if(tree != null && tree.controller.roomId == 155)
            {
                tree.controller.dismiss();
                if(flag)
                    break command;
            }
            if(s.equals(decryptString("")))
            {
                host.network.broadcastCode('V', TextCodec.toHex(selected.label.length() + 1) + TextCodec.toLatinText(selected.label) + '\0', -2);
                if(flag)
                    break command;
            }
            if(s.equals(decryptString("")))
            {
                host.nameDialog.setMode(NameDialog.MODE_FIND);
                if(flag)
                    break command;
            }
            if(s.equals(decryptString("")))
            {
                host.nameDialog.setMode(NameDialog.MODE_ADD_FRIEND);
                if(flag)
                    break command;
            }
            // The commands below change groups, so while selectedIndex is 0 or less the host is
            // refreshed and none of them runs. The constructor leaves selectedIndex at 0.
            if(selectedIndex <= 0)
            {
                host.refresh();
                if(flag)
                    break command;
            }
            if(s.equals(decryptString("")))
            {
                // Removing a group drops each of its members from nodes and sends a removal code
                // for each one, then rebuilds the menus because the group set changed. Removing a
                // single entry needs no menu rebuild.
                TreeNode treenode = removeSelected();
                if(treenode.folder)
                {
                    // a group removes every member in it
                    for(int i = 0; i < treenode.children.size(); i++)
                        removeNode((MenuBuilder)treenode.children.elementAt(i));
                    rebuildMenus();
                } else
                {
                    removeNode((MenuBuilder)treenode);
                }
                selected = null;
                repaint();
                if(flag)
                    break command;
            }
            if(s.equals(decryptString("")))
            {
                host.mailPanel.openTab(selected.label);
                if(flag)
                    break command;
            }
            if(s.equals(decryptString("")))
            {
                // Inserts an empty temporary group and opens the editor over it; commitEdit later
                // keeps or discards the group.
                editingNode = new TreeNode("", true);
                addChild(editingNode, placeholderNode);
                placeholderNode.expanded = true;
                editor.setText("");
                repaint();
                editor.setVisible(true);
                editor.requestFocus();
                if(flag)
                    break command;
            }
            if(s.equals(decryptString("")))
            {
                MenuBuilder menubuilder = (MenuBuilder)selected;
                menubuilder.checked = !menubuilder.checked;
                // Sends the new checked state (1 or 0) and the entry's user id, each as 4 hex
                // bytes.
                host.network.broadcastCode('\b', "" + '\b' + TextCodec.encodedFour + TextCodec.toHexBytes(menubuilder.checked ? 1 : 0, 4)
                        + TextCodec.encodedFour + TextCodec.toHexBytes(menubuilder.userId, 4), -2);
            }
        }

        relayout();
    }

    /**
     * Runs when the editor loses focus or is forwarded to the parent. The temporary node is
     * detached first and reattached only if the text is non-empty and no folder with that name
     * exists. Names are cut to 16 chars, so a 20-char name keeps its first 16. Empty or duplicate
     * names discard the group.
     */
    void commitEdit()
    {
        if(selectedIndex <= 0 || editingNode == null)
            return;
        String s = editor.getText();
        removeNode(editingNode);
        if(s.length() > 0 && find(s, true) == null)
        {
            if(s.length() > 16)
                s = s.substring(0, 16);
            editingNode.label = s;
            addChild(editingNode, placeholderNode);
            rebuildMenus();
        }
        editingNode = null;
        editor.setVisible(false);
        requestFocus();
        relayout();
    }

    /**
     * Skips past the first NUL at or after index 5 and reads a group count char. Each group holds
     * a member count char and a name up to NUL. Each member holds 4 packed bytes of id, a flag
     * char and a name up to NUL. Existing groups are cleared first, so a load replaces them.
     */
    void loadTree(String s)
    {
        boolean flag = !ImageLoader.paused;
        int i = s.indexOf('\0', 5) + 1;
        if(i <= 0)
            return;
        char c = s.charAt(i);
        clearFriends();
        for(int j = 0; j < c; j++)
        {
            char c1 = s.charAt(i + 1);
            int k = s.indexOf('\0', i + 2);
            String s1 = TextCodec.mapChars(s.substring(i + 2, k));
            TreeNode treenode;
            // One reserved group name maps to placeholderNode itself, so that group's members sit
            // directly at the top level rather than in a subgroup.
            if(s1.equals(decryptString("")))
            {
                treenode = placeholderNode;
                if(!flag)
                    treenode = addChild(new TreeNode(s1, true), placeholderNode);
            } else
            {
                treenode = addChild(new TreeNode(s1, true), placeholderNode);
            }
            i = k;
            for(int l = 0; l < c1; l++)
            {
                int i1 = TextCodec.packBytes(s, i + 1, 4);
                k = s.indexOf('\0', i + 6);
                String s2 = TextCodec.mapChars(s.substring(i + 6, k));
                MenuBuilder menubuilder1 = new MenuBuilder(i1, s2);
                nodes.addElement(menubuilder1);
                // Bit 1 of the flag char sets active and bit 2 sets checked; for example, a flag
                // of 3 sets both.
                menubuilder1.active = (s.charAt(i + 5) & 1) == 1;
                menubuilder1.checked = (s.charAt(i + 5) & 2) == 2;
                addChild(menubuilder1, treenode);
                i = k;
            }
        }

        rebuildMenus();
        // The 'U' code is sent only when at least one group was loaded.
        if(c > 0)
            host.network.sendCode('U', -2);
    }

    /**
     * Clears both the tree selection and the member cursor first, so a click on empty space leaves
     * nothing selected.
     */
    public void mousePressed(MouseEvent mouseevent)
    {
        boolean flag = !ImageLoader.paused;
        int i = mouseevent.getX();
        int j = mouseevent.getY() - 2;
        if(tree != null)
            tree.current = null;
        selected = null;
        // Clicks inside the tree's own vertical span go to TreeView.
        if(j + scrollbar.getValue() > topInset && j + scrollbar.getValue() < topInset + super.getContentHeight() - 3)
        {
            super.mousePressed(mouseevent);
            if(flag)
                return;
        }
        // The 10 px left edge and the 25 px right strip only repaint.
        if(mouseevent.getX() < 10 || mouseevent.getX() > width - 25)
        {
            repaint();
            if(flag)
                return;
        }
        if(tree != null)
        {
            requestFocus();
            // The row index is the click's offset below the tree, divided by 18. For example, with
            // topInset 0, scroll 0, a tree height of 60 and a mouse y of 100, j is 98 and (100 -
            // 60) / 18 gives row 2.
            tree.current = tree.getEntryAt((j + 2 - super.getContentHeight() - topInset + scrollbar.getValue()) / 18);
            repaint();
            // modifiers 4: right mouse button
            if(tree.current != null && (mouseevent.getModifiers() == 4 || TextCodec.osFlagC))
                showNodeMenu(tree.current, i, j);
        }
    }

    /**
     * A double click on a member row sends a command to the member list; other clicks go to
     * TreeView.
     */
    public void mouseClicked(MouseEvent mouseevent)
    {
        if(tree == null || tree.current == null)
        {
            super.mouseClicked(mouseevent);
            if(!ImageLoader.paused)
                return;
        }
        if(mouseevent.getClickCount() > 1)
            tree.select(decryptString(""));
    }

    /**
     * host must be set before initComponents, which reads host.readOnly and host.sessions.
     */
    public NodeTreePanel(ChatPanel appcontroller)
    {
        ROW_HEIGHT2 = 18;
        topInset = 0;
        selectedIndex = -1;
        topRowKey = 0;
        host = appcontroller;
        nodes = new Vector();
        initComponents();
    }

    /**
     * Expects a name, NUL, an optional label and NUL. A known entry gets its label replaced when
     * the second NUL exists and its online state set to flag. Unknown names are ignored.
     */
    void updateNodeText(String s, boolean flag)
    {
        int i = s.indexOf('\0');
        if(i < 0)
            return;
        String s1 = TextCodec.mapChars(s.substring(0, i));
        MenuBuilder menubuilder = (MenuBuilder)find(s1, false);
        if(menubuilder != null)
        {
            int j = s.indexOf('\0', i + 1);
            if(j > 0)
                menubuilder.label = TextCodec.mapChars(s.substring(i + 1, j));
            if(flag && host.settingsPanel.notifyEnabled)
                host.showInfo(decryptString("") + s1 + decryptString("") + menubuilder.label, false);
            menubuilder.online = flag;
            repaint();
        }
    }

    /**
     * Removes the entry from nodes only and sends code 5 with its user id; detaching it from the
     * tree is left to the caller.
     */
    void removeNode(MenuBuilder menubuilder)
    {
        nodes.removeElement(menubuilder);
        host.network.broadcastCode('\b', "" + '\005' + TextCodec.encodedFour + TextCodec.toHexBytes(menubuilder.userId, 4), -2);
    }

    /**
     * Draws everything into an off-screen buffer and copies it to the screen in one step.
     */
    public void paint(Graphics g)
    {
        boolean flag = !ImageLoader.paused;
        Graphics g1 = getBuffer(width, height, true);
        g1.setColor(Color.white);
        g1.fillRect(2, 2, width - 4, height - 4);
        // When the session is in mode 1, 3 or 4 and has an image, the inset becomes 123, which is
        // the image's 120 px height plus its 3 px top offset. A change in the inset re-lays the
        // scrollbar.
        int i = topInset;
        topInset = 0;
        short word0 = -1;
        if(tree != null)
            word0 = tree.controller.mode;
        if(tree != null && tree.image != null && (word0 == 4 || word0 == 1 || word0 == 3))
            topInset = 123;
        if(i != topInset)
            layoutScrollbar();
        int j = topInset - scrollbar.getValue();
        if(tree != null)
        {
            rootNode.label = decryptString("");
            String s1;
            if((word0 == 1 || word0 == 4) && flag)
                s1 = tree.controller.statusText + decryptString("") + tree.size() + "";
            else
                s1 = tree.controller.title + decryptString("") + tree.size() + "";
            // When the header prefix plus the status and count text would be wider than width -
            // 40, the header shows only the status and count text.
            boolean tooWide = getFontMetrics(ImageLoader.fonts[3]).stringWidth(rootNode.label + s1) > width - 40;
            if(tooWide)
                rootNode.label = s1;
            if(!tooWide || !flag)
                rootNode.label = rootNode.label + s1;
        }
        g1.setFont(ImageLoader.fonts[3]);
        int k = paintTree(g1, 10, j + 2);
        MenuBuilder2 menubuilder2 = null;
        MenuBuilder2 menubuilder2_1 = null;
        if(tree != null && rootNode.expanded)
        {
            menubuilder2 = tree.head;
            menubuilder2_1 = menubuilder2;
        }
        // topRowKey keeps the sortKey of the first visible member row, or -1 when no row is
        // visible.
        topRowKey = -1;
        // skip the rows covered by the top inset
        while(menubuilder2 != null && k <= height)
        {
            if(k > topInset - 18)
            {
                topRowKey = menubuilder2.sortKey;
                break;
            }
            k += 18;
            menubuilder2 = menubuilder2.next;
        }
        // Stops at the panel's bottom edge, or when the list wraps back to its head, so a circular
        // list is drawn only once.
        while(menubuilder2 != null && k <= height)
        {
            if(menubuilder2.expandable && word0 == -1)
            {
                g1.setFont(ImageLoader.fonts[2]);
                if(!flag)
                    g1.setFont(ImageLoader.fonts[3]);
            } else
            {
                g1.setFont(ImageLoader.fonts[3]);
            }
            // Chooses the row color, with the first match winning when not paused. Selected rows
            // are light gray. When the session's mode is not -1, only the level counts: 7 or 4
            // red, 8 blue, 0 dark gray, otherwise black. Otherwise level 2 is blue, levels 3 to 5
            // red, the user's own login green, checkable rows orange and level 0 dark gray.
            color:
            {
                if(menubuilder2.selected)
                {
                    g1.setColor(LIGHT_GRAY);
                    if(flag)
                        break color;
                }
                if(tree.controller.mode != -1)
                {
                    roomColor:
                    {
                        if(menubuilder2.level == 7 || menubuilder2.level == 4)
                        {
                            g1.setColor(RED);
                            if(flag)
                                break roomColor;
                        }
                        if(menubuilder2.level == 8)
                        {
                            g1.setColor(BLUE);
                            if(flag)
                                break roomColor;
                        }
                        if(menubuilder2.level == 0)
                        {
                            g1.setColor(DARK_GRAY);
                            if(!flag)
                                g1.setColor(BLACK);
                        } else
                        {
                            g1.setColor(BLACK);
                        }
                    }
                    if(flag)
                        break color;
                }
                if(menubuilder2.level == 2)
                {
                    g1.setColor(BLUE);
                    if(flag)
                        break color;
                }
                if(menubuilder2.level >= 3 && menubuilder2.level <= 5)
                {
                    g1.setColor(RED);
                    if(flag)
                        break color;
                }
                if(menubuilder2.label.equals(host.userLogin))
                {
                    g1.setColor(GREEN);
                    if(flag)
                        break color;
                }
                if(menubuilder2.checkable)
                {
                    g1.setColor(ORANGE);
                    if(flag)
                        break color;
                }
                if(menubuilder2.level == 0)
                {
                    g1.setColor(DARK_GRAY);
                    if(!flag)
                        g1.setColor(BLACK);
                } else
                {
                    g1.setColor(BLACK);
                }
            }
            text:
            {
                // With hiding enabled, only the text is drawn, at x = 15 with no icon.
                if(host.settingsPanel.hideEnabled)
                {
                    g1.drawString(menubuilder2.label, 15, k + 10);
                    if(flag)
                        break text;
                }
                if(menubuilder2.locked)
                {
                    g1.drawImage(ImageLoader.symbols[4], 15, k - 2, null);
                    if(!flag)
                        g1.drawImage(ImageLoader.tiles[menubuilder2.icon], 15, k - 2, null);
                } else
                {
                    g1.drawImage(ImageLoader.tiles[menubuilder2.icon], 15, k - 2, null);
                }
                g1.drawString(menubuilder2.label, 35, k + 10);
            }
            if(menubuilder2.equals(tree.current))
            {
                g1.setColor(ImageLoader.palette[15]);
                g1.drawRoundRect(7, k - 4, width - 30, 18, 5, 5);
            }
            // Stores the row's top edge so keyPressed can tell when the cursor has left the
            // viewport.
            menubuilder2.rowY = k - 4;
            k += 18;
            menubuilder2 = menubuilder2.next;
            if(menubuilder2 == menubuilder2_1)
                break;
        }
        if(topInset > 0)
        {
            g1.drawImage(tree.image, 3, 3, 159, 120, null);
            g1.setColor(Color.black);
            g1.drawLine(1, 124, width, 124);
            g1.setColor(Color.white);
            g1.drawRect(1, 1, width - 2, 122);
        }
        if(tree != null && tree.loading)
        {
            g1.setFont(ImageLoader.fonts[3]);
            g1.setColor(Color.white);
            g1.fillRect(5, height - 45, width - 30, 20);
            g1.setColor(Color.black);
            g1.drawRect(5, height - 45, width - 30, 20);
            g1.drawString(decryptString(""), 10, height - 30);
        }
        // Keeps the inline editor over the node being edited, because the node's yPos changes as
        // the tree scrolls.
        if(editingNode != null)
            editor.setBounds(30, editingNode.yPos, 115, 20);
        TextCodec.drawBevel(g1, 0, 0, width, height, false);
        g.drawImage(getBufferImage(), 0, 0, null);
    }

    /**
     * Any focus loss on the editor commits or discards the pending group.
     */
    public void focusLost(FocusEvent focusevent)
    {
        commitEdit();
    }

    /**
     * Returns true for the user's own login when the profile setting is on, and true for names
     * with no entry. Otherwise it returns the entry's active flag.
     */
    boolean isHiddenNode(String s)
    {
        MenuBuilder menubuilder = (MenuBuilder)find(s, false);
        if(s.equals(host.userLogin) && host.settingsPanel.profileEnabled)
            return true;
        if(menubuilder != null)
            return menubuilder.active;
        else
            return true;
    }

    /**
     * membertree must not be null, because its controller's treeData is read before the null
     * check. The old session loses its back-reference to this view, and the groups are reloaded
     * from the new session's data.
     */
    synchronized void setTree(ImageCache membertree)
    {
        if(tree != null)
            tree.view = null;
        tree = membertree;
        loadTree(membertree.controller.treeData);
        if(tree != null)
        {
            tree.view = this;
            if(!isVisible())
                host.showPanel(host.PANEL_CHAT);
        }
        rootNode.expanded = true;
        relayout();
    }

    void applyTheme()
    {
        super.icons = ImageLoader.toggles;
        editor.setForeground(ImageLoader.palette[14]);
        repaint();
    }

    /**
     * Moves by whole rows of 18 px; for example, -2 scrolls up 36 px. The range is updated first
     * so the move uses the current content height.
     */
    void scrollBy(int i)
    {
        updateScrollRange();
        if(i != 0)
            scrollbar.setValue(scrollbar.getValue() + 18 * i);
        repaint();
    }

    void relayout()
    {
        updateScrollRange();
        repaint();
    }

    /**
     * The editor starts hidden and off-screen. placeholderNode is added only when not read-only,
     * so read-only mode shows no groups. Calling setSelectedIndex(0) fills the node menu because
     * selectedIndex starts at -1.
     */
    private void initComponents()
    {
        setBackground(Color.white);
        editor = new RestrictedTextField(false);
        editor.setBounds(-100, 0, 10, 10);
        editor.setVisible(false);
        editor.addFocusListener(this);
        add(editor);
        contextItems = MenuBuilder.createMenuItems(contextMenu = new PopupMenu(), this, this);
        add(contextMenu);
        nodeMenu = new PopupMenu();
        nodeMenu.addActionListener(this);
        nodeItems = MenuBuilder2.createMenuItems(this, this);
        add(nodeMenu);
        placeholderNode = new TreeNode(decryptString(""), true);
        placeholderNode.sorted = true;
        placeholderNode.expanded = false;
        if(!host.readOnly)
            addChild(placeholderNode, null);
        addChild(rootNode = new TreeNode(decryptString(""), true), null);
        rebuildMenus();
        setSelectedIndex(0);
    }

    public void focusGained(FocusEvent focusevent)
    {
    }

    /**
     * Adds the name to the selected group, or else to a fixed default group name.
     */
    void submitInput(String s)
    {
        if(selected != null && selected.folder)
        {
            addNode(s, selected.label);
            if(!ImageLoader.paused)
                return;
        }
        addNode(s, decryptString(""));
    }

    /**
     * Refuses to add once nodes holds 25 entries. An unknown group name falls back to
     * placeholderNode.
     */
    void addNode(String s, String s1)
    {
        boolean flag = !ImageLoader.paused;
        if(tree != null && tree.controller.roomId == 155)
        {
            tree.controller.dismiss();
            return;
        }
        if(selectedIndex <= 0)
        {
            host.refresh();
            return;
        }
        if(nodes.size() >= 25)
        {
            host.showInfo(decryptString(""), true);
            return;
        }
        TreeNode treenode;
        if(s1.equals(decryptString("")))
        {
            treenode = placeholderNode;
            if(!flag)
                treenode = findIn(s1, placeholderNode, true);
        } else
        {
            treenode = findIn(s1, placeholderNode, true);
        }
        if(treenode == null)
            treenode = placeholderNode;
        MenuBuilder menubuilder = (MenuBuilder)find(s, false);
        // When an existing entry can be detached, it is moved with its state kept. Otherwise a new
        // entry with id -1 is created and recorded in nodes.
        if(!removeNode((TreeNode)menubuilder))
            nodes.addElement(menubuilder = new MenuBuilder(-1, s));
        addChild(menubuilder, treenode);
        String s2 = TextCodec.toHex(s.length() + 1);
        relayout();
        // Each length field counts the trailing NUL; for example, the name "ab" is sent with the
        // length toHex(3).
        host.network.broadcastCode('\b', "" + '\004' + s2 + TextCodec.toLatinText(s) + '\0' + TextCodec.toHex(s1.length() + 1) + TextCodec.toLatinText(s1) + '\0', -2);
        host.network.broadcastCode('V', s2 + TextCodec.toLatinText(s) + '\0', -2);
    }

    /**
     * Repopulates the node menu only when the index actually changes.
     */
    void setSelectedIndex(int i)
    {
        if(selectedIndex == i)
            return;
        else
        {
            selectedIndex = i;
            MenuBuilder2.populateMenu(nodeMenu, nodeItems, i);
            return;
        }
    }

    /**
     * XORs each char with one of five keys chosen by its position mod 5, so applying it twice
     * returns the input.
     */
    private static String decryptString(String str)
    {
        char achar[] = str.toCharArray();
        int i = achar.length;
        for(int j = 0; j < i; j++)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 97;
                break;

            case 1:
                key = 68;
                break;

            case 2:
                key = 42;
                break;

            case 3:
                key = 97;
                break;

            default:
                key = 60;
                break;
            }
            achar[j] = (char)(achar[j] ^ key);
        }
        return new String(achar);
    }


    static Color DARK_GRAY;
    static Color BLACK;
    static Color BLUE;
    static Color RED;
    static Color ORANGE;
    static Color GREEN;
    static Color LIGHT_GRAY;
    ChatPanel host;
    /**
     * The attached session view; while attached, its view field points back to this panel.
     */
    ImageCache tree;
    PopupMenu contextMenu;
    PopupMenu nodeMenu;
    MenuItem contextItems[];
    MenuItem nodeItems[];
    TreeNode rootNode;
    TreeNode placeholderNode;
    /**
     * Flat list of leaf entries, capped at 25 by addNode and kept in step with the tree by
     * loadTree, addNode and removeNode.
     */
    Vector nodes;
    TreeNode editingNode;
    RestrictedTextField editor;
    /**
     * Set to 18 by the constructor; the drawing and scrolling code uses the literal 18 rather than
     * this field.
     */
    final int ROW_HEIGHT2;
    int topInset;
    /**
     * Starts at -1 and becomes 0 in initComponents. The group-editing commands and addNode run
     * only while it is positive.
     */
    int selectedIndex;
    int topRowKey;

    static
    {
        DARK_GRAY = new Color(80, 80, 80);
        BLACK = Color.black;
        BLUE = Color.blue;
        RED = Color.red;
        ORANGE = new Color(255, 172, 0);
        GREEN = new Color(0, 153, 0);
        LIGHT_GRAY = Color.lightGray;
    }
}
