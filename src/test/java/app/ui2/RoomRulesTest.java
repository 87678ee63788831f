package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;
import org.junit.Test;

public class RoomRulesTest
{
	static String record(int level, String nick)
	{
		// A record is \0, the level as one char, the nick, then \0.
		return "" + '\0' + (char) level + nick + '\0';
	}

	// Members are listed by rank (higher level first), then by name; joins and leaves keep the links in step
	@Test
	public void memberListOrderAndLinks()
	{
		new app.ui.TextCodec();
		ImageLoader.setBaseImage(null);
		ImageCache members = new ImageCache(new ChatPanel(null), null);
		members.loadRecords(record(0, "zed") + record(1, "amy") + record(4, "bob") + record(1, "al"), false, false);
		// bob (level 4) first, then al and amy (level 1) by name, then zed (level 0).
		assertEquals("bob al amy zed", names(members));
		// removeEntries takes the nick with its trailing \0.
		members.removeEntries("amy" + '\0', false);
		members.loadRecords(record(1, "cy"), false, false);
		assertEquals("bob al cy zed", names(members));
		assertEquals("zed", members.getEntryAt(3).label);
		// Indexes start at 0 over four entries, so 4 gives null.
		assertNull(members.getEntryAt(4));
	}

	static String names(ImageCache members)
	{
		String forward = "";
		for (MenuBuilder2 e = members.head; e != null; e = e.next)
			forward += " " + e.label;
		String backward = "";
		for (MenuBuilder2 e = members.tail; e != null; e = e.previous)
			backward = " " + e.label + backward;
		// Equal strings both ways show the next and previous links agree.
		assertEquals(forward, backward);
		return forward.trim();
	}

	// The room tree fills the all-rooms root; the occupancy page and pushes update the counts up to the folders
	@Test
	public void roomTreeAndOccupancy()
	{
		ChatPanel owner = new ChatPanel(null);
		owner.sessions = new Vector();
		PageTree tree = new PageTree(owner);
		tree.loadTree("[Chat]{Lobby|1|2|0#Stage|3|0|1#}[Help]{Help|155|1|0#}", -1, 1);
		assertEquals(2, tree.roots[1].children.size());
		assertEquals(1, tree.getNode(3).flags);
		tree.loadPages("100 1|5|3|2");
		assertEquals(5, tree.getNode(1).rank);
		// A folder's rank is the sum of its rooms: 5 + 2 = 7.
		assertEquals(7, ((RankedItem) tree.getNode(1).parent).rank);
		tree.updateNode(3, 4, 101);
		// The push sets room 3 to 4: 5 + 4 = 9.
		assertEquals(9, ((RankedItem) tree.getNode(3).parent).rank);
		tree.loadPages("50 1|0");
		// The page stamped 50 comes after the push stamped 101 and changes nothing: room 1 keeps
		// 5.
		assertEquals(5, tree.getNode(1).rank);
	}

	// Favourites: a copy per room, at most 15, kept as the ids that the settings state stores; removing frees a place
	@Test
	public void favouritesLimitAndRemoval()
	{
		ChatPanel owner = new ChatPanel(null);
		owner.sessions = new Vector();
		PageTree tree = new PageTree(owner);
		String rooms = "";
		for (int id = 1; id <= 16; id++)
			rooms += "Room" + id + "|" + id + "|0|0#";
		tree.loadTree("[All]{" + rooms + "}", -1, 1);
		for (int id = 1; id <= 15; id++)
			tree.copyById(id);
		// Room 1 already has a copy and a sixteenth would exceed 15, so both are refused.
		assertEquals(false, tree.copyNode(tree.getNode(1)));
		assertEquals(false, tree.copyNode(tree.getNode(16)));
		// 15 ids at two characters each make 30.
		assertEquals(30, tree.listPageNames().length());
		tree.removeNode((RankedItem) tree.roots[0].children.elementAt(0));
		assertEquals(true, tree.copyNode(tree.getNode(16)));
		// The new copy of room 16 is the last pair, at offset 28.
		assertEquals(16, app.ui.TextCodec.packBytes(tree.listPageNames(), 28, 2));
	}
}
