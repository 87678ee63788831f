/*
 * Tests EntryListPanel's record parsing and its column sort buttons without a server, on a panel
 * with a null parent. A record is fields joined by \001: id, name, kind, date, read field and
 * body. Sort order is read back as the entries' ids joined into one string.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MailRulesTest
{
	EntryListPanel list = new EntryListPanel(null);

	@Test
	public void parseEntryReadsAFullRecordAndRefusesAShortOne()
	{
		// The date keeps two of the year's four digits; a read field of "0" is unread, and an
		// empty one is read, as the next line shows.
		TextRecord r = list.parseEntry("7\001bob\001N\0012024-05-06 07:08\0010\001hi there");
		assertEquals(7, r.id);
		assertEquals("bob", r.name);
		assertEquals('N', r.kind);
		assertEquals("24-05-06 07:08", r.date);
		assertFalse(r.read);
		assertEquals("hi there", r.body);
		assertTrue(list.parseEntry("8\001bob\001R\0012024-05-06 07:08\001\001read").read);
		// Without a body field, parseEntry returns null.
		assertNull(list.parseEntry("9\001bob\001N\0012024-05-06 07:08\0010"));
	}

	String order()
	{
		// Joins ids so that an order reads as one string, such as "231".
		String s = "";
		for (int i = 0; i < list.entries.size(); i++)
			s += ((TextRecord) list.entries.elementAt(i)).id;
		return s;
	}

	@Test
	public void sortButtonsSortByTheirColumnAndTurnOnTheSecondClick()
	{
		list.entries.addElement(list.parseEntry("1\001carl\001N\0012024-01-02 10:00\0010\001beta"));
		list.entries.addElement(list.parseEntry("2\001anna\001N\0012024-01-03 10:00\0010\001gamma"));
		list.entries.addElement(list.parseEntry("3\001bert\001N\0012024-01-01 10:00\0010\001alpha"));
		// First press sorts by name ascending: anna(2), bert(3), carl(1); the second press
		// reverses this to "132".
		list.forwardToParent(list.nameSortButton);
		assertEquals("231", order());
		list.forwardToParent(list.nameSortButton);
		assertEquals("132", order());
		// Body sort: alpha(3), beta(1), gamma(2).
		list.forwardToParent(list.bodySortButton);
		assertEquals("312", order());
		// Date sort puts the newest first: 01-03(2), 01-02(1), 01-01(3).
		list.forwardToParent(list.dateSortButton);
		assertEquals("213", order());
	}
}
