package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.ChatServer;
import unnamed.ChatHarness;

public class LoginTest
{
	ChatServer server;
	ChatHarness client;

	@Before
	public void start() throws Exception
	{
		server = new ChatServer(0, 0, new File("codebase"));
		server.addAccount("alice", "secret", 4);
		server.start();
		client = new ChatHarness(server.httpPort(), server.chatPort());
	}

	@After
	public void stop()
	{
		client.close();
		server.stop();
	}

	void login(String nick, String password)
	{
		LoginPanel panel = client.panel().loginPanel;
		panel.nameField.setText(nick);
		panel.passwordField.setText(password);
		panel.forwardToParent(panel.submitButton);
	}

	@Test
	public void startShowsTheLoginPanelInItsSkin() throws Exception
	{
		await(() -> client.panel().ready && client.panel().loginPanel.isVisible());
		assertEquals(2, ImageLoader.entryCount());
		assertNotNull(ImageLoader.palette);
		assertEquals(ImageLoader.palette[16], client.panel().loginPanel.getBackground());
	}

	@Test
	public void registeredNickLogsInToTheLobby() throws Exception
	{
		await(() -> client.panel().ready);
		login("alice", "secret");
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
		login("alice", "wrong");
		LoginPanel panel = client.panel().loginPanel;
		await(() -> panel.messageIndex == 4);
		assertEquals("", panel.passwordField.getText());
		assertTrue(panel.submitButton.isEnabled());
		assertFalse(server.onlineUsers().contains("alice"));
	}

	@Test
	public void emptyNickSendsNothing() throws Exception
	{
		await(() -> client.panel().ready);
		login("", "secret");
		Thread.sleep(300);
		assertEquals(null, client.panel().network.findById(ChatPanel.SERVER_ID));
	}

	@Test
	public void serverDownGivesItsMessage() throws Exception
	{
		await(() -> client.panel().ready);
		server.stop();
		login("alice", "secret");
		await(() -> client.panel().loginPanel.messageIndex == 8);
	}

	@Test
	public void serverStoppedAfterLoginShowsTheLoss() throws Exception
	{
		await(() -> client.panel().ready);
		login("alice", "secret");
		await(() -> client.panel().pageTree.isVisible());
		server.stop();
		await(() -> client.panel().menuPanel.isVisible() && client.panel().menuPanel.mode == 2);
	}
}
