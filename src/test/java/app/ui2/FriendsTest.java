/*
 * Drives a chat client's friends tree against the server and also feeds it built records directly.
 * Before each test two accounts are registered. Tests log in, add, group, move and remove friends,
 * then check both the tree nodes and what the server stored. The static helpers build the records
 * that loadTree and parseNodes read: a friends list of groups of members, and status records with
 * rooms. Most checks poll with await, because server answers arrive on another thread.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import app.ui.TextCodec;
import app.ui.TreeNode;
import java.awt.event.ActionEvent;
import org.junit.Before;
import org.junit.Test;

public class FriendsTest extends ChatClients
{
	@Before
	public void accounts()
	{
		// Registered before each test so the logins succeed; bob is the friend alice adds or
		// finds.
		server.addAccount("alice", "secret", 1);
		server.addAccount("bob", "pw", 1);
	}

	// NameDialog: mode 0 finds a user, mode 1 adds a friend
	static void nameDialog(ChatPanel panel, int mode, String name)
	{
		panel.nameDialog.setMode(mode);
		panel.nameDialog.nameField.setText(name);
		// Pressing OK through forwardToParent runs the same handler as a click, so the mode and
		// name set above must already be in place.
		panel.nameDialog.forwardToParent(panel.nameDialog.okButton);
	}

	static MenuBuilder friend(NodeTreePanel friends, String name)
	{
		// The false flag looks for a friend node, while groups are looked up with true; the result
		// is null when the name is absent, which the assertNull checks rely on.
		return (MenuBuilder) friends.find(name, false);
	}

	// Friends list record: header, groups of (name, members of (id, flags, name))
	static String friendsList(String... groups)
	{
		// The group count is one char after the header; for two groups that is the header, then
		// char 2, then each group's text in order.
		StringBuilder b = new StringBuilder("FRIENDS\0").append((char) groups.length);
		for (String g : groups)
			b.append(g);
		return b.toString();
	}

	static String group(String name, String... members)
	{
		// Count first, then the name and a NUL, then the members; a group named "" loads into
		// placeholderNode, as the loadTree test shows.
		StringBuilder b = new StringBuilder().append((char) members.length).append(name).append('\0');
		for (String m : members)
			b.append(m);
		return b.toString();
	}

	static String member(int id, int flags, String name)
	{
		// Four hex-byte chars of id, one char of flags, the name and a NUL; flags 3 give a friend
		// both active and checked in the loadTree test, flags 0 neither.
		return TextCodec.toHexBytes(id, 4) + (char) flags + name + '\0';
	}

	// Status record: id, name, the rooms (id, name)
	static String status(int id, String name, Object... rooms)
	{
		// Rooms come as id, name pairs, so the count is half the argument count: (1, "Lobby", 2,
		// "Talk") gives 2.
		StringBuilder b = new StringBuilder(TextCodec.toHexBytes(id, 4)).append(name).append('\0').append((char) (rooms.length / 2));
		for (int i = 0; i < rooms.length; i += 2)
			b.append(TextCodec.toHex((Integer) rooms[i])).append(rooms[i + 1]).append('\0').append(TextCodec.toHexBytes(0, 4));
		return b.toString();
	}

	@Test
	public void friendInANewGroupShowsOnlineInItsRoomLeavesAndComesBackAtTheNextLogin() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		NodeTreePanel friends = alice.friendsPanel;
		// the new-group item's inline editor, committed with Enter
		friends.editingNode = friends.addChild(new TreeNode("", true), friends.placeholderNode);
		friends.editor.setText("Work");
		friends.forwardToParent(friends.editor);
		// Selecting the new group before the add puts bob in Work, and server.friendGroup confirms
		// that the server stored it.
		friends.selected = friends.findIn("Work", friends.placeholderNode, true);
		nameDialog(alice, 1, "bob");
		await(() -> "Work".equals(server.friendGroup("alice", "bob")));
		ChatSession lobby = join(alice, 1); // a new tab keeps the friends
		MenuBuilder bobNode = friend(friends, "bob");
		assertEquals("Work", bobNode.parent.label);
		// Bob has not logged in yet, so his node starts offline.
		assertFalse(bobNode.online);

		ChatPanel bob = login("bob", "pw");
		join(bob, 2);
		// When bob joins room 2, his status update marks him online, relabels his node with the
		// room name, and prints nick plus rooms in the lobby tab.
		await(() -> bobNode.online && bobNode.label.equals("Talk"));
		assertTrue(lastLine(lobby).endsWith("bobTalk"));

		// Counted before bob leaves, so the check below proves that no line was added.
		int lines = lobby.textView.getItemCount();
		close(bob);
		await(() -> !bobNode.online);
		assertEquals(lines, lobby.textView.getItemCount()); // going offline gives no notice

		close(alice);
		// A fresh login rebuilds the tree from the server's list, so Work must have been stored
		// there and not only in the old tree.
		NodeTreePanel again = login("alice", "secret").friendsPanel;
		await(() -> friend(again, "bob") != null);
		assertEquals("Work", friend(again, "bob").parent.label);
	}

	@Test
	public void removedFriendIsGoneAtTheStandInAndAtTheNextLogin() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		NodeTreePanel friends = alice.friendsPanel;
		nameDialog(alice, 1, "bob");
		await(() -> "bob".equals(alice.linkBar.text)); // the answer to 'V', with bob's id
		// Added with no group selected, bob lands in the top placeholder group.
		assertEquals(friends.placeholderNode, friend(friends, "bob").parent);
		// the remove item: the selected node leaves the tree, then removeNode tells the stand-in
		friends.selected = friend(friends, "bob");
		friends.removeNode((MenuBuilder) friends.removeSelected());
		// The server is awaited first, so the tree check also proves that the removal reached the
		// server.
		await(() -> server.friends("alice").isEmpty());
		assertNull(friend(friends, "bob"));

		close(alice);
		ChatPanel back = login("alice", "secret");
		await(() -> String.valueOf(back.linkBar.text).startsWith("Welcome")); // the ticker comes after the friends list
		assertNull(friend(back.friendsPanel, "bob"));
		// A size of 0 shows that nothing else was loaded either.
		assertEquals(0, back.friendsPanel.nodes.size());
	}

	@Test
	public void findingAUserAnswersWithItsRoomsOrOffline() throws Exception
	{
		// Bob is in room 2, named Talk, so the find answer for him carries that room.
		join(login("bob", "pw"), 2);
		ChatPanel alice = login("alice", "secret");
		nameDialog(alice, 0, "bob");
		// The answer is the nick followed by its room names; an unknown nick comes back alone, as
		// offline.
		await(() -> "bobTalk".equals(alice.linkBar.text));
		nameDialog(alice, 0, "nobody");
		await(() -> "nobody".equals(alice.linkBar.text));
		// Finding adds no friend, and the dialog closes after OK.
		assertTrue(server.friends("alice").isEmpty());
		assertFalse(alice.nameDialog.isVisible());
	}

	@Test
	public void withoutAConnectionTheFindDialogBringsTheLogin() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		server.stop();
		// Waiting for the disconnected mode makes sure the loss is noticed before the find runs.
		await(() -> alice.menuPanel.isVisible() && alice.menuPanel.mode == MenuPanel.MODE_DISCONNECTED);
		nameDialog(alice, 0, "bob");
		// With no connection, OK brings the login panel instead of sending the find.
		assertTrue(alice.loginPanel.isVisible());
		assertFalse(alice.nameDialog.isVisible());
	}

	@Test
	public void loadTreeBuildsTheGroupsAndParseNodesTheirRooms() throws Exception
	{
		// open() gives a panel that is not logged in, so the records go straight to loadTree and
		// parseNodes.
		ChatPanel panel = open().panel();
		NodeTreePanel friends = panel.friendsPanel;
		friends.loadTree(friendsList(group("", member(7, 3, "carol")), group("Work", member(8, 0, "dave"))));
		MenuBuilder carol = friend(friends, "carol"), dave = friend(friends, "dave");
		assertEquals(friends.placeholderNode, carol.parent);
		assertEquals("Work", dave.parent.label);
		assertEquals(7, carol.userId);
		assertTrue(carol.active && carol.checked);
		assertFalse(dave.active || dave.checked);
		// Two friend entries are counted, although the Work group also exists.
		assertEquals(2, friends.nodes.size());

		// an offline record before one in two rooms
		friends.parseNodes(status(8, "dave") + status(7, "carol", 1, "Lobby", 2, "Talk"), false);
		assertFalse(dave.online);
		assertTrue(carol.online);
		assertEquals("LobbyTalk", carol.label);
		assertEquals(2, carol.roomCount);
		// roomId keeps the last room read (2), and roomCount keeps the pair count.
		assertEquals(2, carol.roomId);
		// The notice is the nick followed by the room names, with no separator.
		assertEquals("carolLobbyTalk", panel.linkBar.text);
		// the last record without rooms: gone, with no notice
		friends.parseNodes(status(7, "carol"), false);
		assertFalse(carol.online);
		assertEquals("carolLobbyTalk", panel.linkBar.text);
		// no notices when they are off
		panel.settingsPanel.notifyEnabled = false;
		friends.parseNodes(status(8, "dave", 4, "Quiz"), false);
		assertTrue(dave.online);
		assertEquals("carolLobbyTalk", panel.linkBar.text);
		// a find answer for a stranger is told and not added
		friends.parseNodes(status(9, "erin", 1, "Lobby"), true);
		assertEquals("erinLobby", panel.linkBar.text);
		assertNull(friend(friends, "erin"));
	}

	@Test
	public void addNodeMovesAFriendWithItsStateAndRefusesATwentySixth() throws Exception
	{
		NodeTreePanel friends = open().panel().friendsPanel;
		// There are 24 friends plus the Work group; adding bob below reaches 25, and carl is then
		// refused.
		String[] members = new String[24];
		for (int i = 0; i < 24; i++)
			members[i] = member(i + 1, i == 0 ? 2 : 0, "f" + i);
		friends.loadTree(friendsList(group("", members), group("Work")));
		friends.setSelectedIndex(1);
		// the friend popup's group submenu moves the selected friend
		friends.selected = friend(friends, "f0");
		// The event comes from the group submenu item with the target group name as its command,
		// as the popup sends it.
		friends.actionPerformed(new ActionEvent(friends.contextItems[MenuBuilder.SUBMENU_INDEX], ActionEvent.ACTION_PERFORMED, "Work"));
		MenuBuilder moved = friend(friends, "f0");
		assertEquals("Work", moved.parent.label);
		assertEquals(1, moved.userId);
		assertTrue(moved.checked);
		// Moving a friend adds no node, so the count stays 24.
		assertEquals(24, friends.nodes.size());
		friends.addNode("bob", "");
		assertEquals(friends.placeholderNode, friend(friends, "bob").parent);
		// At 25 entries this add is ignored, and the count stays 25.
		friends.addNode("carl", "");
		assertNull(friend(friends, "carl"));
		assertEquals(25, friends.nodes.size());
	}

	// A new group named like one there is not added again
	@Test
	public void newGroupWithATakenNameIsNotAdded() throws Exception
	{
		NodeTreePanel friends = login("alice", "secret").friendsPanel;
		for (int i = 0; i < 2; i++)
		{
			// Each pass repeats the user's new-group flow: an empty group node under the
			// placeholder, named Work in the editor, then committed.
			friends.editingNode = friends.addChild(new TreeNode("", true), friends.placeholderNode);
			friends.editor.setText("Work");
			friends.forwardToParent(friends.editor);
		}
		// countNodes with true counts group nodes; two attempts leave one Work group.
		assertEquals(1, friends.countNodes(friends.placeholderNode.children, true));
	}
}
