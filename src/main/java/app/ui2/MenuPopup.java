/*
 * Shows a paged popup list in which each entry pairs an image from ImageLoader.tiles with a label
 * from labels, and paint draws it into a buffer. setBounds derives rowsPerPage and pageCount from
 * the height. mouseClicked either flips pages through the bottom corners or maps the click's y to
 * an entry index. mouseMoved tracks the hovered row for the highlight, and mouseExited clears it.
 * Choosing an entry or losing focus hides the popup and unchecks the owner's emoticonToggle;
 * setVisible(true) requests focus so that focusLost can later close it.
 */
package app.ui2;

import app.ui.BufferedPanel;
import app.ui.TextCodec;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Paged popup list of labels with icons.
 * Clicking an entry hides the popup and passes the
 * entry's index to the owning row.
 */
class MenuPopup extends BufferedPanel
  implements FocusListener, MouseListener, MouseMotionListener {

/**
 * References the parent ChatSession object
 */
ChatSession owner;
/**
 * Font used for rendering the labels in the popup 
 */
Font font;

/**
 * Number of labels shown on a single page;
 * recomputed from the height in setBounds.
 */
int rowsPerPage = 10;
/**
 * Visible row under the mouse pointer,
 * or -1 if there is none.
 */
int hoverIndex = -1;
/**
 * These are defaults until setBounds recomputes them; pageIndex is the zero-based page being
 * shown.
 */
int pageCount = 2;
int pageIndex = 0;

/**
 * Labels of the entries.
 */
final static String[] labels = {decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""),
	decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode(""),
	decode(""), decode("")};

	public void mouseClicked(MouseEvent e) {

		// check for page flipping 
		int x = e.getX();
		int y = e.getY();
		// The bottom-left 30 by 15 corner goes back a page only when not on the first page; the
		// bottom-right corner goes forward only when not on the last.
		if (x < 30 && y > this.height - 15 && this.pageIndex > 0)
		{
		  this.pageIndex--;
		  this.repaint();
		  return; // break out
		}
		if (x > this.width - 30 && y > this.height - 15 && this.pageIndex < this.pageCount - 1)
		{
		  this.pageIndex++;
		  this.repaint();
		  return; // break out
		}

		int i = -1;
		int j = 0;

		// find the entry whose row was clicked
		for (; j < this.rowsPerPage; j++)
		{
		  // Rows are 18 pixels tall from y=5, so row j takes y strictly between 5+18j and 23+18j.
		  // For example, y=30 on page 1 with 10 rows per page picks j=1 and index 11. A row past
		  // the last label ends the search.
		  int k = this.pageIndex * this.rowsPerPage + j;

		  if (k >= labels.length)
			break;
		  if (y <= 5 + j * 18|| y >= 23 + j * 18)
			continue;
		  i = this.pageIndex * this.rowsPerPage + j;
		  break;
		}
		if (i >= 0)
		{
		  // Hiding the popup and unchecking the toggle happen before selectItem, the same as in
		  // focusLost.
		  super.setVisible(false);
		  this.owner.emoticonToggle.setChecked(false);
		  // pass the index of the selected entry to the owner
		  this.owner.selectItem(i, true);
		}
	}

	public void mousePressed(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public MenuPopup(ChatSession ref) {
		this.pageIndex = 0;
		this.owner = ref;
		this.font = TextCodec.getFont(0, 0, 0);
		super.setVisible(false);
		super.setBackground(Color.white);
		super.addFocusListener(this);
		super.addMouseListener(this);
		super.addMouseMotionListener(this);
	}

	public void mouseReleased(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {
		int i = 0;
		// Uses the same 18-pixel row bands as mouseClicked. A row past the last label sets
		// hoverIndex to -1, and repaint runs only when the value changes. A y outside every band
		// leaves hoverIndex as it was.
		for (; i <= this.rowsPerPage; i++) {
		  if (e.getY() <= 5 + i * 18|| e.getY() >= 23 + i * 18)
			continue;
		  if (this.pageIndex * this.rowsPerPage + i >= labels.length)
			i = -1;
		  if (hoverIndex != i)
		  {
			hoverIndex = i;
			repaint();
		  }
		  return;
		}
	}

	public void paint(Graphics g) {
		Graphics g2 = super.getBuffer(this.width, this.height);
		
		g2.setColor(Color.white);
		g2.fillRect(0, 0, this.width, this.height);
		TextCodec.drawBevel(g2, 0, 0, this.width, this.height, false);
		
		g2.setColor(Color.black);
		g2.setFont(this.font);
		
		int dstY = 5;
		// Draws only this page's slice, starting at rowsPerPage*pageIndex; each label's image is
		// read from ImageLoader.tiles at the same index.
		int srcIndex = this.rowsPerPage * this.pageIndex;
		for (; srcIndex < this.rowsPerPage * (this.pageIndex + 1) && srcIndex < labels.length; srcIndex++) {
		  g2.drawImage(ImageLoader.tiles[srcIndex], 5, dstY, null);
		  g2.drawString(labels[srcIndex], 25, 10 + dstY);
		  dstY += 18;
		}

		// hoverIndex is a row on the page, not a label index, so the highlight box sits at
		// y=3+18*hoverIndex.
		if (hoverIndex >= 0 && hoverIndex < rowsPerPage) {
			g2.setColor(ImageLoader.palette[15]);
			g2.drawRoundRect(3, 3 + hoverIndex * 18, this.width - 7, 18, 5, 5);
		}

		FontMetrics fontMetrics = g2.getFontMetrics();
		// The page arrows are drawn only where mouseClicked would accept a flip.
		if (pageIndex > 0) {
		  g2.drawString(decode(""), 5, this.height - 5);
		}
		if (pageIndex < pageCount - 1) {
		  g2.drawString(decode(""), this.width - 5 - fontMetrics.stringWidth(decode("")), this.height - 5);
		}
		
		g.drawImage(super.getBufferImage(), 0, 0, null);
	}
	
	public void setVisible(boolean value) {
		super.setVisible(value);
		if (value) {
			super.requestFocus();
		}
	}
	
	public void reset() {
		this.font = null;
		this.owner = null;
		super.reset();
	}
	
	public void focusLost(FocusEvent e) {
		if (super.isVisible()) {
			super.setVisible(false);
			
			this.owner.emoticonToggle.setChecked(false);
		}
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {
		this.hoverIndex = -1;
		this.repaint();
	}
	
	/*
	Recomputes the rows per page and the page count
	   from the new height
	*/
	public void setBounds(int x, int y, int w, int h) {
		if (h > 50) {
		  // Heights of 50 or less keep the previous values. For example, h=200 gives
		  // (200-17)/18=10 rows; with the 44 labels, 44%10=4 leaves a partial page, so pageCount
		  // becomes 44/10+1=5.
		  this.rowsPerPage = (h - 17) / 18;
		  if (this.rowsPerPage > 0) {
			  if (labels.length % this.rowsPerPage == 0) {
				  this.pageCount = labels.length / this.rowsPerPage;
				if (ImageLoader.paused) {
					this.pageCount++;
				}
			  } else {
			    this.pageCount = labels.length / this.rowsPerPage + 1;
			  }
		  }
		  // A resize with h over 50 returns to the first page, because the old index may exceed
		  // the new page count.
		  this.pageIndex = 0;
		}
		super.setBounds(x, y, w, h);
	}

	public void focusGained(FocusEvent e) {}

    /**
     * Each character is XORed with a key that cycles every five positions, so applying the method
     * twice gives back its input.
     */
    private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0, I = chars.length; i < I; i++) {
        int key;
        switch (i % 5) {
            case 0:
                key = 21;
                break;
            case 1:
                key = 63;
                break;
            case 2:
                key = 108;
                break;
            case 3:
                key = 42;
                break;
            default:
                key = 79;
                break;
        }
        chars[i] ^= key;
    }
    return new String(chars);
    }

}
