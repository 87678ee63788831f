/*
 * Shows a scrollable, sortable list of text records, with a read-only detail area below a
 * draggable divider, and sends record ids back through the host's network. Records arrive in bulk
 * through reload, which fetches a page and parses each '\002'-separated record with parseEntry, or
 * one at a time through openEntry. Both paths fill the shared entries vector and the new, total
 * and unread counters that updateCounts displays. Keyboard, mouse and context-menu actions funnel
 * into selectEntry and forwardToParent, and checkTimeouts must be called periodically so delayed
 * read marks and queued id batches actually go out.
 */
package app.ui2;

import app.ui.AppWindow;
import app.ui.BufferedPanel;
import app.ui.Counter;
import app.ui.DialogCloser;
import app.ui.ImageArrayButton;
import app.ui.Scroller;
import app.ui.SingleSelection;
import app.ui.TextCodec;
import app.ui.ToggleImageArrayButton;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Extends AppWindow and listens to its own scrollbar, context menu, keys and mouse. The list is
 * painted by hand rather than by a list component, so hit testing and painting share the same
 * layout numbers.
 */
class EntryListPanel extends AppWindow
    implements AdjustmentListener, ActionListener, KeyListener, MouseListener, MouseMotionListener
{
    /**
     * Owner that supplies the network, the applet page fetches, the info line and the mail counter
     * used throughout.
     */
    ChatPanel host;
    /**
     * Open editor tabs, one per record name at most, looked up by findTab.
     */
    Vector tabs;
    ImageArrayButton addButton, deleteButton, editButton, searchButton, openSearchButton, exportButton, helpButton;
    ImageArrayButton buttons[];
    TextArea detailText;
    /**
     * Y coordinate of the divider between the list and the detail area; both setBounds and
     * mouseDragged set it, and innerHeight is derived from it.
     */
    int splitY = 0;
    Scrollbar scrollBar;
    /**
     * Every row computation in this class uses the literal 17, which matches this value.
     */
    final int ROW_HEIGHT = 17;
    /**
     * Indices 0 and 1 label the name and date in the bar above the detail text, and index 2 is
     * appended to a shortened body preview in paint.
     */
    final String columnLabels[] = { decode(""), decode(""), decode(""), decode("") };
    Vector entries, allEntries;
    /**
     * Row index of the last keyboard or mouse selection, or -1; it can point past the end after
     * deletions, so every use bounds-checks it.
     */
    int selectedIndex = -1;
    TextRecord selected, lastEntry;
    int sortColumn = 0;
    boolean sortAscending = false;
    /**
     * Time the current selection was made, or -1 when no read mark is pending; checkTimeouts
     * consumes it.
     */
    long selectTime = -1L;
    /**
     * Time of the last appendLog, or -1; because each append resets it, the flush happens four
     * seconds after the most recent append, not the first.
     */
    long logTime = -1L;
    /**
     * Concatenated 4-byte hex ids waiting for flushLog; guarded by the synchronized appendLog and
     * flushLog.
     */
    String pendingLog = "";
    int unreadCount = 0;
    int pendingCount = 0;
    int totalCount = 0;
    int newCount = 0;
    /**
     * Set by scrolling so the next paint redraws only the list buffer and skips the frame and
     * divider bar.
     */
    boolean scrollDirty = false;
    ToggleImageArrayButton allFilter, nameSortButton, bodySortButton, dateSortButton;
    SingleSelection filterGroup;
    Dialog searchDialog;
    BufferedPanel searchPanel;
    TextField searchField;
    Counter titleLabel, countLabel, statusLabel;
    PopupMenu contextMenu;
    /**
     * List viewport size, recomputed at the start of each paint and used by the scroll, hit-test
     * and partial repaint code.
     */
    int innerWidth, innerHeight;

    /**
     * Builds the non-modal 250x130 search dialog once, holding a text field and a button that both
     * run markMatches. Key events from the field come back to keyPressed, which tells them apart
     * by source.
     */
    void createSearchDialog()
    {
        searchDialog = new Dialog(getWindow(), decode(""), false);
        searchDialog.setName(decode(""));
        searchDialog.setSize(250, 130);
        searchDialog.setResizable(false);
        searchDialog.addWindowListener(new DialogCloser(this));
        searchPanel = new BufferedPanel();
        searchPanel.setParentPanel(this);
        searchPanel.setSize(250, 120);
        searchPanel.add(titleLabel = new Counter(decode("")));
        titleLabel.setBounds(10, 0, 200, 20);
        titleLabel.setLabelFont(TextCodec.getFont(0, 1, 1));
        titleLabel.setTextColor(Color.white);
        searchPanel.add(searchField = new TextField());
        searchField.addKeyListener(this);
        searchPanel.setFont(TextCodec.getFont(0, 0, 1));
        searchField.setBounds(10, 30, 220, 22);
        searchDialog.add(searchPanel);
        searchDialog.setBackground(Color.white);
        searchPanel.add(openSearchButton = new ImageArrayButton(decode("")));
        openSearchButton.setBounds(73, 60, 100, 24);
    }

    /**
     * Parses one '\001'-separated record; fewer than six fields, a non-numeric id, an empty kind
     * field or a date shorter than two characters all yield null. The id must parse with
     * Integer.parseInt, the kind is the first character of field 2, and the date drops its first
     * two characters, so "xx2024" becomes "2024".
     */
    TextRecord parseEntry(String raw)
    {
        String parts[] = TextCodec.split(raw, '\001');
        TextRecord result = null;
        // Extra fields beyond the sixth are ignored.
        if (parts.length >= 6)
        {
            try
            {
                result = new TextRecord();
                result.id = Integer.parseInt(parts[0]);
                result.name = TextCodec.mapChars(parts[1]);
                result.kind = parts[2].charAt(0);
                result.date = parts[3].substring(2);
                String e = parts[4];
                result.read = e.equals("") || e.equals("");
                result.body = TextCodec.mapChars(parts[5]);
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
                return null;
            }
        }
        return result;
    }

    // marks the selected entry as read after one second and flushes pending ids after four
    void checkTimeouts(long currentMs)
    {   
        // The read mark is sent only while this window is visible, so a selection made while it is
        // hidden stays pending until it is shown and the second has passed.
        if(selectTime > 0L && currentMs - selectTime > 1000L && isWindowVisible())
        {
            selectTime = -1L;
            if(selected != null && !selected.read)
            {
                // Reports the record id to the network with control code '\007'; the unread
                // counter and flag change only for records not already read.
                host.network.broadcastCode('\b', new StringBuffer().append("").append('\007').append(TextCodec.toHex(4)).append(TextCodec.toHexBytes(selected.id, 4)).toString(), -2);
                unreadCount--;
                selected.read = true;
                repaint();
            }
        }
        if(logTime > 0L && currentMs - logTime > 4000L)
        {
            logTime = -1L;
            flushLog();
        }
    }

    /**
     * Keys from the search field only trigger a search on Enter (VK_ENTER, 10), and keys in the
     * detail text are ignored so the list does not react to typing there.
     */
    public void keyPressed(KeyEvent event)
    {
    	int keyCode = event.getKeyCode();
        
        if(event.getSource().equals(searchField))
        {
            if(keyCode == 10)
                markMatches(searchField.getText());
            return;
        }
            
        if(event.getSource().equals(detailText))
            return;

        switch(keyCode)
        {
        	// VK_DELETE removes every marked record, not just the selected one.
        	case 127:
        		 forwardToParent(deleteButton);
        		 break;
        		 
        	// VK_UP: the min() clamps an index left past the end by deletions, so with
        	// selectedIndex 7 and five records the new index is 4. At the top, the view scrolls
        	// back to 0 instead of moving.
        	case 38:
        		if(selectedIndex > 0)
        		{
        			selectedIndex = Math.min(selectedIndex, entries.size()) - 1;
        		}
        		else
        		{
        			scrollBar.setValue(0);   
        		}

                if(selectedIndex >= 0 && selectedIndex < entries.size())
                    selectEntry((TextRecord) entries.elementAt(selectedIndex), true);
                break;
        	// VK_DOWN stops at the last row and scrolls to the bottom. With an empty list the
        	// index becomes -1 and nothing is selected.
        	case 40:    
        		if(selectedIndex < entries.size() - 1)
        		{
        			selectedIndex++;
        		}
        		else
        		{
        			selectedIndex = entries.size() - 1;
        			scrollBar.setValue(scrollBar.getMaximum());   
        		}

                if(selectedIndex >= 0)
                    selectEntry((TextRecord) entries.elementAt(selectedIndex), true);
        }

        // Control shortcuts run after the arrow handling: R edits, Q marks every marked record
        // read locally without sending anything, F opens search, A marks all, and N opens a new
        // tab.
        if(event.isControlDown())
        {        	
	        switch(keyCode)
	        {
	        	case 82:
	                    forwardToParent(editButton); 
	                    break;
	        	case 81:
		        	 for(int i = 0;i < entries.size() ;i++)
			         {
			        	TextRecord r = (TextRecord)entries.elementAt(i);
			         
			         	if(r.marked)
			         		r.read = true;
			         }
		        	break;
	        	case 70:
	                      forwardToParent(searchButton);
	                      break;
	        	case 65:
		        	 for(int i = 0;i < entries.size() ;i++)
			         {					         
			            ((TextRecord)entries.elementAt(i)).marked = true;			
			         }
		        	break;	
	            case 78:
	                      forwardToParent(addButton);
	                      break;
	        }
        }
        
        repaint();
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    /**
     * Fetches a count for the current user token. Anything that does not parse as an integer,
     * including an empty reply, leaves both labels as they were.
     */
    void reportCount()
    {
        String response = host.applet.getHTMLPage(new StringBuffer().append(decode("")).append(host.getUserToken()).toString(), 2);
        int num = 0;
        try
        {
        	num = Integer.parseInt(response);
        }
        catch(Exception e)
        {
            return;
        }
        
        exportButton.setText(new StringBuffer().append(decode("")).append(num).append("").toString());
        host.mailCounter.setText(new StringBuffer().append(decode("")).append(num).toString());
    }

    /**
     * Selects a record, or clears the selection for null. With flag true all marks are cleared
     * first, except while the search dialog is open, so search matches survive clicks. Ctrl-click
     * passes false so marks accumulate into a multi-selection.
     */
    void selectEntry(TextRecord entry, boolean flag)
    {
        if(flag && !searchDialog.isVisible())
        {
            for(int i = 0; i < entries.size(); i++)
            {
                ((TextRecord) entries.elementAt(i)).marked = false;
            }

        }
        
        if(entry == null)
        {
            if(selected != null)
            {
                selected.marked = false;
                selected = null;
            }
            detailText.setText("");
            selectTime = -1L;
        }
        else
        {
            selected = entry;
            selected.marked = true;
            detailText.setText(selected.body);
            // Scrolls the row into view. For innerHeight 100, row 10 and scroll 0, the offset is
            // 170 > 76, so the value becomes 17 * 12 - 110 = 94, leaving the row with one row of
            // margin below it.
            int i = entries.indexOf(selected);
            int offset = i * 17 - scrollBar.getValue();
            if(offset < 0)
                scrollBar.setValue(i * 17);
            else if(offset > innerHeight - 34 + 10)
                scrollBar.setValue(17 * (i + 2) - innerHeight - 10);
            // Restarts the one-second read-mark timer; reselecting a row postpones its read mark.
            selectTime = System.currentTimeMillis();
        }
        deleteButton.setEnabled(entry != null);
        editButton.setEnabled(entry != null);
        repaint();
    }

    /**
     * Returns the first record whose name equals s and whose isActive holds; an empty name never
     * matches.
     */
    TextRecord findEntry(String s)
    {
        if(s.length() == 0)
            return null;
        
        for(int i = 0; i < entries.size(); i++)
        {
            TextRecord entry = (TextRecord) entries.elementAt(i);
            if(entry.isActive() && entry.name.equals(s))
                return entry;
        }

        return null;
    }

    /**
     * Dispatches every button, menu and shortcut action by comparing the component against each
     * known button. Apart from delete, which returns early, several checks could match in one
     * call, but each button is a distinct object.
     */
    public void forwardToParent(Component component)
    {
        if(component == addButton)
            openTab(null);
        
        // Edit needs a selection and opens or reuses the tab named after the selected record.
        if(component == editButton && selected != null)
            attachEntry(selected.name, selected);
        
        if(component == deleteButton)
        {
            // The i-- after removal re-examines the index that the next record slid into, so
            // adjacent marked records are all removed. Each removed id is queued for the network
            // through appendLog.
            for(int i = 0; i < entries.size(); i++)
            {
                TextRecord entry = (TextRecord) entries.elementAt(i);
                if(entry.marked)
                {
                    entries.removeElementAt(i--);
                    if(entry.kind == 'N')
                        newCount--;
                    else
                        totalCount--;
                    appendLog(entry);
                }
            }

            selected = null;
            detailText.setText("");
            scrollBar.setMaximum(((entries.size() + 1) * 17) - innerHeight);
    
            // Selects whatever record now occupies the old index, so after deleting row 3 the
            // former row 4 becomes selected; otherwise the selection is cleared.
            if(selectedIndex >= 0 && selectedIndex < entries.size())
            {
                selectEntry((TextRecord) entries.elementAt(selectedIndex), false);
            }
            else
            {
                selectEntry(null, false);
            }
               
            repaint();
            return;
        }
        
        if(component == searchButton)
        {
            // Centres the 250x130 dialog on the owning window.
            Rectangle r = getWindow().getBounds();
            searchDialog.setLocation(r.x + (r.width - 250) / 2, r.y + (r.height - 130) / 2);
            searchDialog.setVisible(true);
        }
        
        // Clicking the active sort header reverses its direction. Switching to name or body starts
        // ascending, while switching to date starts descending, so the newest rows come first.
        if(component == nameSortButton)
        {
        	 if(sortColumn == 0)
             {
                 sortAscending = !sortAscending;
             }
             else
             {
                 sortAscending = true;
             }
             
             setSort(0, sortAscending, true);
        }
        
        if(component == bodySortButton)
        {
        	 if(sortColumn == 1)
             {
                 sortAscending = !sortAscending;
             }
             else
             {
                 sortAscending = true;
             }
             
             setSort(1, sortAscending, true);
        }
        
        if(component == dateSortButton)
        {
             if(sortColumn == 2)
             {
                sortAscending = !sortAscending;
             }
             else
             {
                 sortAscending = false;
             }
             
             setSort(2, sortAscending, true);
        }	 	
       
        if(component == openSearchButton)
            markMatches(searchField.getText());
        
        if(component == exportButton)
        {
            // Passes only the user token to the page script.
            String parms[] = {
                host.getUserToken()
            };
            host.applet.jsFunction(decode(""), parms);
        }
        
        if(component == helpButton)
        {
        	host.applet.openHelp(decode(""));
        }
    }

    /**
     * Maps the three context-menu items to delete, edit and add by their command strings.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        String cmd = actionevent.getActionCommand();
        if(cmd.equals(decode("")))
            forwardToParent(deleteButton);
        
        if(cmd.equals(decode("")))
            forwardToParent(editButton);
        
        if(cmd.equals(decode("")))
            forwardToParent(addButton);
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    /**
     * Resets a divider resize cursor that mouseMoved may have left set.
     */
    public void mouseExited(MouseEvent mouseevent)
    {
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Reopens the record last delivered live by openEntry in its tab, if any.
     */
    void reopenLast()
    {
        if(lastEntry != null)
            attachEntry(lastEntry.name, lastEntry);
    }

    /**
     * Sends all queued ids in one message with code '\006' and a 2-byte hex length prefix, then
     * empties the queue. An empty queue sends nothing.
     */
    synchronized void flushLog()
    {
        if(pendingLog.length() > 0)
        {
            host.network.broadcastCode('\b', new StringBuffer().append("").append('\006').append(TextCodec.toHexBytes(pendingLog.length(), 2)).append(pendingLog).toString(), -2);
            pendingLog = "";
        }
    }

    /**
     * With flag true the record is a live arrival that updates counters and the view. With flag
     * false it is appended silently, without counting, sorting or repainting.
     */
    void openEntry(String raw, boolean flag)
    {
        TextRecord entry = parseEntry(raw);
        if(entry != null)
        {
            if(flag)
            {
                lastEntry = entry;
                host.showInfo(new StringBuffer().append(decode("")).append(entry.name).toString(), false);
                EntryTab tab = findTab(entry.name);
                // If a tab for this name is already showing, the record goes to it. Unless that
                // tab's keep toggle is checked, the id is queued and the record is not kept in the
                // list or counted.
                if(tab != null && tab.isWindowVisible())
                {
                	 tab.showEntry(entry);
                	 tab.setWindowVisible(true);
                	 tab.requestFocus();
                    
                    if(!tab.keepToggle.isChecked())
                    {
                        appendLog(entry);
                        return;
                    }
                }
                else
                {
                    host.menuPanel.setMode(5);
                }
                
                unreadCount++;
                pendingCount++;
                if(entry.kind == 'N')
                    newCount++;
                else
                    totalCount++;
                entries.addElement(entry);
                // While the panel is hidden, the new record is preselected so it is current when
                // the panel opens.
                if(!isWindowVisible())
                    selectEntry(entry, true);
                refreshList();
                updateProgress();
                updateCounts();
                repaint();
            }
            else
            {
                entries.addElement(entry);
            }
        }
    }

    /**
     * Stores the column and direction, then re-sorts entries in place. Recolouring is optional so
     * refreshList can keep the current colours.
     */
    void setSort(int column, boolean ascending, boolean recolor)
    {
        sortColumn = column;
        sortAscending = ascending;
        sortEntries(entries, sortAscending, sortColumn);
        if(recolor)
            updateFilterColors();
    }

    /**
     * Selection sort on the string from getValue(column). Each pass finds the smallest value (or
     * largest when descending) at or after j and swaps it into j. Comparison is case-sensitive
     * String.compareTo, and with n records it always makes n(n-1)/2 comparisons.
     */
    void sortEntries(Vector vector, boolean ascending, int column)
    {
        for(int j = 0; j < vector.size(); j++)
        {
            int bestIndex = j;
            for(int k = j + 1; k < vector.size(); k++)
            {
                String valA = ((TextRecord) vector.elementAt(bestIndex)).getValue(column);
                String valB = ((TextRecord) vector.elementAt(k)).getValue(column);
                
                if(ascending)
                {
                    if(valA.compareTo(valB) > 0)
                        bestIndex = k;
                }
                else if(valA.compareTo(valB) < 0)
                    bestIndex = k;
            }

            if(j != bestIndex)
            {
                TextRecord temp = (TextRecord) vector.elementAt(j);
                vector.setElementAt(vector.elementAt(bestIndex), j);
                vector.setElementAt(temp, bestIndex);
            }
        }
    }

    /**
     * Appends without counting or re-sorting beyond refreshList, then enlarges the scroll range
     * and repaints only the list area.
     */
    void addEntry(TextRecord toAdd)
    {
        entries.addElement(toAdd);
        refreshList();
        scrollBar.setMaximum(((entries.size() + 1) * 17) - innerHeight);
        repaint(11, 50, innerWidth, innerHeight);
    }

    /**
     * Starts the divider halfway between y=80 and the bottom. For height 350 that gives splitY
     * 215, a detail area at y 235 that is 91 tall, and a scrollbar 158 tall. Any earlier manual
     * divider drag is discarded on each resize.
     */
    public void setBounds(int i, int j, int k, int l)
    {
        splitY = 80 + (l - 80) / 2;
        detailText.setBounds(9, splitY + 20, k - 18, (l - splitY) - 44);
        scrollBar.setBounds(k - 11 - 15, 50, 15, splitY - 55 - 2);
        scrollBar.setMaximum(((entries.size() + 1) * 17) - innerHeight);
        allFilter.setBounds(10, 34, 18, 16);
        nameSortButton.setBounds(28, 34, 105, 16);
        // The body header takes whatever width the fixed name and date headers leave.
        bodySortButton.setBounds(133, 34, k - 123 - 140, 16);
        dateSortButton.setBounds((k - 138) + 8, 34, 119, 16);
        countLabel.setBounds(5, (l - 40) + 21, 150, 15);
        statusLabel.setBounds(155, (l - 40) + 21, k - 160, 15);
        super.setBounds(i, j, k, l);
    }

    /**
     * Gives all three sort headers the base fill and highlights whichever toggle the group has
     * selected, with palette[0].
     */
    void updateFilterColors()
    {
        if(ImageLoader.palette == null || ImageLoader.palette.length < 16)
            return;
        
        nameSortButton.setFillColor(ImageLoader.palette[16]);
        bodySortButton.setFillColor(ImageLoader.palette[16]);
        dateSortButton.setFillColor(ImageLoader.palette[16]);
        filterGroup.getSelected().setFillColor(ImageLoader.palette[0]);
        repaint();
    }

    /**
     * Replaces the list with the server's records and rebuilds the counters. Unread, new and total
     * are recounted from each parsed record, and records that fail to parse are skipped without
     * affecting any count.
     */
    void reload()
    {
        setButtonsLocked(false);
        String response = host.applet.getHTMLPage(new StringBuffer().append(decode("")).append(host.getUserToken()).toString(), 0, true);
        
        newCount = 0;
        totalCount = 0;
        unreadCount = 0;
        if(response.length() > 0)
        {
            // The old list is cleared only when the reply is non-empty.
            entries.removeAllElements();
            
            String raw[] = TextCodec.split(response, '\002');
            
            for(int ndx = 0; ndx < raw.length; ndx++)
            {
                TextRecord result = parseEntry(raw[ndx]);
                if(result != null)
                {
                	if(!result.read)
                	{
            		  unreadCount++;
                	}
            		  
                    if(result.kind == 'N')
                    {
                    	newCount++;
                    }
                    else
                    {
                    	totalCount++;
                    }
                    
                    entries.addElement(result);
                }
            }          
        }
        
        refreshList();
        updateCounts();
        reportCount();
    }

    /**
     * Reuses the tab for name s or creates and registers a new one, shows the record if given, and
     * makes the tab visible.
     */
    void attachEntry(String s, TextRecord entry)
    {
        EntryTab tab = findTab(s);
        if(tab == null)
        {
            tab = new EntryTab(host, this, s);
            tabs.addElement(tab);
        }
        if(entry != null)
            tab.showEntry(entry);
        tab.setWindowVisible(true);
    }

    /**
     * findTab never matches a null name, so this always creates a fresh tab.
     */
    void openTab(String s)
    {
        attachEntry(s, null);
    }

    /**
     * Calls markStatus on the active record with that name, if there is one.
     */
    void completeEntry(String s)
    {
        TextRecord entry = findEntry(s);
        if(entry != null)
            entry.markStatus();
    }

    /**
     * Repaints only the list buffer area; scrollDirty tells paint to skip the rest of the frame.
     */
    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent)
    {
        scrollDirty = true;
        repaint(11, 50, innerWidth, innerHeight);
    }

    /**
     * A double-click inside the list area opens the selected record for editing; mousePressed has
     * already selected the row under the pointer.
     */
    public void mouseClicked(MouseEvent mouseevent)
    {
        int j = mouseevent.getY();
        
        if(j > 50 && j < 50 + innerHeight)
        {
            if(selected != null)
            {
                if(mouseevent.getClickCount() >= 2)
                    forwardToParent(editButton);
            }
        }
    }

    /**
     * The row index uses the same 5-pixel top inset as paint. At y 80 with scroll 0, (80 - 55) /
     * 17 = 1, the second row.
     */
    public void mousePressed(MouseEvent mouseevent)
    {
        if(TextCodec.osFlagB)
            requestFocus();  
        int i = mouseevent.getX();
        int j = mouseevent.getY();
        if(i > 11 && j > 50 && i < 11 + innerWidth && j < 50 + innerHeight)
        {
            selectedIndex = (j - 50 - 5 + scrollBar.getValue()) / 17;
            if(selectedIndex >= 0 && selectedIndex < entries.size())
            {
            	if(mouseevent.isControlDown())
            	{
	            	selectEntry((TextRecord) entries.elementAt(selectedIndex), false);
            	}
            	else
            	{
	                selectEntry((TextRecord) entries.elementAt(selectedIndex), true);
	            
	                // Modifiers equal to 4 means the right button (BUTTON3_MASK); osFlagC forces
	                // the menu on any plain click.
	                if(mouseevent.getModifiers() == 4 || TextCodec.osFlagC)
	                    contextMenu.show(this, i, j);
            	}
            }
            else
            {
	            // A click below the last row clears the selection unless Control is held.
	            if(selected != null && !mouseevent.isControlDown())
	            	selectEntry(null, false);
            }
        }
    }

    /**
     * Moves the divider only while mouseMoved has set the north-resize cursor (8), and only
     * between y 80 and 50 pixels above the bottom, so neither pane can collapse.
     */
    public void mouseDragged(MouseEvent mouseevent)
    {
        int i = mouseevent.getY();
        if(i < 80 || i > height - 50)
            return;
        if(getCursor().equals(Cursor.getPredefinedCursor(8)))
        {
            splitY = i;
            detailText.setBounds(9, splitY + 20, width - 18, (height - splitY) - 44);
            scrollBar.setBounds(width - 11 - 15, 50, 15, splitY - 55 - 2);
            scrollBar.setMaximum(((entries.size() + 1) * 17) - innerHeight);
            repaint();
        }
    }

    /**
     * Components must exist before setWindowBounds and the initial selectEntry, which lay out and
     * touch them. The buttons start locked until reload unlocks them.
     */
    public EntryListPanel(ChatPanel appcontroller)
    {
        super(decode(""), true);
        host = appcontroller;
        
        entries = new Vector();
        allEntries = new Vector();
        
        tabs = new Vector();
        initComponents2();
        setWindowBounds(250, 150, 457, 350);
        createSearchDialog();
        setButtonsLocked(true);
        selectEntry(null, false);
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void keyTyped(KeyEvent keyevent)
    {
    }

    /**
     * Shows the resize cursor within two pixels of the divider so mouseDragged knows a drag should
     * move it.
     */
    public void mouseMoved(MouseEvent mouseevent)
    {
        int i = mouseevent.getY();
        if(i >= splitY - 2 && i <= splitY + 2)
        {
            setCursor(Cursor.getPredefinedCursor(8));
            return;
        }
        
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Reports a percentage of 25 only once more than 20 new records exist. For example 22 gives
     * 100 * 22 / 25 = 88, and it can exceed 100 past 25.
     */
    void updateProgress()
    {
        int percent;
        if(newCount > 20)
        {
            percent = (100 * newCount) / 25;
            host.showInfo(new StringBuffer().append(decode("")).append(percent).append("").toString(), false);
        }
    }

    /**
     * Draws rows into an off-screen buffer the size of the list viewport, then the surrounding
     * chrome. For a 457x350 window with the default divider, the viewport is 420x158.
     */
    public void paint(Graphics g)
    {
        innerWidth = width - 37;
        innerHeight = splitY - 50 - 5 - 2;
        Graphics g2 = getBuffer(innerWidth, innerHeight);
        scrollBar.setMaximum(((entries.size() + 1) * 17) - innerHeight);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, innerWidth, innerHeight);
        
        // Starts one row above the first partly visible row. With scroll 40, it starts at row 1
        // drawn at y -23, so partially scrolled rows are drawn clipped.
        int i1 = scrollBar.getValue() / 17 - 1;
        if(i1 < 0)
            i1 = 0;
        int y1 = (i1 * 17) - scrollBar.getValue();
        
        // only the rows that fall inside the visible list area are drawn
        while(i1 < entries.size() && y1 < innerHeight + 17)
        {
            TextRecord entry = (TextRecord) entries.elementAt(i1++);
            
            // Marked rows get a palette[16] band and palette[27] text. Rows with isEnabled get an
            // icon before the name.
            if(entry.marked)
            {	
                g2.setColor(ImageLoader.palette[16]);
                g2.fillRect(1, y1 + 5, innerWidth - 2, 17);
                g2.setColor(ImageLoader.palette[27]);
            }
            else
            {
                g2.setColor(Color.black);
            }
            
            if(entry.isEnabled())
                g2.drawImage(ImageLoader.symbols[4], 1, y1 + 5 + 1, null);

            // The baseline is the row's bottom edge, which is why the band starts at y1 + 5 and y1
            // advances first.
            y1 += 17;
            if(entry.read)
            {
                g2.setFont(TextCodec.getFont(0, 0, 0));
            }
            else
            {
                g2.setFont(TextCodec.getFont(0, 1, 0));
            }
            
            g2.drawString(entry.name, 20, y1);
            
            FontMetrics fm = g2.getFontMetrics();
            // Newlines become spaces so the preview stays on one line.
            String temp = entry.body.replace('\n', ' ');
            
            int k1 = temp.length();
            
            // shorten the preview two characters at a time until it fits its column
            while(k1 > 1 && fm.stringWidth(new StringBuffer().append(temp).append(columnLabels[2]).toString()) > width - 255)
            {
                k1 -= 2;
                temp = temp.substring(0, k1);
            }
            
            // The suffix is added only if the preview was actually shortened. If two characters or
            // fewer remain, no preview is drawn at all.
            if(k1 > 1 && k1 < entry.body.length())
                temp = new StringBuffer().append(temp).append(columnLabels[2]).toString();
            
            if(k1 > 1)
                g2.drawString(temp, 126, y1);
            g2.drawString(entry.date, width - 137, y1);
        }

        g.drawImage(getBufferImage(), 11, 50, null);
        
        // After a scroll-only repaint the chrome is left as it was.
        if(scrollDirty)
        {
            scrollDirty = false;
            return;
        }
        
        ImageLoader.drawFrame(g, ImageLoader.cornerBottoms, 0, 24, width, height - 40);
        g.setColor(ImageLoader.palette[0]);
        // Draws the bar above the detail text showing the selected record's name and date after
        // their labels.
        g.fillRect(9, splitY - 5, width - 18, 40);
        
        g.setColor(Color.black);
        g.setFont(TextCodec.getFont(0, 1, 1));
        FontMetrics fontMetrics = g.getFontMetrics();
        g.drawString(columnLabels[0], 10, splitY + 15);
        g.drawString(columnLabels[1], 200, splitY + 15);
        
        if(selected != null)
        {
            g.setFont(TextCodec.getFont(0, 0, 1));
            g.drawString(selected.name, 10 + 2 + fontMetrics.stringWidth(columnLabels[0]), splitY + 15);
            g.drawString(selected.date, 200 + 2 + fontMetrics.stringWidth(columnLabels[1]), splitY + 15);
        }
        g.setColor(ImageLoader.palette[16]);
        g.fillRect(10, splitY - 2, width - 20, 3);
        TextCodec.drawBevel(g, 9, 33, width - 18, splitY - 38, false);
        g.setColor(ImageLoader.palette[16]);
        g.fillRect(40, height - 16, width - 40, 14);
        super.paint(g);
    }

    /**
     * Drops every record, counter and queued id without sending them, then relocks the buttons and
     * resets the window and search dialog.
     */
    public void clearAll()
    {
        entries.removeAllElements();
        allEntries.removeAllElements();
        
        totalCount = 0;
        unreadCount = 0;
        newCount = 0;
        
        pendingLog = "";
        selectEntry(null, false);
        setButtonsLocked(true);
        resetWindow(null);
    }

    /**
     * The loop ends only when each EntryTab.reset takes that tab out of tabs, since it always
     * resets the first element.
     */
    public void reset()
    {
        super.reset();
        clearAll();
        while(tabs.size() > 0)
            ((EntryTab) tabs.elementAt(0)).reset();

        tabs.removeAllElements();
    }

    void refreshList()
    {
        setSort(sortColumn, sortAscending, false);
    }

    /**
     * Applies the loaded palette, fonts and icon to every component and open tab, and sets the
     * default order to date descending.
     */
    void initComponents()
    {
        setBackground(ImageLoader.palette[16]);
        setWindowIcon(ImageLoader.symbols[0]);
        searchDialog.setBackground(ImageLoader.palette[16]);
        searchPanel.setBackground(ImageLoader.palette[16]);
        titleLabel.setTextColor(ImageLoader.palette[19]);
        countLabel.setTextColor(ImageLoader.palette[27]);
        statusLabel.setTextColor(ImageLoader.palette[27]);
        if(buttons != null)
            for(int i = 0; i < buttons.length; i++)
            {
                buttons[i].setLabelFont(ImageLoader.fonts[2]);
                buttons[i].setTextColor(ImageLoader.palette[27]);
            }

        updateFilterColors();
        openSearchButton.setLabelFont(ImageLoader.fonts[2]);
        setSort(2, false, true);
        for(int j = 0; j < tabs.size(); j++)
            ((EntryTab) tabs.elementAt(j)).updateColors();
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    /**
     * Replaces all marks with the records whose containsText matches s, then repaints only the
     * list.
     */
    void markMatches(String s)
    {
        int i;
        for(i = 0; i < entries.size(); i++)
            ((TextRecord) entries.elementAt(i)).marked = false;

        for(i = 0; i < entries.size(); i++)
        {
            TextRecord entry = (TextRecord) entries.elementAt(i);
            if(entry.containsText(s))
                entry.marked = true;
        }

        repaint(11, 50, innerWidth, innerHeight);
    }

    /**
     * Queues a record's id for the batched flush and restarts the four-second delay in
     * checkTimeouts.
     */
    synchronized void appendLog(TextRecord entry)
    {
        pendingLog = new StringBuffer().append(pendingLog).append(TextCodec.toHexBytes(entry.id, 4)).toString();
        logTime = System.currentTimeMillis();
        updateCounts();
    }

    /**
     * The first label shows total plus new; the second shows each count separately.
     */
    void updateCounts()
    {
        countLabel.setText(new StringBuffer().append(decode("")).append(totalCount + newCount).toString());
        statusLabel.setText(new StringBuffer().append(decode("")).append(totalCount).append(decode("")).append(newCount).append(decode("")).toString());
    }

    /**
     * Matches only tabs whose name field is disabled, so tabs still being filled in with an
     * editable name are never reused.
     */
    EntryTab findTab(String s)
    {	
        for(int i = 0; i < tabs.size(); i++)
        {
            EntryTab tab = (EntryTab) tabs.elementAt(i);
            if(!tab.nameField.isEnabled() && tab.nameField.getText().equals(s))
                return tab;
        }

        return null;
    }

    /**
     * The edit and delete buttons are not covered here; selectEntry enables them from the
     * selection.
     */
    void setButtonsLocked(boolean locked)
    {
        addButton.setEnabled(!locked);
        exportButton.setEnabled(!locked);
        exportButton.setText(decode(""));
        searchButton.setEnabled(!locked);
    }

    /**
     * Always hides the search dialog, and passes through to the superclass reset for null or any
     * name other than the one decoded here.
     */
    public void resetWindow(String s)
    {
        searchDialog.setVisible(false);
        if(s == null || !s.equals(decode("")))
            super.resetWindow(s);
    }

    /**
     * Builds the toolbar, sort headers, detail text, scrollbar and context menu with absolute
     * positions. The date header starts selected in the toggle group, matching the default sort in
     * initComponents.
     */
    private void initComponents2()
    {
        setLayout(null);
        add(addButton = new ImageArrayButton(decode("")));
        addButton.setBounds(5, 0, 80, 24);
        add(editButton = new ImageArrayButton(decode("")));
        editButton.setBounds(85, 0, 80, 24);
        add(deleteButton = new ImageArrayButton(decode("")));
        deleteButton.setBounds(165, 0, 70, 24);
        add(searchButton = new ImageArrayButton(decode("")));
        searchButton.setBounds(235, 0, 70, 24);
        add(exportButton = new ImageArrayButton(decode("")));
        exportButton.setBounds(305, 0, 110, 24);
        add(helpButton = new ImageArrayButton(""));
        helpButton.setBounds(420, 0, 25, 24);
        buttons = (new ImageArrayButton[] {
            addButton, editButton, deleteButton, searchButton, exportButton, helpButton          
        });
        add(countLabel = new Counter(null));
        add(statusLabel = new Counter(null, 1));
        updateCounts();
        filterGroup = new SingleSelection();
        add(allFilter = new ToggleImageArrayButton(filterGroup, false));
        add(nameSortButton = new ToggleImageArrayButton(decode(""), filterGroup, false));
        add(bodySortButton = new ToggleImageArrayButton(decode(""), filterGroup, false));
        add(dateSortButton = new ToggleImageArrayButton(decode(""), filterGroup, true));
        detailText = new TextArea("", 0, 0, 1);
        detailText.setEditable(false);
        detailText.setBackground(Color.white);
        detailText.setFont(TextCodec.getFont(0, 0, 1));
        add(detailText);
        scrollBar = new Scroller(1);
        scrollBar.setBlockIncrement(100);
        // One arrow click scrolls exactly one row.
        scrollBar.setUnitIncrement(17);
        add(scrollBar);
        scrollBar.addAdjustmentListener(this);
        contextMenu = new PopupMenu();
        contextMenu.add(new MenuItem(decode("")));
        contextMenu.add(new MenuItem(decode("")));
        contextMenu.addSeparator();
        contextMenu.add(new MenuItem(decode("")));
        contextMenu.addActionListener(this);
        add(contextMenu);
    }

    boolean containsEntry(String s)
    {
        if(findEntry(s) == null)
            return false;
        return true;
    }
    
    /**
     * Applies XOR to each character with a key chosen by its position modulo 5, so the five
     * constants repeat every five characters. XOR is its own inverse, so applying this twice
     * returns the input.
     */
    private static String decode(final String value)
    {
        final char[] chars = value.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; ++i)
        {
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] ^= 0x17;
                    break;
                }
                case 1:
                {
                    chars[i] ^= 0x32;
                    break;
                }
                case 2:
                {
                    chars[i] ^= 0x49;
                    break;
                }
                case 3:
                {
                    chars[i] ^= 0x78;
                    break;
                }
                default:
                {
                    chars[i] ^= 0x44;
                    break;
                }
            }
        }
        return new String(chars);
    }
}
