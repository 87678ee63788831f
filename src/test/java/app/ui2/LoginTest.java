/*
 * Checks the login panel of a fresh client against the server. It covers skin loading at start, a
 * good login reaching the lobby, and the message shown for a wrong password, a stopped server or a
 * nick the local check refuses. It also covers the retry with a suggested nick when the nick is
 * taken. Most tests wait for the panel's ready flag before submitting.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import org.junit.Before;
import org.junit.Test;
import unnamed.ChatHarness;

public class LoginTest extends ChatClients
{
	/**
	 * A new client is opened before each test; login() in the nick test opens a second one.
	 */
	ChatHarness client;

	@Before
	public void start() throws Exception
	{
		server.addAccount("alice", "secret", 4);
		client = open();
	}

	@Test
	public void startShowsTheLoginPanelInItsSkin() throws Exception
	{
		await(() -> client.panel().ready && client.panel().loginPanel.isVisible());
		// Two skins are expected, and the login panel's background comes from palette entry 16.
		assertEquals(2, ImageLoader.skinCount());
		assertNotNull(ImageLoader.palette);
		assertEquals(ImageLoader.palette[16], client.panel().loginPanel.getBackground());
	}

	@Test
	public void registeredNickLogsInToTheLobby() throws Exception
	{
		await(() -> client.panel().ready);
		submit(client.panel(), "alice", "secret");
		// Node 155 appearing in the page tree is taken as the sign that the lobby has loaded.
		await(() -> client.panel().pageTree.getNode(155) != null);
		assertTrue(client.panel().pageTree.isVisible());
		assertEquals("alice", client.panel().userLogin);
		assertFalse(client.panel().loginPanel.isVisible());
		assertTrue(server.onlineUsers().contains("alice"));
	}

	@Test
	public void wrongPasswordShowsItsMessageAndClearsTheField() throws Exception
	{
		await(() -> client.panel().ready);
		submit(client.panel(), "alice", "wrong");
		LoginPanel panel = client.panel().loginPanel;
		// Waits for the message index shown on a wrong password; the cleared field and the enabled
		// button let the user try again at once.
		await(() -> panel.messageIndex == 4);
		assertEquals("", panel.passwordField.getText());
		assertTrue(panel.submitButton.isEnabled());
		assertFalse(server.onlineUsers().contains("alice"));
	}

	@Test
	public void emptyNickSendsNothing() throws Exception
	{
		await(() -> client.panel().ready);
		submit(client.panel(), "", "secret");
		// A fixed sleep is used because nothing is sent, so there is no answer to wait for; no
		// server entry appears in network.
		Thread.sleep(300);
		assertEquals(null, client.panel().network.findById(ChatPanel.SERVER_ID));
	}

	@Test
	public void serverDownGivesItsMessage() throws Exception
	{
		await(() -> client.panel().ready);
		server.stop();
		submit(client.panel(), "alice", "secret");
		// Index 8 is the message awaited when no server answers the login.
		await(() -> client.panel().loginPanel.messageIndex == 8);
	}

	@Test
	public void serverStoppedAfterLoginShowsTheLoss() throws Exception
	{
		await(() -> client.panel().ready);
		submit(client.panel(), "alice", "secret");
		await(() -> client.panel().pageTree.isVisible());
		server.stop();
		await(() -> client.panel().menuPanel.isVisible() && client.panel().menuPanel.mode == MenuPanel.MODE_DISCONNECTED);
	}

	// A nick in use: the stand-in suggests another, which the login panel retries once, as a guest
	@Test
	public void nickInUseRetriesWithTheSuggestedNick() throws Exception
	{
		// Another client logs in as zed first, so this client's nick is taken.
		login("zed", "");
		submit(client.panel(), "zed", "");
		// The retried nick starts with zed and is longer, and userId 0 shows the retry went in as
		// a guest.
		await(() -> client.panel().userLogin.startsWith("zed") && client.panel().userLogin.length() > 3);
		assertEquals(client.panel().fallbackNick, client.panel().userLogin);
		assertEquals(0, client.panel().userId);
	}

	// The local check: a nick the server would refuse is not sent
	@Test
	public void rejectedNickIsNotSent() throws Exception
	{
		// The only change from alice is the '!': message 11 shows at once with no await, and no
		// server entry is made.
		submit(client.panel(), "al!ce", "secret");
		assertEquals(11, client.panel().loginPanel.messageIndex);
		assertEquals(null, client.panel().network.findById(ChatPanel.SERVER_ID));
	}
}
