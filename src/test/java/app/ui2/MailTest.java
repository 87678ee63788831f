/*
 * Sends mail between two logged-in clients, alice and bob, through the buttons a user presses. It
 * checks the recipient's list, the mail the server stored, and the read, delete and search marks.
 * write fills the compose tab made by the add button and presses send. openMailbox waits for the
 * new-mail notice and presses its OK. Server effects are polled with await, since delivery, read
 * marks and deletes arrive asynchronously.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;

public class MailTest extends ChatClients
{
	ChatPanel alice, bob;

	@Before
	public void start() throws Exception
	{
		server.addAccount("alice", "secret", 4);
		server.addAccount("bob", "secret", 1);
		alice = login("alice", "secret");
		bob = login("bob", "secret");
	}

	// Writes through the add button's EntryTab, as the user does
	static void write(ChatPanel from, String to, String text)
	{
		EntryListPanel list = from.mailPanel;
		list.forwardToParent(list.addButton);
		// The add button appends the new compose tab, so the last tab is the one to fill.
		EntryTab tab = (EntryTab) list.tabs.lastElement();
		tab.nameField.setText(to);
		tab.composeText.setText(text);
		tab.forwardToParent(tab.sendButton);
	}

	// The notice's OK opens the mailbox
	static EntryListPanel openMailbox(ChatPanel panel) throws Exception
	{
		MenuPanel menu = panel.menuPanel;
		await(() -> menu.isVisible() && menu.mode == 5);
		menu.forwardToParent(menu.okButton);
		return panel.mailPanel;
	}

	@Test
	public void messageReachesTheRecipientLiveAndIsInTheListAtReload() throws Exception
	{
		write(alice, "bob", "hello bob");
		EntryListPanel inbox = bob.mailPanel;
		// Bob's list gets the mail live; the link bar names the sender, and the mail counts as
		// unread.
		await(() -> inbox.entries.size() == 1);
		assertEquals("alice", bob.linkBar.text);
		assertEquals(1, inbox.unreadCount);
		assertTrue(openMailbox(bob).isWindowVisible());
		assertEquals("hello bob", inbox.detailText.getText());
		// reload reads the list back from the server, so the entry and its new state must have
		// been stored there.
		inbox.reload();
		assertEquals(1, inbox.entries.size());
		assertEquals("alice", ((TextRecord) inbox.entries.elementAt(0)).name);
		assertEquals(1, inbox.newCount);
		assertEquals("hello bob", server.mailText("bob", server.mailIds("bob").get(0)));
	}

	@Test
	public void messageSelectedInTheOpenMailboxTurnsReadAtTheStandIn() throws Exception
	{
		write(alice, "bob", "read me");
		await(() -> bob.mailPanel.entries.size() == 1);
		int id = server.mailIds("bob").get(0);
		// The 1.2 s wait shows that arrival alone does not mark the mail read on the server; the
		// selection in the open mailbox does.
		Thread.sleep(1200);
		assertFalse(server.isMailRead("bob", id));
		EntryListPanel inbox = openMailbox(bob);
		await(() -> server.isMailRead("bob", id));
		assertTrue(inbox.selected.read);
		assertEquals(0, inbox.unreadCount);
		inbox.reload();
		assertTrue(((TextRecord) inbox.entries.elementAt(0)).read);
	}

	@Test
	public void replyGoesToTheSenderThroughTheMessagesTab() throws Exception
	{
		write(alice, "bob", "lunch?");
		EntryListPanel inbox = openMailbox(bob);
		// The edit button opens a reply tab named after the sender, with the recipient field
		// locked and the quoted text ending in nick and body.
		inbox.forwardToParent(inbox.editButton);
		EntryTab tab = inbox.findTab("alice");
		assertFalse(tab.nameField.isEnabled());
		assertTrue(tab.entryText.getText().endsWith("alice\nlunch?"));
		tab.composeText.setText("yes");
		tab.forwardToParent(tab.sendButton);
		await(() -> alice.mailPanel.entries.size() == 1);
		assertEquals("bob", server.mailSender("alice", server.mailIds("alice").get(0)));
		assertEquals("yes", ((TextRecord) alice.mailPanel.entries.elementAt(0)).body);
	}

	// The selected message is deleted; the labels count what stays
	@Test
	public void deletedMessageGoesFromTheStandInFourSecondsLater() throws Exception
	{
		write(alice, "bob", "keep me");
		write(alice, "bob", "delete me");
		await(() -> bob.mailPanel.entries.size() == 2);
		EntryListPanel inbox = openMailbox(bob);
		// Delete drops the entry and updates the count label at once, but the server keeps both
		// mails until the delayed delete.
		inbox.forwardToParent(inbox.deleteButton);
		assertEquals(1, inbox.entries.size());
		assertEquals("1", labelText(inbox.countLabel));
		assertEquals(2, server.mailIds("bob").size());
		// The sleep plus the await cover the delay before the server removes the mail.
		Thread.sleep(3500);
		await(() -> server.mailIds("bob").size() == 1);
		inbox.reload();
		assertEquals("keep me", ((TextRecord) inbox.entries.elementAt(0)).body);
	}

	@Test
	public void emptyMessageSendsNothing() throws Exception
	{
		// With empty text, nothing is stored, checked after a short wait.
		write(alice, "bob", "");
		Thread.sleep(300);
		assertEquals(Collections.emptyList(), server.mailIds("bob"));
	}

	@Test
	public void searchMarksTheMessagesThatContainTheWord() throws Exception
	{
		write(alice, "bob", "see you at lunch");
		write(alice, "bob", "meeting at five");
		write(alice, "bob", "lunch is late");
		EntryListPanel inbox = bob.mailPanel;
		await(() -> inbox.entries.size() == 3);
		// The mail button opens the window directly, without the notice.
		bob.forwardToParent(bob.mailButton);
		assertTrue(inbox.isWindowVisible());
		assertEquals("3", labelText(inbox.countLabel));
		assertEquals("03", labelText(inbox.statusLabel));
		inbox.forwardToParent(inbox.searchButton);
		assertTrue(inbox.searchDialog.isVisible());
		inbox.searchField.setText("lunch");
		// The word is typed, then the search panel's open button applies it to the entries.
		inbox.searchPanel.forwardToParent(inbox.openSearchButton);
		boolean[] marked = new boolean[3];
		for (int i = 0; i < 3; i++)
		{
			TextRecord r = (TextRecord) inbox.entries.elementAt(i);
			// Each flag is true when the mark matches whether the body contains the word, so three
			// trues mean marks and text agree.
			marked[i] = r.marked == r.body.contains("lunch");
		}
		assertTrue(Arrays.toString(marked), marked[0] && marked[1] && marked[2]);
	}

	// A click below the messages selects none; then Ctrl+R opens nothing and the up arrow goes to the last message
	@Test
	public void keysWithNoMessageSelected() throws Exception
	{
		write(alice, "bob", "one");
		write(alice, "bob", "two");
		EntryListPanel inbox = bob.mailPanel;
		await(() -> inbox.entries.size() == 2);
		bob.forwardToParent(bob.mailButton);
		await(() -> inbox.innerHeight > 0 && inbox.unreadCount == 1); // the one selected on arrival is read
		// A y of 48 plus innerHeight falls below the listed messages, so the press clears the
		// selection.
		inbox.mousePressed(new MouseEvent(inbox, 0, 0, 0, 20, 48 + inbox.innerHeight, 1, false));
		assertEquals(null, inbox.selected);
		int tabs = inbox.tabs.size();
		inbox.keyPressed(new KeyEvent(inbox, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, 'r'));
		// Ctrl+R with nothing selected opens no tab.
		assertEquals(tabs, inbox.tabs.size());
		inbox.keyPressed(new KeyEvent(inbox, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		// The up arrow with no selection picks the last message, index 1.
		assertEquals(inbox.entries.elementAt(1), inbox.selected);
	}
}
