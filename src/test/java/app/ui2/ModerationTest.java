package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import app.ui.ItemList;
import app.ui.LabeledTile;
import app.ui.TextCodec;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

// The moderation window (ChatDialog) of a moderated room: the stand-in's room "Stage" (3) is moderated; alice (4) and
// dave (3) moderate it, bob types, carol looks on.
public class ModerationTest extends ChatClients
{
	ChatPanel alice, bob, carol;
	ChatSession aliceRoom, bobRoom, carolRoom;
	ChatDialog window;

	@Before
	public void accounts()
	{
		server.addAccount("alice", "secret", 4);
		server.addAccount("bob", "pw", 1);
		server.addAccount("carol", "pw", 1);
		server.addAccount("dave", "pw", 3);
	}

	// The three in the room (id): alice's window opens
	void enter(int roomId) throws Exception
	{
		alice = login("alice", "secret");
		bob = login("bob", "pw");
		carol = login("carol", "pw");
		aliceRoom = join(alice, roomId);
		bobRoom = join(bob, roomId);
		carolRoom = join(carol, roomId);
		await(() -> aliceRoom.moderation != null || roomId != 3);
		window = aliceRoom.moderation;
	}

	// The window starts with four watched nicks that are stripped literals (""): every line contains them, so every
	// line would go to the watched view. The moderator removes them with the list's remove button.
	static void clearWatched(ChatDialog w)
	{
		while (w.nickList.getItemCount() > 0)
		{
			w.nickList.select(0);
			w.listPanel.forwardToParent(w.removeButton);
		}
	}

	// The first line listed in an empty view is selected: the keys act on the selected line
	static void key(ItemList view, int code) throws Exception
	{
		await(() -> view.getSelected() != null);
		view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void click(java.awt.Component c, int x, int y)
	{
		((MouseListener) c).mousePressed(new MouseEvent(c, 0, 0, 0, x, y, 1, false));
	}

	static String labels(ItemList view)
	{
		String s = "";
		for (LabeledTile t : view.getItems().toArray(new LabeledTile[0]))
			s += (s.length() > 0 ? "|" : "") + t.getLabel();
		return s;
	}

	static String ids(ItemList view)
	{
		String s = "";
		for (LabeledTile t : view.getItems().toArray(new LabeledTile[0]))
			s += (s.length() > 0 ? " " : "") + t.id;
		return s;
	}

	static boolean shows(ChatSession room, String text)
	{
		return labels(room.textView).contains(text);
	}

	@Test
	public void lineWaitsForTheModeratorAndApprovalPostsIt() throws Exception
	{
		enter(3);
		assertNull(carolRoom.moderation);
		clearWatched(window);
		type(bobRoom, "hello all");
		await(() -> window.waitingView.getItemCount() == 1);
		assertEquals("\0bob\0: hello all", labels(window.waitingView));
		assertEquals("[hello all]", server.waitingLines(3).toString());
		assertFalse(shows(carolRoom, "hello all") || shows(bobRoom, "hello all"));
		key(window.waitingView, KeyEvent.VK_A);
		await(() -> lastLine(carolRoom).endsWith("hello all"));
		assertEquals("bob: \u0001\u0000hello all", lastLine(carolRoom));
		assertEquals("", labels(window.waitingView));
		assertEquals("\0bob\0: hello all", labels(window.mainView));
		assertEquals("[]", server.waitingLines(3).toString());
	}

	@Test
	public void rejectedLineNeverReachesTheRoom() throws Exception
	{
		enter(3);
		clearWatched(window);
		type(bobRoom, "spam \u0005icon2\u0005"); // with an emoticon
		await(() -> window.waitingView.getItemCount() == 1);
		key(window.waitingView, KeyEvent.VK_D);
		await(() -> server.waitingLines(3).isEmpty());
		type(bobRoom, "fine");
		await(() -> window.waitingView.getItemCount() == 1);
		key(window.waitingView, KeyEvent.VK_A);
		await(() -> lastLine(carolRoom).endsWith("fine"));
		assertFalse(shows(carolRoom, "spam"));
		assertEquals("\0bob\0: fine", labels(window.mainView));
	}

	// Bold, a colour, a font and the prefix option: the moderator's line goes out at once ('J')
	@Test
	public void moderatorsOwnLineGoesStraightToTheRoom() throws Exception
	{
		enter(3);
		click(window.boldToggle, 5, 5);
		click(window.colorPalette, 30, 10);
		window.fontChoice.select(1);
		window.itemStateChanged(new ItemEvent(window.fontChoice, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
		click(window.prefixCheck, 5, 5);
		window.inputField.insertText("Quiet please");
		window.forwardToParent(window.sendButton);
		await(() -> lastLine(carolRoom).endsWith("Quiet please"));
		String prefixed = "\u0002\u0001\u0001\u000b\u0002\u0002\u0001\u0000"; // bold, colour 11, (stripped label), bold off, colour 0
		assertTrue(lastLine(carolRoom).startsWith("alice: \u0001\u0000")); // then alice's nick colour
		assertTrue(lastLine(carolRoom).endsWith(prefixed + "\u0002\u0001\u0001\u0001\u0003\u0001Quiet please"));
		assertEquals("", window.inputField.getText());
	}

	@Test
	public void moderateCommandsSwitchTheRoom() throws Exception
	{
		enter(2);
		assertNull(aliceRoom.moderation);
		type(bobRoom, "/moderate");
		await(() -> lastLine(bobRoom).endsWith("moderate: operators only"));
		type(aliceRoom, "/moderate");
		await(() -> aliceRoom.moderation != null);
		type(bobRoom, "line one");
		await(() -> server.waitingLines(2).size() == 1);
		type(aliceRoom, "/moderated");
		await(() -> lastLine(aliceRoom).equals("\u0001\tmoderated: Talk, Stage"));
		ChatDialog talk = aliceRoom.moderation;
		type(aliceRoom, "/moderateoff");
		await(() -> aliceRoom.moderation == null);
		assertFalse(talk.isWindowVisible());
		type(bobRoom, "line two");
		await(() -> lastLine(carolRoom).endsWith("line two"));
		assertFalse(shows(carolRoom, "line one"));
		assertEquals("[]", server.waitingLines(2).toString());
	}

	// The option ('W') holds new lines back; the refresh ('I') brings the waiting ones
	@Test
	public void heldLinesComeWithTheRefresh() throws Exception
	{
		enter(3);
		clearWatched(window);
		click(window.holdCheck, 5, 5);
		await(() -> lastLine(aliceRoom).endsWith("new lines wait until you refresh"));
		type(bobRoom, "held line");
		await(() -> server.waitingLines(3).size() == 1);
		type(aliceRoom, "/motd"); // answered after bob's line was queued
		await(() -> lastLine(aliceRoom).contains("Be kind"));
		assertEquals(0, window.waitingView.getItemCount());
		window.forwardToParent(window.refreshButton);
		await(() -> window.waitingView.getItemCount() == 1);
		assertEquals("\0bob\0: held line", labels(window.waitingView));
	}

	// The nick popup of a listed line: its first item sends the nick the chat's address ('@'). The second item's label
	// is stripped as well, so the first branch always runs; the server part of that item ('D': the nick's waiting lines
	// are rejected) is reached with the message it sends.
	@Test
	public void nickPopupActsOnTheNick() throws Exception
	{
		enter(3);
		clearWatched(window);
		type(bobRoom, "hi");
		await(() -> window.waitingView.getItemCount() == 1);
		window.handleAction(window.waitingView, 0, "bob", 5, 5);
		java.awt.MenuItem send = window.contextMenu.getItem(2); // below the nick and a separator
		window.actionPerformed(new ActionEvent(send, ActionEvent.ACTION_PERFORMED, send.getActionCommand()));
		await(() -> bob.findSession("alice", 0, 1) != null);
		await(() -> lastLine(bob.findSession("alice", 0, 1)).equals("alice: \u0001\u0000" + alice.baseUrl));
		await(() -> lastLine(aliceRoom).equals("\u0001\tsent to bob: " + alice.baseUrl));
		aliceRoom.connection.sendMessage('D', TextCodec.toHex(alice.userId) + "bob" + alice.flags + "\0\u0007" + alice.userId);
		await(() -> window.waitingView.getItemCount() == 0);
		await(() -> lastLine(aliceRoom).equals("\u0001\t1 waiting lines of bob rejected"));
		assertEquals("[]", server.waitingLines(3).toString());
	}

	// A moderator who comes later loads the waiting and approved lines from the web stand-in's archive; then the
	// windows of both moderators follow each other's decisions
	@Test
	public void archiveLoadsFromTheWebStandIn() throws Exception
	{
		enter(3);
		clearWatched(window);
		type(bobRoom, "one");
		type(bobRoom, "spam");
		type(bobRoom, "fish & chips <3");
		await(() -> window.waitingView.getItemCount() == 3);
		key(window.waitingView, KeyEvent.VK_A);
		key(window.waitingView, KeyEvent.VK_D);
		await(() -> server.waitingLines(3).toString().equals("[fish & chips <3]"));
		ChatPanel dave = login("dave", "pw");
		ChatSession daveRoom = join(dave, 3);
		await(() -> daveRoom.moderation != null && daveRoom.moderation.startButton.isEnabled());
		ChatDialog later = daveRoom.moderation;
		later.forwardToParent(later.startButton);
		await(() -> !later.startButton.isVisible());
		assertEquals("\0bob\0: fish & chips <3", labels(later.waitingView));
		assertEquals("\0bob\0: one", labels(later.mainView));
		key(window.waitingView, KeyEvent.VK_A);
		await(() -> later.mainView.getItemCount() == 2);
		assertEquals(0, later.waitingView.getItemCount());
	}

	// appendMessage: a line from an ignored nick goes to the ignored view; one that names a watched nick to the
	// watched view; the rest to the queue
	@Test
	public void appendMessageChoosesTheView() throws Exception
	{
		alice = login("alice", "secret");
		aliceRoom = join(alice, 3);
		await(() -> aliceRoom.moderation != null);
		ChatDialog w = aliceRoom.moderation;
		w.appendMessage("bob", "\0bob\0: hi", 1, false);
		clearWatched(w);
		w.itemInput.setText("carol");
		w.listPanel.forwardToParent(w.addButton);
		w.appendMessage("bob", "\0bob\0: hi carol", 2, false);
		w.appendMessage("bob", "\0bob\0: hi", 3, false);
		w.appendMessage("carol", "\0carol\0: psst", 4, true);
		assertEquals("1 2", ids(w.watchedView));
		assertEquals("3", ids(w.waitingView));
		assertEquals("4", ids(w.ignoreView));
	}

	static String record(int id, String nick, String text)
	{
		return TextCodec.toHex(9 + nick.length() + text.length()) + "\0" + TextCodec.toHexBytes(id, 4) + "\0" + nick + "\0" + text;
	}

	// The archive's records are read in id order against the two id lists (both lists are sorted first); records
	// of other ids are skipped; a record longer than 500 ends the load; the text is HTML-decoded
	@Test
	public void archiveRecordsAreMatchedByIdInOrder() throws Exception
	{
		alice = login("alice", "secret");
		aliceRoom = join(alice, 3);
		await(() -> aliceRoom.moderation != null && aliceRoom.moderation.startButton.isEnabled());
		ChatDialog w = aliceRoom.moderation;
		File archive = File.createTempFile("archive", ".txt");
		archive.deleteOnExit();
		String page = record(3, "bob", "three") + record(5, "amy", "five &amp; &#233;") + record(7, "bob", "seven")
				+ record(8, "bob", "eight") + record(9, "cy", "nine") + record(10, "bob", new String(new char[600]).replace('\0', 'x'))
				+ record(11, "bob", "eleven");
		Files.write(archive.toPath(), TextCodec.toBytes(page));
		w.url = archive.toURI().toURL().toString();
		w.setIdList(0, TextCodec.toHexBytes(7, 4) + TextCodec.toHexBytes(3, 4) + TextCodec.toHexBytes(11, 4));
		w.setIdList(1, TextCodec.toHexBytes(9, 4) + TextCodec.toHexBytes(5, 4));
		w.forwardToParent(w.startButton);
		await(() -> !w.startButton.isVisible());
		assertEquals("3 7", ids(w.waitingView));
		assertEquals("5 9", ids(w.mainView));
		assertEquals("\0bob\0three", w.waitingView.getItems().get(0).getLabel());
		assertEquals("\0amy\0five & \u00e9", w.mainView.getItems().get(0).getLabel());
	}
}
