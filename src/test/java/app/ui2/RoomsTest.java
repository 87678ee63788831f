package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import app.ui.BufferedPanel;
import app.ui.ItemList;
import app.ui.OffscreenBuffer;
import app.ui.TreeNode;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import org.junit.Before;
import org.junit.Test;

public class RoomsTest extends ChatClients
{
	@Before
	public void accounts()
	{
		server.addAccount("alice", "secret", 4);
		server.addAccount("bob", "pw", 1);
	}

	@Test
	public void joinShowsBothUsersInTheMemberList() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		ChatPanel bob = login("bob", "pw");
		ChatSession aliceRoom = join(alice, 1);
		join(bob, 1);
		await(() -> aliceRoom.members.getEntry("bob") != null);
		assertNotNull(aliceRoom.members.getEntry("alice"));
		assertEquals(aliceRoom.members, alice.friendsPanel.tree);
		assertTrue(aliceRoom.button.isChecked());
		await(() -> bob.pageTree.getNode(1).rank == 2);
	}

	@Test
	public void formattedLineReachesTheOtherView() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		ChatPanel bob = login("bob", "pw");
		ChatSession bobRoom = join(bob, 1);
		ChatSession aliceRoom = join(alice, 1);
		bobRoom.boldToggle.mousePressed(new java.awt.event.MouseEvent(bobRoom.boldToggle, 0, 0, 0, 5, 5, 1, false));
		bobRoom.colors.mousePressed(new java.awt.event.MouseEvent(bobRoom.colors, 0, 0, 0, 30, 10, 1, false));
		bobRoom.input.insertText("hello");
		bobRoom.forwardToParent(bobRoom.sendButton);
		await(() -> lastLine(aliceRoom).endsWith("hello"));
		assertEquals("bob: \u0001\u0000\u0002\u0001\u0001\u0001hello", lastLine(aliceRoom));
		assertEquals("", bobRoom.input.getText());
	}

	// An empty line sends nothing, nor does a click below the emoticon popup's last row; one on that row sends its emoticon
	@Test
	public void emptyLineSendsNothing() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		ChatPanel bob = login("bob", "pw");
		ChatSession aliceRoom = join(alice, 1);
		ChatSession bobRoom = join(bob, 1);
		int lines = bobRoom.textView.getItemCount();
		type(aliceRoom, "\u0002\u0001  ");
		aliceRoom.emoticonToggle.setChecked(true);
		aliceRoom.forwardToParent(aliceRoom.emoticonToggle);
		MenuPopup popup = aliceRoom.popup;
		popup.mouseClicked(new MouseEvent(popup, 0, 0, 0, 80, 192, 1, false));
		popup.mouseClicked(new MouseEvent(popup, 0, 0, 0, 80, 176, 1, false));
		await(() -> lastLine(bobRoom).contains("icon9"));
		type(aliceRoom, "last");
		await(() -> lastLine(bobRoom).endsWith("last"));
		assertEquals(lines + 2, bobRoom.textView.getItemCount());
	}

	@Test
	public void privateLineReachesOnlyItsUser() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		ChatPanel bob = login("bob", "pw");
		ChatPanel carol = login("carol", "");
		ChatSession aliceRoom = join(alice, 1);
		ChatSession bobRoom = join(bob, 1);
		ChatSession carolRoom = join(carol, 1);
		type(bobRoom, "/priv alice");
		ChatSession talk = bob.findSession("alice", 0, 1);
		assertEquals(talk, bob.active);
		type(talk, "just for you");
		await(() -> alice.findSession("bob", 0, 1) != null);
		await(() -> lastLine(alice.findSession("bob", 0, 1)).equals("bob: \u0001\u0000just for you"));
		await(() -> lastLine(talk).equals("bob: \u0001\u0000just for you"));
		assertNull(carol.findSession("bob", 0, 1));
		assertFalse(lastLine(aliceRoom).contains("just for you") || lastLine(carolRoom).contains("just for you"));
	}

	@Test
	public void commandsAppliedLocalAndUnknown() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		login("bob", "pw");
		ChatSession room = join(alice, 1);
		type(room, "/whois bob");
		await(() -> lastLine(room).contains("bob"));
		type(room, "/topic Cakes");
		await(() -> lastLine(room).contains("Cakes"));
		type(room, "/alive");
		assertTrue(lastLine(room).startsWith("\u0001\tLatency: "));
		type(room, "/frobnicate now");
		assertEquals("\u0001\tUnknown command: /frobnicate now", lastLine(room));
		type(room, "/join Talk");
		await(() -> alice.active == alice.findSession(null, 2, 0) && alice.active.members.getEntry("alice") != null);
	}

	@Test
	public void memberPopupFirstItemInsertsTheNick() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		ChatPanel bob = login("bob", "pw");
		ChatSession room = join(alice, 1);
		join(bob, 1);
		await(() -> room.members.getEntry("bob") != null);
		room.members.current = room.members.getEntry("bob");
		alice.friendsPanel.showNodeMenu(room.members.current, 0, 0);
		alice.friendsPanel.actionPerformed(new ActionEvent(alice.friendsPanel.nodeItems[0], 0, alice.friendsPanel.nodeItems[0].getLabel()));
		assertEquals("bob", room.input.getText());
	}

	// The bottom row's controls ask in the menu panel, which shows above the rooms; its OK carries them out
	@Test
	public void leavingRemovesTheUserFromTheOthersList() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		ChatPanel bob = login("bob", "pw");
		ChatSession aliceRoom = join(alice, 1);
		ChatSession bobRoom = join(bob, 1);
		await(() -> aliceRoom.members.getEntry("bob") != null);
		assertTrue(bob.getComponentZOrder(bobRoom) > bob.getComponentZOrder(bob.menuPanel));
		bob.forwardToParent(bob.exitButton);
		assertEquals(MenuPanel.MODE_EXIT, bob.menuPanel.mode);
		bob.forwardToParent(bob.roomsButton);
		bob.menuPanel.forwardToParent(bob.menuPanel.okButton);
		assertTrue(bob.pageTree.isVisible() && !bobRoom.isVisible());
		bob.selectRow(bobRoom); // its tab
		bob.forwardToParent(bob.leaveButton);
		assertTrue(bob.menuPanel.isVisible() && bob.menuPanel.helpButton.isVisible());
		bob.menuPanel.forwardToParent(bob.menuPanel.okButton);
		await(() -> aliceRoom.members.getEntry("bob") == null);
		assertEquals(0, bob.countRooms(-1));
		assertTrue(bob.pageTree.isVisible());
		assertEquals("[alice]", server.roomMembers(1).toString());
	}

	// An image wider than the view (the stand-in's placeholder while the image loads) takes one line
	@Test
	public void wideImageTakesOneLine() throws Exception
	{
		ChatSession room = join(login("alice", "secret"), 1);
		room.handleAction(room.textView, 1, "wide", 0, 0);
		room.forwardToParent(room.sendButton);
		await(() -> lastLine(room).endsWith("wide\u0005"));
		assertTrue(((Scrollbar) room.textView.getComponent(0)).getMaximum() < room.textView.height);
	}

	// An empty line paints; a view whose shared buffer is of a panel not shown yet skips the paint
	@Test
	public void emptyLineAndMissingSharedBufferPaint() throws Exception
	{
		ItemList view = join(login("alice", "secret"), 1).textView;
		view.addItem(null, "");
		view.paint(view.getGraphics());
		new ItemList(null, new OffscreenBuffer(new BufferedPanel())).paint(view.getGraphics());
	}

	// A room tree whose text ends with a folder that has no rooms
	@Test
	public void roomTreeMayEndWithAFolderWithoutRooms() throws Exception
	{
		PageTree tree = open().panel().pageTree;
		tree.parse("[Games]", tree.roots[1]);
		assertEquals("Games", ((TreeNode) tree.roots[1].children.lastElement()).label);
	}

	// The tab bar narrower than its margin, as while the window is sized, lays nothing out
	@Test
	public void narrowTabBarKeepsItsRows() throws Exception
	{
		ChatPanel alice = login("alice", "secret");
		join(alice, 1);
		alice.setBounds(0, 0, 15, 560);
		alice.refresh();
		assertEquals(1, alice.itemBar.rows);
	}
}
