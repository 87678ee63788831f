package app.ui2;

import app.ui.BufferedPanel;
import app.ui.ImageButton;
import app.ui.SingleSelection;
import app.ui.ToggleImageArrayButton;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Bar holding the buttons of the data rows, laid out
 * in one or more rows, and a pair of toggle buttons
 * that show or hide the detail panel.
 */
class ItemBar extends BufferedPanel implements MouseListener {
ChatPanel owner;

/**
 * Toggle button shown while the detail panel is visible.
 */
ImageButton firstPane;

/**
 * Toggle button shown while the detail panel is hidden.
 */
ImageButton secondPane;

SingleSelection layout = new SingleSelection();

/**
 * Row groups of the layout, at most 10.
 * Each entry holds the first data row index, the end
 * data row index (exclusive) and the extra width given
 * to each button of that group.
 */
int rowBounds[][];

/**
 * Current number of button rows.
 */
int rows = 1;

/**
 * Index into <i>ImageLoader.arrowTiles</i> used for
 * the bottom edge images.
 */
int style = 0;

int preferredHeight() {
	return 26 + (rows - 1) * 16;
}

	public void mouseClicked(MouseEvent e) {}

	/**
	 * Selects the data row whose button was clicked.
	 */
	public void mousePressed(MouseEvent e) {

		for (int j = 0, J = owner.sessions.size(); j < J; j++) {
		ChatSession dataRow = (ChatSession) owner.sessions.elementAt(j);
		ToggleImageArrayButton thumbButton = dataRow.button;
		
		if (!dataRow.isHidden()
			&& e.getX() > thumbButton.x && e.getX() < thumbButton.x + thumbButton.getWidth() 
			&& e.getY() > thumbButton.y && e.getY() < thumbButton.y + thumbButton.getHeight()) {
			
			thumbButton.setChecked(true);
			
			repaint();

			/**
			 * Select the data row underneath
			 * the mouse point.
			 */
			owner.selectRow(dataRow);

			/*
			 * there's no point in iterating the remainder
			 * of rows if this one has been selected
			 */
			break;
		} /* endif this row selected */
		} /* endfor */
	}

	/**
	 * Distributes the buttons of the visible data rows over as
	 * many rows as the given width requires and sets their bounds.
	 * The row group holding the selected button is placed at the
	 * bottom.
	 */
	void layoutItems(int availWidth) {
		if (owner.locked) {
		  return;
		}
		Vector v = owner.sessions;
		
		int horizItemCount = 1;
		int totalItemCount = 0;
		int totalItemWidth = 0;
		// compute number of visible items and total width of visible items
		for (int j = 0; j < v.size(); j++) {
			ChatSession item = (ChatSession) v.elementAt(j);
			if (!item.isHidden()) {
			  totalItemCount++;
			  totalItemWidth += item.button.getPreferredWidth();
			}
		}
		if (totalItemCount == 0 || availWidth <= 0
			|| totalItemWidth == 0) {
			return;
		}
		
		int requiredRows = totalItemWidth / availWidth + 1;

		int itemsPerGroup = totalItemCount / requiredRows;
		
		// ceil function
		if (itemsPerGroup * requiredRows != totalItemCount) {
		  ++itemsPerGroup;
		}
		
		int groupWidth = 0; // preferred width of the items in the current group
		int groupSize = 0; // number of items in the current group
		
		int selectedGroup = 0; // group holding the selected button
		
		int group = 0; // index of the current group

		rowBounds[0][2] = rowBounds[0][0] = 0;
		rowBounds[0][1] = v.size();
		if (requiredRows > 1) {
			for (int i = 0; i < v.size(); i++) {
			ChatSession ref = (ChatSession) v.elementAt(i);
			if (!ref.isHidden()) {
			int prefW = ref.button.getPreferredWidth();
			
			/*
			   Once the current group holds itemsPerGroup
			   items, share its spare width among them and
			   start the next group with this item
			*/
			if (groupSize >= itemsPerGroup) {
			  rowBounds[group][2] = (availWidth - groupWidth) / groupSize;
			  rowBounds[group][1] = i;
			  rowBounds[++group][0] = i;
			  groupSize = 1;
			  groupWidth = prefW;
			} else {
			  groupSize++;
			  groupWidth += prefW;
			}

			if (ref.button.isChecked()) {
			  selectedGroup = group;
			}
			
			if (group == 9) {
			  // rowBounds holds no more than 10 groups
			  break;
			}
			} /* endif current row item isn't hidden */
			} /* endfor all available items */
		} /* endif multiple rows needed */
		
		// the last group ends with the list
		rowBounds[group][1] = v.size();
		if (group > 0 || groupWidth > availWidth) {
			rowBounds[group][2] = (availWidth - groupWidth) / groupSize;
		}
		
		/*
		=============== child item positioning logic  =================
		*/
		
				int itemX;
				int itemY = 0;
				for (int key = 0; key <= group; key++) {
					itemX = 0;

					for (int itemIndex = rowBounds[key][0]; itemIndex < rowBounds[key][1]; itemIndex++) {
						ChatSession item = (ChatSession) v.elementAt(itemIndex);

						if (!item.isHidden()) {
							int itemW = item.button.getPreferredWidth() + rowBounds[key][2];

							// the group with the selected button goes to the bottom row
							if (key == selectedGroup) {
								item.button.setBounds(itemX, (requiredRows - 1) * 16, itemW, 20);
								
								if (ImageLoader.paused) {
								item.button.setBounds(itemX, itemY, itemW, 20);
								}
							} else {
							  item.button.setBounds(itemX, itemY, itemW, 20);
							}
							itemX += itemW;
						}
					}
					if (key != selectedGroup)
						itemY += 16;
				}
				
				this.rows = requiredRows;
	}


public ItemBar(ChatPanel owner) {
this.owner = owner;
rowBounds = new int[10][3];

this.add(firstPane = new ImageButton());
this.add(secondPane = new ImageButton());
secondPane.setVisible(false);

addMouseListener(this);
}

public void mouseReleased(MouseEvent e) {}

public void paint(Graphics g) {
	Graphics g2 = super.getBuffer(this.width, this.height);
	
	g2.setColor(ImageLoader.palette[0]);
	g2.fillRect(0, 0, this.width, this.height);
	
	Vector v = owner.sessions;
	if (v != null && v.size() > 0) {
		for (int x = 0; x < this.width - 8; x += 9) {
		  g2.drawImage(ImageLoader.arrowTiles[style][0], x, this.height - 5, null);
		}
		ChatSession dataRow;
		ToggleImageArrayButton dataRowPane;
		g2.drawImage(ImageLoader.arrowTiles[style][1], this.width - 9, this.height - 5, null);
		
		for (int rowIndex = 0; !ImageLoader.paused && rowIndex < rows; rowIndex++) {

			for (int i = 0, I = v.size(); i < I; i++) {

				// Retrieve each ChatSession to determine which visual elements
				// should be rendered.

				dataRow = (ChatSession) v.elementAt(i);
				dataRowPane = dataRow.button;
				if (dataRow.isHidden()
					|| dataRowPane.y > rowIndex * 16 + 10 ||
					   dataRowPane.y < rowIndex * 16) {
					continue;
				}

				dataRowPane.drawContent(g2);

			}
		}
	}
	
	g.drawImage(super.getBufferImage(), 0, 0, null);
	super.paint(g);
}

public void reset() {
	if (this.layout != null) {
		this.layout = null;
	}
	
	if (this.owner != null) {
		this.owner = null;
	}
}

/**
* Swaps the two toggle buttons and shows or hides
* the detail panel accordingly.
*/
public void forwardToParent(Component ref) {
	if (ref == firstPane || ref == secondPane) {

		boolean use2ColumnMode = (ref == this.secondPane);
		this.secondPane.setVisible(!use2ColumnMode);
		this.firstPane.setVisible(use2ColumnMode);

		this.owner.friendsPanel.setVisible(use2ColumnMode);
		this.owner.refresh();
	}
}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

/**
 * Sets the image style (a negative value keeps the current one)
 * and lays out the buttons again; the owner is refreshed when
 * the number of rows changed.
 */
void setStyle(int i) {
	int j = rows;
	if (i >= 0) {
		style = i;
	}

	// parameter is the available width
	layoutItems(this.width - 20);
	if (j != rows) {
		owner.refresh();
		if (!ImageLoader.paused) {
			return;
		}
	}
 
	repaint();
}

void refreshPanes() {
	firstPane.setStateImages(ImageLoader.leftButtons);
	secondPane.setStateImages(ImageLoader.rightButtons);

	repaint();
}

/**
 * Places both toggle buttons at the right end of the bar.
 */
public void setBounds(int x, int y, int w, int h) {
	this.firstPane.setBounds(w - 17, -2, 17, 24);
	this.secondPane.setBounds(w - 17, -2, 17, 24);
	super.setBounds(x, y, w, h);
	this.repaint();
}

}
