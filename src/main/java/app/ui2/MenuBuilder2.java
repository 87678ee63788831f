/*
 * Holds one node of a doubly linked list (previous/next) describing a menu entry, with a label, an
 * icon, a level, flags and a sort key derived from the level and the label. Static helpers manage
 * an eleven-item context menu. createMenuItems builds the items once, populateMenu puts a prefix
 * of them into a PopupMenu with separators, and updateMenuState enables or checks them for a
 * chosen entry. Index 5 is a submenu filled by MenuBuilder.rebuildMenu, and index 0 shows the
 * nick.
 */
package app.ui2;

import app.ui.TextCodec;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;

class MenuBuilder2 {
    String label;
    String info;
    int icon;
    int level;
    int padding;
    int sortKey;
    int rowY;
    boolean selected;
    boolean checkable;
    boolean locked;
    boolean expandable;
    boolean dirty;
    boolean active;

    static final int MODE_NONE = 0;
    static final int MODE_ONE = 1;
    static final int MODE_TWO = 2;
    static final int MODE_THREE = 3;
    static final int MODE_FOUR = 4;
    static final int MODE_FIVE = 5;

    static final int MODE_SEVEN = 7;
    static final int MODE_EIGHT = 8;

    /**
     * Nine labels, one of them empty.
     */
    static final String[] menuLabels = {
            unmask(""), 
            unmask(""), 
            unmask(""), 
            unmask(""),
            unmask(""), 
            unmask(""), "", 
            unmask(""),
            unmask("")
    };
    static final String[] itemLabels = {
            unmask(""), unmask(""), unmask(""), unmask(""),
            unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
            unmask(""), unmask("")
    };
    /**
     * Position of the Menu among the items from createMenuItems; fillSubmenu casts it to Menu,
     * which relies on this.
     */
    static final int SUBMENU_INDEX = 5;
    static final int NICK_INDEX = 0;
    MenuBuilder2 previous;
    MenuBuilder2 next;

    static void fillSubmenu(MenuItem[] menuArray, Vector nodeList) {
        MenuBuilder.rebuildMenu((Menu) menuArray[SUBMENU_INDEX], nodeList);
    }

    /**
     * A locked entry, or an icon id outside ImageLoader.tiles, falls back to icon 0. Only a
     * positive level with a submenu makes the entry expandable.
     */
    public MenuBuilder2(String label, int icon, int level, boolean checked, boolean locked, boolean hasSubmenu) {
        info = " ";
        this.icon = 0;
        this.level = 0;
        padding = 0;
        sortKey = 0;
        rowY = 0;
        selected = false;
        checkable = false;
        this.locked = false;
        expandable = false;
        dirty = false;
        active = false;
        this.label = label;
        this.locked = locked;
        if (this.locked || icon >= ImageLoader.tiles.length)
            this.icon = 0;
        else
            this.icon = icon;
        this.level = level;
        this.checkable = checked;
        expandable = this.level > 0 && hasSubmenu;
        sortKey = computeSortKey(label, this.level, expandable);
    }

    /**
     * Drops the strings and both links, so a removed node holds no references into the list.
     */
    void clear() {
        label = null;
        info = null;
        previous = next = null;
    }

    /**
     * When TextCodec.osFlagA is false, items 3, 6 and 10 are CheckboxMenuItems that report to the
     * item listener, and all others are plain items. Only items 0 and 5 get the action listener.
     */
    static MenuItem[] createMenuItems(ActionListener actionListener, ItemListener itemListener) {
        MenuItem[] items = new MenuItem[itemLabels.length];
        for (int i = 0; i < items.length; i++) {
            if (i == SUBMENU_INDEX)
                items[i] = new Menu(itemLabels[i]);
            else if (!TextCodec.osFlagA && (i == 3 || i == 6 || i == 10)) {
                items[i] = new CheckboxMenuItem(itemLabels[i]);
                ((CheckboxMenuItem) items[i]).addItemListener(itemListener);
            } else
                items[i] = new MenuItem(itemLabels[i]);
        }
        items[NICK_INDEX].setFont(ImageLoader.fonts[2]);
        items[SUBMENU_INDEX].addActionListener(actionListener);
        items[NICK_INDEX].addActionListener(actionListener);
        return items;
    }

    /**
     * Maps the level to an id: 8 gives 5, 7 gives 6, 3 to 6 give 7, 1 to 2 give 8, and 0 or less
     * gives 10. Because the id fills the top byte, it outweighs any label. For level 1 and a
     * two-letter label, the key is 8<<24 plus the two mapped bytes at shifts 16 and 8, with the
     * lowest byte left 0.
     */
    int computeSortKey(String labelText, int level, boolean flag) {
        int iconId;
        if (level == 8) {
            iconId = 5;
        } else if (level == 7) {
            iconId = 6;
        } else if (level >= 3) {
            iconId = 7;
        } else if (level > 0) {
            iconId = 8;
        } else {
            iconId = 10;
        }
        // icon id in the top byte, the first three label characters in the bytes below it
        int encodedValue = iconId << 24;
        final int maxChars = 3;
        for (int i = 0; i < maxChars; i++) {
            if (i >= labelText.length())
                break;
            int shift = 8 * (maxChars - 1 - i);
            encodedValue |= (((byte) TextCodec.toLowerMapped(labelText.charAt(i))) & 0xFF) << shift;
        }
        return encodedValue;
    }

    /**
     * maxItems 5 shows 8 items, any other value from 3 up shows all 11, and a value below 3 shows
     * 6. Separators go before items 1, 4, 6 and 7 when those are reached. For example, maxItems 2
     * gives items 0 to 5 with two separators.
     */
    static void populateMenu(PopupMenu popup, MenuItem[] items, int maxItems) {
        popup.removeAll();
        for (int i = 0; i < popup.getItemCount(); i++) {
            popup.remove(items[i]);
        }
        int bound = 6;
        if (maxItems == 5)
            bound = 8;
        else if (maxItems >= 3)
            bound = items.length;
        for (int i = 0; i < bound; i++) {
            if (i == 1 || i == 4 || i == 6 || i == 7)
                popup.addSeparator();
            popup.add(items[i]);
        }
    }

    /**
     * Expects items built by createMenuItems with the same osFlagA value, because the casts to
     * CheckboxMenuItem depend on it. Item 0 is relabelled but never disabled here.
     */
    static void updateMenuState(MenuItem[] menuItems, String nick, boolean self, boolean selected, int level,
            boolean friend, boolean dirty) {
        menuItems[NICK_INDEX].setLabel(nick);
        // For the entry itself, only items 1, 2 and 4 stay enabled. A negative level enables only
        // 4 and 8.
        if (self) {
            for (int i = 1; i < menuItems.length; i++) {
                menuItems[i].setEnabled(i < 3);
            }
            menuItems[4].setEnabled(true);
        } else if (level < 0) {
            for (int i = 1; i < menuItems.length; i++) {
                menuItems[i].setEnabled(false);
            }
            menuItems[4].setEnabled(true);
            menuItems[8].setEnabled(true);
        } else {
            for (int i = 1; i < menuItems.length; i++) {
                menuItems[i].setEnabled(true);
            }
            if (!TextCodec.osFlagA) {
                ((CheckboxMenuItem) menuItems[3]).setState(selected);
                ((CheckboxMenuItem) menuItems[6]).setState(level == 2);
                ((CheckboxMenuItem) menuItems[10]).setState(dirty);
            }
            // The submenu and item 6 need a positive level even when everything else is enabled.
            menuItems[SUBMENU_INDEX].setEnabled(level > 0);
            menuItems[6].setEnabled(level > 0);
        }
        // Level 7 and above overrides all of the choices above and disables every item after the
        // nick.
        if (level >= 7) {
            for (int i = 1; i < menuItems.length; i++) {
                menuItems[i].setEnabled(false);
            }
        }
    }

    /**
     * Each character is XORed with one of five constants picked by its position mod 5; the
     * constant names do not follow that order.
     */
    private static String unmask(String encodedString) {
        final int MASK_KEY1 = 100;
        final int MASK_KEY2 = 82;
        final int MASK_KEY3 = 13;
        final int MASK_KEY4 = 104;
        final int MASK_KEY5 = 115;

        char[] chars = encodedString.toCharArray();
        int blockSize = 5;
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % blockSize) {
                case 3:
                    key = MASK_KEY5;
                    break;
                case 2:
                    key = MASK_KEY4;
                    break;
                case 1:
                    key = MASK_KEY3;
                    break;
                case 0:
                    key = MASK_KEY2;
                    break;
                default:
                    key = MASK_KEY1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }
}
