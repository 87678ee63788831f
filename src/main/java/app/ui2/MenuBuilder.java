/*
 * A tree node that carries per-user fields, together with static helpers for a popup menu built
 * from an eight-entry label table. createMenuItems must run first: it creates the items in label
 * order and makes index 3 a submenu, which populateMenu later fills through rebuildMenu.
 * updateMenuState then enables or disables items 0 to 6 by fixed index, so the order of
 * MENU_LABELS decides which item each rule affects.
 */
package app.ui2;

import app.ui.TextCodec;
import app.ui.TreeNode;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;

class MenuBuilder extends TreeNode {
    boolean active;
    int pending;
    int roomCount;
    int userId;
    static final String[] MENU_LABELS;
    int roomId;
    static final int SUBMENU_INDEX = 3;
    String label;
    boolean checked;
    boolean online;

    static {
        MENU_LABELS = new String[] { decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("") };
    }

    static void populateMenu(MenuItem items[], Vector v) {
        // Works only on an array from createMenuItems, because index 3 must hold a Menu for the
        // cast to succeed.
        rebuildMenu((Menu) items[SUBMENU_INDEX], v);
    }

    static void rebuildMenu(Menu menu, Vector v) {
        boolean rd = ImageLoader.paused;
        for (int i = 0; (i < menu.getItemCount() || rd); i++)
            menu.remove(0);

        // Empties the submenu before refilling it: one fixed first item, then one item for each
        // folder node in v, in vector order.
        menu.removeAll();

        menu.add(new MenuItem(decode("")));
        for (int i = 0; (i < v.size() || rd); i++) {
            TreeNode menuBuilder = (TreeNode) v.elementAt(i);
            if (menuBuilder.folder) {
                menu.add(new MenuItem(menuBuilder.label));
            }
        }
    }

    public MenuBuilder(int userId, String s) {
        super(s, false);
        active = false;
        online = false;
        checked = false;
        label = "";
        pending = 0;
        roomId = 0;
        roomCount = 0;
        this.userId = 0;
        this.userId = userId;
    }

    static MenuItem[] createMenuItems(PopupMenu menu, ActionListener handler, ItemListener itemHandler) {
        MenuItem[] items = new MenuItem[MENU_LABELS.length];
        for (int i = 0; i < items.length; ++i) {
            // Item 2 is a checkbox only when TextCodec.osFlagA is false. updateMenuState tests the
            // same flag before casting it.
            if (i == SUBMENU_INDEX) {
                items[i] = new Menu(MENU_LABELS[i]);
            } else if (!TextCodec.osFlagA && i == 2) {
                items[i] = new CheckboxMenuItem(MENU_LABELS[i]);
                ((CheckboxMenuItem) items[i]).addItemListener(itemHandler);
            } else {
                items[i] = new MenuItem(MENU_LABELS[i]);
            }
            // Separators go before items 2 and 5, splitting the menu into three groups.
            if (i == 2 || i == 5) {
                menu.addSeparator();
            }
            menu.add(items[i]);
        }

        // The submenu gets the handler itself, because actions on submenu items do not reach the
        // popup's listener.
        items[SUBMENU_INDEX].addActionListener(handler);
        menu.addActionListener(handler);
        return items;
    }

    static void updateMenuState(MenuItem[] items, boolean enabled, int len, boolean checkboxState, boolean itemDisabled, boolean restricted) {
        // Items 0 to 3 are disabled when enabled is true. Item 5 needs both a positive len and
        // restricted, item 6 needs only a positive len, and item 7 is never changed here.
        for (int i = 0; i < 4; i++) {
            items[i].setEnabled(!enabled);
        }
        items[4].setEnabled(!itemDisabled);
        items[5].setEnabled(len > 0 && restricted);
        items[6].setEnabled(len > 0);
        if (!TextCodec.osFlagA) {
            ((CheckboxMenuItem) items[2]).setState(checkboxState);
        }
    }

    private static String decode(String str) {
        char[] a = str.toCharArray();
        int n = a.length;
        for (int i = 0; i < n; i++)
            a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 'Z' : ((i % 5 == 1) ? 'D' : ((i % 5 == 2) ? '\002' : ((i % 5 == 3) ? 'V' : '&')))));
        return new String(a);
    }
}
