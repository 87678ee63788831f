package app.ui2;

import static unnamed.ChatHarness.await;

import unnamed.ChatHarness;

// For the quiz tests (app.chat.ui): a client logged in through its LoginPanel, a room joined from the room list
public class QuizClients
{
	public static ChatPanel login(ChatHarness client, String nick, String password) throws Exception
	{
		ChatPanel panel = client.panel();
		await(() -> panel.ready);
		panel.loginPanel.nameField.setText(nick);
		panel.loginPanel.passwordField.setText(password);
		panel.loginPanel.forwardToParent(panel.loginPanel.submitButton);
		await(() -> panel.pageTree.getNode(4) != null);
		return panel;
	}

	public static ChatSession join(ChatPanel panel, int roomId) throws Exception
	{
		return RoomsTest.join(panel, roomId);
	}
}
