package app.ui;

import java.util.Vector;

// One node of a TreeView.
public class TreeNode {
    public String label;
    public boolean folder;
    public boolean expanded = false;
    public Vector children;
    public TreeNode parent = null;
    public boolean nested = false; // has folder children
    public boolean sorted = false; // addChild keeps the children sorted
    public boolean selectOnLoad = false;
    public int yPos = 0; // row y of the last paint

    public TreeNode(String label, boolean folder) {
        this.label = label;
        this.folder = folder;
        this.children = new Vector();
    }
}
