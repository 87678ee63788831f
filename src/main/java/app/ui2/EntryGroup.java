/*
 * Holds a named group with a sort key, a nesting level, an expanded flag that starts false, and a
 * vector of child strings that addChild appends to; the class also holds a static label table and
 * a private string decoder.
 */
package app.ui2;

import java.util.Vector;

class EntryGroup {
    int level;
    Vector children;
    String name;
    int sortKey;
    boolean expanded;

    void addChild(String str) {
        children.addElement(str);
    }

    public EntryGroup(String name, int sortKey, int level) {
        this.expanded = false;
        this.name = name;
        this.sortKey = sortKey;
        this.level = level;
        children = new Vector();
    }

    public static final String[] LABELS = {
            decode(""),
            decode(""),
            decode(""),
    };

    public static final String PLACEHOLDER = "";

    /**
     * XORs each character with a key that repeats every five positions, so running the result
     * through again gives back the input.
     */
    private static String decode(String str) {
        char[] a = str.toCharArray();
        int n = a.length;
        for (int i = 0; i < n; i++)
            a[i] = (char) (a[i] ^ ((i % 5 == 0) ? '>' : ((i % 5 == 1) ? 'N' : ((i % 5 == 2) ? '}' : ((i % 5 == 3) ? '&' : 'x')))));
        return new String(a);
    }
}
