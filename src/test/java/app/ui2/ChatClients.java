package app.ui2;

import static unnamed.ChatHarness.await;

import app.ui.BaseButton;
import app.ui.LabeledTile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import server.ChatServer;
import unnamed.ChatHarness;

// Base of the client tests: a server stand-in per test, the clients opened on it (closed after the test) and the
// steps the tests take with them. A test class adds its accounts to the server in its own @Before.
public class ChatClients
{
	public ChatServer server;
	final List<ChatHarness> clients = new ArrayList<>();

	// The directory the stand-in serves the skin sheets from
	protected File codebase()
	{
		return new File("codebase");
	}

	@Before
	public void startServer() throws Exception
	{
		// The ports given are 0; the clients read them back through httpPort() and chatPort()
		// instead of using fixed numbers.
		server = new ChatServer(0, 0, codebase());
		server.start();
	}

	@After
	public void close()
	{
		// The clients close before the server stops.
		for (ChatHarness c : clients)
			c.close();
		server.stop();
	}

	// A new client, its panel ready and showing the login
	public ChatHarness open() throws Exception
	{
		ChatHarness client = new ChatHarness(server.httpPort(), server.chatPort());
		clients.add(client);
		await(() -> client.panel().ready);
		return client;
	}

	// Closes the client of the panel before the test ends
	public void close(ChatPanel panel)
	{
		for (ChatHarness c : clients)
			if (c.panel() == panel)
			{
				// The client is removed so @After does not close it twice. Returning right after
				// the removal keeps the loop from going on over a changed list.
				clients.remove(c);
				c.close();
				return;
			}
	}

	// Fills the login panel in and submits it
	public static void submit(ChatPanel panel, String nick, String password)
	{
		LoginPanel login = panel.loginPanel;
		login.nameField.setText(nick);
		login.passwordField.setText(password);
		login.forwardToParent(login.submitButton);
	}

	// A new client logged in; the welcome line comes last, after the room tree, the settings and the friends
	public ChatPanel login(String nick, String password) throws Exception
	{
		ChatPanel panel = open().panel();
		submit(panel, nick, password);
		// Non-null text is the sign that the whole login sequence has arrived.
		await(() -> panel.linkBar.text != null);
		return panel;
	}

	// A double click on a room in the room list joins it
	public static ChatSession join(ChatPanel panel, int roomId) throws Exception
	{
		// The node is selected first, as a click would do, and then handed to onNodeChosen.
		panel.pageTree.selected = panel.pageTree.getNode(roomId);
		panel.pageTree.onNodeChosen(panel.pageTree.selected);
		// A session alone is not enough: the join counts as done once its member list has someone
		// in it.
		await(() -> panel.findSession(null, roomId, 0) != null && panel.findSession(null, roomId, 0).members.size() > 0);
		return panel.findSession(null, roomId, 0);
	}

	// A line typed into the session's input and sent with Enter
	public static void type(ChatSession session, String line)
	{
		session.input.setText(line);
		session.forwardToParent(session.input);
	}

	// A label's text (a Counter, a button), which has no getter
	public static String labelText(BaseButton label) throws Exception
	{
		// The field is private, so it is read through reflection.
		java.lang.reflect.Field f = BaseButton.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(label);
	}

	public static String lastLine(ChatSession session)
	{
		List<LabeledTile> items = session.textView.getItems();
		// An empty view gives "", never null.
		return items.isEmpty() ? "" : items.get(items.size() - 1).getLabel();
	}
}
