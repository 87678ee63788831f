/*
 * Shows a tree of TreeNode objects in a scrollable panel, built through addChild or from parse's
 * bracketed text. paintNode lays rows out 18 pixels apart, indenting each level, and records each
 * visited node's yPos; the key handler turns those positions into target points for selectAt.
 * selectAt and handleClick walk the tree with the same row spacing to map a point to a node or a
 * folder's expander. countHeight gives the content height that sets the scrollbar maximum, so
 * updateScrollRange has to follow any expansion change.
 */
package app.ui;

import java.awt.Color;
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
import java.util.Vector;

public class TreeView extends BufferedPanel implements AdjustmentListener, KeyListener, MouseListener {
   /**
    * Row pitch; drawing, hit testing and height counting all use the literal 18 matching it.
    */
   public static final int ROW_HEIGHT = 18;
   /**
    * Root folder with no label that is never drawn; its children are the top-level rows.
    */
   public TreeNode root;
   public TreeNode selected;
   public Scrollbar scrollbar;
   Point origin = new Point(0, 0);
   /**
    * Top of the final painted row, set by paintTree; End and the key clamp use it.
    */
   int contentBottom = 0;
   /**
    * Index 0 marks a collapsed folder that has children, index 1 an expanded one.
    */
   public Image[] icons;
   /**
    * Parse input and cursor, meaningful only while parse runs.
    */
   String source;
   int position;

   public TreeView() {
      this.root = new TreeNode(null, true);
      this.scrollbar = new Scroller(1);
      this.add(this.scrollbar);
      this.scrollbar.addAdjustmentListener(this);
      this.scrollbar.setMinimum(0);
      this.addKeyListener(this);
      this.addMouseListener(this);
   }

   public void drawLabel(Graphics g, TreeNode n, boolean selected, int x, int y) {
      g.setColor(Color.black);
      if(n.label != null) {
         g.drawString(n.label, x, y);
      }

      if(selected) {
         // The outline always ends at x 143 because its width is 147 - x: at x 24 it is 123 pixels
         // wide.
         g.drawRoundRect(x - 4, y + 6 - 18, 147 - x, 16, 5, 5);
      }

   }

   public void onNodeChosen(TreeNode n) {
   }

   /**
    * Case-insensitive search lower-cases the query once here; findInList lower-cases each label
    * before comparing.
    */
   public TreeNode find(String label, boolean sensitive) {
      return this.findInList(sensitive ? label : label.toLowerCase(), this.root.children, sensitive);
   }

   public TreeNode findIn(String label, TreeNode root, boolean sensitive) {
      if(!sensitive) {
         label = label.toLowerCase();
      }

      return this.findInList(label, root.children, sensitive);
   }

   /**
    * Walks depth-first and returns the first match, or null when none is found.
    */
   TreeNode findInList(String label, Vector v, boolean sensitive) {
      int i = 0;
      while(i < v.size()) {
         TreeNode n = (TreeNode)v.elementAt(i);
         ++i;
         if(n.folder) {
            if(sensitive && n.label.equals(label)) {
               return n;
            }

            TreeNode n2 = this.findInList(label, n.children, sensitive);
            if(n2 != null) {
               return n2;
            }

            if(BaseButton.guard == 0) {
               continue;
            }
         }

         if(!sensitive && n.label.toLowerCase().equals(label)) {
            return n;
         }
      }

      return null;
   }

   int paintNode(TreeNode n, Graphics g, int x, int y, boolean lastChild) {
      // Rows wholly above or below the panel are not drawn, but yPos and the returned height are
      // still computed so layout stays consistent.
      boolean inRange = y > -18 && y < this.height;
      // Key navigation reads yPos, so every row reached here records it, visible or not.
      n.yPos = y;
      if(!n.folder) {
         if(!inRange) {
            return 18;
         }

         g.setColor(Color.lightGray);
         if(!lastChild) {
            g.drawLine(x, y - 9 + 6, x, y + 9 + 6);
            if(BaseButton.guard != 0) {
               g.drawLine(x, y - 9 + 6, x, y + 9);
            }
         } else {
            g.drawLine(x, y - 9 + 6, x, y + 9);
         }

         g.drawLine(x, y + 9, x + 7, y + 9);
         this.drawLabel(g, n, this.selected != null && this.selected.equals(n), x + 10, y + 18 - 5);
         return 18;
      } else {
         if(inRange) {
            g.setColor(Color.lightGray);
            g.drawLine(x, y - 9 + 6, x, y + 9 - 5);
            g.drawLine(x, y + 9, x + 9, y + 9);
         }

         // A folder's height is its own row plus, when expanded, its children's heights: with two
         // leaf children it returns 54.
         int height = 18;
         if(n.children.size() == 0) {
            g.setColor(Color.lightGray);
            if(!lastChild) {
               g.drawLine(x, y + 5, x, y + 15);
               if(BaseButton.guard != 0) {
                  g.drawLine(x, y + 5, x, y + 9);
               }
            } else {
               g.drawLine(x, y + 5, x, y + 9);
            }
         } else if(n.expanded) {
            int i = 0;
            while(i < n.children.size()) {
               // Children indent 12 pixels and stack under the folder row; the last one is flagged
               // so its connector ends.
               height += this.paintNode((TreeNode)n.children.elementAt(i), g, x + 12, y + height, i == n.children.size() - 1);
               ++i;
            }

            g.setColor(Color.lightGray);
            if(!lastChild) {
               // Extends the vertical connector past the expanded children down to the next
               // sibling.
               g.drawLine(x, y + 9 + 5, x, y + 9 + height);
            }

            if(this.icons != null) {
               g.drawImage(this.icons[1], x - 5, y + 5, null);
            }
         } else if(inRange && this.icons != null) {
            g.drawImage(this.icons[0], x - 5, y + 5, null);
         }

         if(inRange) {
            this.drawLabel(g, n, this.selected != null && this.selected.equals(n), x + 11, y + 18 - 5);
         }

         return height;
      }
   }

   public void keyPressed(KeyEvent e) {
      if(this.root.children.size() == 0) {
         return;
      }

      // Integer.MAX_VALUE marks that no key set a target row.
      int y = Integer.MAX_VALUE;
      int keyCode = e.getKeyCode();
      if(this.selected != null) {
         // Standard key codes: 10 Enter, 33 Page Up, 34 Page Down, 35 End, 36 Home, 38 Up, 40
         // Down; with a node selected, any other key changes nothing.
         switch(keyCode) {
         case 10:
            if(this.selected.folder) {
               this.selected.expanded = !this.selected.expanded;
               if(BaseButton.guard != 0) {
                  this.onNodeChosen(this.selected);
               }
            } else {
               this.onNodeChosen(this.selected);
            }
            break;
         case 33:
            y = this.selected.yPos - 9 - this.height + this.getTopMargin();
            break;
         case 34:
            y = this.selected.yPos + this.height - this.getTopMargin() - 10;
            break;
         case 35:
            y = this.contentBottom - 5;
            break;
         case 36:
            this.selected = null;
            break;
         case 38:
            // Half a row above the selected row's top lands in the previous row's hit band, and 27
            // below its top lands in the next row's.
            y = this.selected.yPos - 9;
            break;
         case 40:
            y = this.selected.yPos + 9 + 18;
            break;
         default:
            return;
         }
      }

      // selectAt tests at x 100, right of the label threshold for the first eight levels, so it
      // picks whichever row covers y.
      if(y != Integer.MAX_VALUE) {
         // The clamps keep the target on the first or last row, so Page Up, Page Down and End
         // cannot miss every row.
         if(y < -this.scrollbar.getValue()) {
            y = -this.scrollbar.getValue() + 5;
         }

         if(y > this.contentBottom + 18) {
            y = this.contentBottom + 18 - 10;
         }

         this.selectAt(100, y);
      }

      // Home clears the selection, as does a miss in selectAt; either way the first top-level node
      // becomes selected, which also happens for any key when nothing was selected.
      if(this.selected == null) {
         this.selected = (TreeNode)this.root.children.elementAt(0);
      }

      this.updateScrollRange();
      this.repaint();
   }

   public void keyTyped(KeyEvent e) {
   }

   public void keyReleased(KeyEvent e) {
   }

   public int getContentHeight() {
      // Adds 7 pixels of padding below the last row.
      return this.countHeight(this.root) + 7;
   }

   int countHeight(TreeNode n) {
      int h = 0;
      // nested is set once a folder child is added; without it every child is a single row and no
      // recursion is needed, so three leaves give 54 and a content height of 61.
      if(!n.nested) {
         return 18 * n.children.size();
      } else {
         int i = 0;

         while(i < n.children.size()) {
            h += 18;
            TreeNode child = (TreeNode)n.children.elementAt(i);
            if(child.expanded) {
               h += this.countHeight(child);
            }

            ++i;
         }

         return h;
      }
   }

   /**
    * Parse creates every node through here; a subclass may return its own TreeNode, and a null
    * leaf is left out.
    */
   public TreeNode newNode(String label, boolean f) {
      return new TreeNode(label, f);
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mouseReleased(MouseEvent e) {
   }

   public TreeNode addChild(TreeNode child, TreeNode parent) {
      if(parent == null) {
         parent = this.root;
         if(BaseButton.guard != 0) {
            child.parent = parent;
         }
      } else {
         child.parent = parent;
      }

      // Marking the parent nested makes countHeight descend into it.
      if(child.folder) {
         parent.nested = true;
      }

      if(parent.sorted) {
         // Folders go before leaves; within the same kind the keys decide the position.
         int e = 0;
         while(e < parent.children.size()) {
            TreeNode n = (TreeNode)parent.children.elementAt(e);
            if(child.folder && !n.folder || n.folder == child.folder && TextCodec.compareKeys(n.label, child.label) < 0) {
               break;
            }

            ++e;
         }

         parent.children.insertElementAt(child, e);
         // The child is marked sorted so its own children are inserted in order too.
         child.sorted = true;
         return child;
      }

      parent.children.addElement(child);
      return child;
   }

   /**
    * Needs a selected node with a parent; the node stays selected after it is removed.
    */
   public TreeNode removeSelected() {
      this.selected.parent.children.removeElement(this.selected);
      return this.selected;
   }

   /**
    * Counts nodes of kind f anywhere below v, collapsed folders included: a folder with two leaves
    * gives 1 for true and 2 for false.
    */
   public int countNodes(Vector v, boolean f) {
      int ct = 0;
      int i = 0;

      while(i < v.size()) {
         TreeNode n = (TreeNode)v.elementAt(i);
         if(n.folder == f) {
            ++ct;
         }

         if(n.folder) {
            ct += this.countNodes(n.children, f);
         }

         ++i;
      }

      return ct;
   }

   public int paintTree(Graphics g, int x, int y) {
      // The first row starts 3 pixels down.
      y += 3;
      int i = 0;

      while(i < this.root.children.size()) {
         y += this.paintNode((TreeNode)this.root.children.elementAt(i), g, x, y, i == this.root.children.size() - 1);
         ++i;
      }

      // The last row is 18 tall, so its top is y - 18.
      this.contentBottom = y - 18;
      return y + 2;
   }

   /**
    * Space reserved above the rows; subclasses can override it, and the layout and hit
    * calculations subtract it.
    */
   public int getTopMargin() {
      return 0;
   }

   public void layoutScrollbar() {
      // The scrollbar fills a 16-pixel strip at the right edge; its maximum is how far the content
      // extends past the visible area.
      this.scrollbar.setBounds(this.width - 17, 2 + this.getTopMargin(), 16, this.height - 3 - this.getTopMargin());
      this.scrollbar.setMaximum(this.getContentHeight() - this.height + this.getTopMargin());
   }

   /**
    * Called on a right-button press over a selected node; empty here.
    */
   public void showPopup(int x, int y) {
   }

   // Reads "[folder]{...}" groups and "leaf#" entries into nodes below parent.
   public void parse(String txt, TreeNode parent) {
      // Nodes are appended to what is already there: "[A]{x#y#}z#" gives folder A holding leaves x
      // and y, then leaf z beside A.
      this.source = txt;
      if(parent == null) {
         parent = this.root;
      }

      this.position = 0;
      if(this.source != null) {
         this.parseChildren(parent);
      }

      // Clearing source ends the parse state.
      this.source = null;
   }

   public void setBounds(int x, int y, int w, int h) {
      this.width = w;
      this.height = h;
      // Page scrolling moves one viewport less a row; arrow scrolling moves one row.
      this.scrollbar.setBlockIncrement(h - 18);
      this.scrollbar.setUnitIncrement(18);
      this.scrollbar.setMaximum(-10);
      this.scrollbar.setMaximum(this.getContentHeight() - h + this.getTopMargin());
      this.scrollbar.setBounds(w - 17, 2 + this.getTopMargin(), 16, h - 3 - this.getTopMargin());
      super.setBounds(x, y, w, h);
   }

   // Returns the height taken by n, or -1 once the click has been handled.
   private int handleClick(TreeNode n, int x, int y, int x0, int y0) {
      int h = 18;
      // Label hit: right of x0 + 12 and between 7 above and 8 below y0; the scrollbar then moves
      // the row fully into view.
      if(x > x0 + 12 && y < y0 + 18 - 10 && y > y0 + 18 - 25) {
         this.selected = n;
         if(this.selected.yPos < this.getTopMargin()) {
            this.scrollbar.setValue(this.scrollbar.getValue() - 18 + this.selected.yPos);
            if(BaseButton.guard == 0) {
               return -1;
            }
         }

         // Scrolls down by the amount the row plus 5 pixels runs past the bottom.
         if(this.selected.yPos + 18 + 5 > this.height) {
            this.scrollbar.setValue(this.scrollbar.getValue() + this.selected.yPos + 18 + 5 - this.height);
         }

         return -1;
      } else {
         if(n.folder) {
            // Expander hit: an 11-pixel square centred on (x0, y0); toggling it clears the
            // selection.
            if(x >= x0 - 5 && x <= x0 + 5 && y >= y0 - 5 && y <= y0 + 5) {
               n.expanded = !n.expanded;
               this.updateScrollRange();
               // When the opened subtree would run past the bottom, scroll so the folder sits near
               // the top.
               if(n.expanded && this.countHeight(n) + y0 + 18 > this.height) {
                  this.scrollbar.setValue(y0 + this.scrollbar.getValue() - 18);
               }

               this.selected = null;
               return -1;
            }

            if(n.expanded) {
               int i = 0;

               while(i < n.children.size()) {
                  // Children are tested one level deeper, each at the folder's y0 plus the heights
                  // stacked so far.
                  int ch = this.handleClick((TreeNode)n.children.elementAt(i), x, y, x0 + 11, y0 + h);
                  if(ch < 0) {
                     return -1;
                  }

                  h += ch;
                  ++i;
               }

               return h;
            }
         }

         return h;
      }
   }

   public void adjustmentValueChanged(AdjustmentEvent e) {
      this.repaint();
   }

   public void mouseClicked(MouseEvent e) {
      if(e.getClickCount() > 1 && this.selected != null) {
         if(this.selected.folder) {
            this.selected.expanded = !this.selected.expanded;
            if(BaseButton.guard != 0) {
               this.onNodeChosen(this.selected);
            }
         } else {
            this.onNodeChosen(this.selected);
         }

         this.updateScrollRange();
         this.repaint();
      }

   }

   public void mousePressed(MouseEvent e) {
      this.selectAt(e.getX(), e.getY() - this.getTopMargin() - 2);
      // Modifier 4 is the right mouse button mask; TextCodec.osFlagC also opens the popup.
      if(this.selected != null && (e.getModifiers() == 4 || TextCodec.osFlagC)) {
         this.showPopup(e.getX(), e.getY());
      }

      this.repaint();
   }

   void selectAt(int mx, int my) {
      this.requestFocus();
      // Row positions start 10 pixels down, shifted up by the scroll offset.
      int y = -this.scrollbar.getValue() + 10;
      int i = 0;

      while(i < this.root.children.size()) {
         int res = this.handleClick((TreeNode)this.root.children.elementAt(i), mx, my, 10, y);
         if(res < 0) {
            break;
         }

         y += res;
         ++i;
      }

      // No node took the click, so the selection is cleared.
      if(i == this.root.children.size()) {
         this.selected = null;
      }
   }

   /**
    * Call after any expansion or content change so the scrollbar range matches countHeight.
    */
   public void updateScrollRange() {
      this.scrollbar.setMaximum(this.getContentHeight() - this.height + this.getTopMargin());
   }

   private void parseChildren(TreeNode n) {
      while(this.position < this.source.length()) {
         switch(this.source.charAt(this.position)) {
         // 123 is '{' and is skipped, 125 '}' ends this level, 91 '[' starts a folder and anything
         // else is a leaf.
         case 123:
            this.position++;
            break;
         case 125:
            this.position++;
            return;
         case 91:
            this.parseNode(n);
            break;
         default:
            this.parseLeaf(n);
         }
      }

   }

   private void parseNode(TreeNode parent) {
      // The folder name runs from after '[' to the next ']'; a '{' right after it opens the
      // folder's children.
      int i = this.source.indexOf(93, this.position);
      TreeNode folder = this.newNode(this.source.substring(this.position + 1, i), true);
      this.position = i + 1;
      if(folder != null) {
         folder.parent = parent;
         parent.children.addElement(folder);
         parent.nested = true;
         if(this.position < this.source.length() && this.source.charAt(this.position) == 123) {
            this.parseChildren(folder);
         }
      }

   }

   private void parseLeaf(TreeNode parent) {
      // A leaf runs to the next '#'; with no '#' left the rest of the input is dropped.
      int i = this.source.indexOf(35, this.position);
      if(i < 0) {
         this.position = this.source.length();
         return;
      }

      TreeNode leaf = this.newNode(this.source.substring(this.position, i), false);
      this.position = i + 1;
      if(leaf != null) {
         leaf.parent = parent;
         parent.children.addElement(leaf);
         // Only the first leaf with selectOnLoad is selected, and only if nothing was selected
         // before.
         if(leaf.selectOnLoad && this.selected == null) {
            this.selected = leaf;
            // Expand every ancestor so the preselected leaf is visible.
            while(parent != null) {
               parent.expanded = true;
               parent = parent.parent;
            }
         }
      }
   }

   public boolean removeNode(TreeNode n) {
      // Returns false for null or for a node with no parent.
      return n != null && n.parent != null?n.parent.children.removeElement(n):false;
   }

   public void paint(Graphics g) {
      g.setColor(Color.white);
      // The background is filled first and the bevel drawn last so the border stays on top of the
      // rows.
      g.fillRect(0, 0, this.width, this.height);
      this.paintTree(g, 2, 2);
      TextCodec.drawBevel(g, 0, 0, this.width, this.height, false);
   }

   /**
    * Empties the root's child list; selected is not cleared.
    */
   public void clear() {
      this.clearChildren(this.root);
   }

   public void clearChildren(TreeNode parent) {
      if(parent != null && parent.children != null) {
         int i = 0;

         while(i < parent.children.size()) {
            this.clearChildren((TreeNode)parent.children.elementAt(i));
            parent.children.removeAllElements();
            ++i;
         }
      }

   }
}
