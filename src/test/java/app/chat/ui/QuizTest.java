package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import app.ui.LabeledTile;
import app.ui.TextCodec;
import app.ui2.ChatClients;
import app.ui2.ChatPanel;
import app.ui2.ChatSession;
import java.awt.event.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import unnamed.ChatHarness;

public class QuizTest extends ChatClients
{
	static final int QUIZ_ROOM = 4;

	@Before
	public void accounts()
	{
		server.addAccount("alice", "secret", 4);
		server.addAccount("bob", "pw", 1);
		server.addAccount("carol", "pw", 1);
	}

	ChatSession enter(String nick, String password) throws Exception
	{
		return join(login(nick, password), QUIZ_ROOM);
	}

	// The host writes a new question in its editor (the image through the page's chooser)
	static void writeQuestion(ChatPanel host, String text, String image, int right, String... answers)
	{
		DealDialog deal = host.dealDialog;
		deal.forwardToParent(deal.cancelButton);
		EditDialog editor = deal.editor;
		editor.noteArea.setText(text);
		for (int i = 0; i < 4; i++)
			editor.fieldInputs[i].setText(answers[i]);
		editor.choiceButtons[right].setChecked(true);
		if (image != null)
		{
			editor.forwardToParent(editor.deleteButton);
			host.applet.insertQuizImage(image);
		}
		editor.forwardToParent(editor.okButton);
	}

	// ... then selects it and sends it
	static void sendQuestion(ChatPanel host, String text, String image, int right, String... answers)
	{
		writeQuestion(host, text, image, right, answers);
		DealDialog deal = host.dealDialog;
		while (deal.getSelectedPacket() != deal.board.getItems().lastElement())
			deal.board.keyPressed(new KeyEvent(deal.board, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		if (!deal.readyCheckbox.isChecked())
		{
			deal.readyCheckbox.setChecked(true);
			deal.forwardToParent(deal.readyCheckbox);
		}
		deal.forwardToParent(deal.submitButton);
	}

	static void answer(ChatPanel player, int slot)
	{
		player.quizPanel.forwardToParent(player.quizPanel.slotButtons[slot]);
	}

	static boolean shows(ChatSession room, String text)
	{
		for (LabeledTile line : room.textView.getItems().toArray(new LabeledTile[0]))
			if (line.getLabel().contains(text))
				return true;
		return false;
	}

	static String ranking(ChatLogPanel panel)
	{
		String s = "";
		for (int i = 0; i < panel.count; i++)
			s += panel.entries[i].name + " " + panel.entries[i].score + ";";
		return s;
	}

	// A host and two players, one right and one wrong answer, the ranking, the form, quizoff
	@Test
	public void rightAnswerScoresWrongEarnsNothingWinnerSendsTheFormQuizoffCloses() throws Exception
	{
		ChatSession hostRoom = enter("alice", "secret");
		ChatPanel host = hostRoom.controller;
		ChatPanel bob = enter("bob", "pw").controller;
		ChatSession carolRoom = enter("carol", "pw");
		ChatPanel carol = carolRoom.controller;
		type(hostRoom, "/quiz");
		await(() -> host.dealDialog != null && bob.quizPanel != null && carol.quizPanel != null);
		DealDialog deal = host.dealDialog;
		sendQuestion(host, "Capital of France?", "index", 1, "Berlin", "Paris", "Rome", "Madrid");
		await(() -> bob.quizPanel.slotButtons[1].isEnabled() && carol.quizPanel.slotButtons[2].isEnabled());
		assertNotNull(bob.quizPanel.avatarView.getImage());
		assertEquals("Capital of France?", bob.quizPanel.messageArea.getText());
		assertEquals("Paris", labelText(bob.quizPanel.slotLabels[1]));
		assertFalse(host.quizPanel.slotButtons[0].isEnabled());
		answer(carol, 2);
		answer(bob, 1);
		await(() -> shows(hostRoom, "carol") && deal.historyList.getItemCount() == 1);
		assertEquals("bob", ((ChatEntry) deal.entries.elementAt(0)).name);
		deal.forwardToParent(deal.endButton);
		await(() -> carol.quizPanel.count == 1 && bob.quizPanel.count == 1 && host.quizPanel.count == 1);
		assertEquals("bob 1;", ranking(carol.quizPanel));
		assertEquals(1, carol.quizPanel.selectedSlot);
		assertEquals(1, server.quizPoints(QUIZ_ROOM, "bob"));
		assertEquals(0, server.quizPoints(QUIZ_ROOM, "carol"));
		await(() -> shows(carolRoom, "alice: ") && shows(carolRoom, "\002\001bob"));
		RecordEditDialog form = bob.quizForm;
		await(form::isVisible);
		assertFalse(carol.quizForm.isVisible());
		assertEquals("bob", form.fields[0].getText());
		for (int i = 1; i < form.fields.length; i++)
			form.fields[i].setText("field" + i);
		await(form.sendButton::isEnabled);
		form.forwardToParent(form.sendButton);
		await(() -> server.quizForms("bob").size() == 2);
		assertTrue(server.quizForms("bob").get(0).contains("field9"));
		assertEquals(server.quizForms("bob").get(0), server.quizForms("bob").get(1));
		type(hostRoom, "/quizoff");
		await(() -> host.dealDialog == null && bob.quizPanel == null && carol.quizPanel == null);
		assertFalse(deal.isWindowVisible());
	}

	// A player's quizoff closes only its own panel; scores brings it back with the ranking
	@Test
	public void scoresReopensAPlayersPanelWithTheRanking() throws Exception
	{
		ChatSession hostRoom = enter("alice", "secret");
		ChatPanel host = hostRoom.controller;
		ChatSession bobRoom = enter("bob", "pw");
		ChatPanel bob = bobRoom.controller;
		type(hostRoom, "/quiz");
		await(() -> host.dealDialog != null && bob.quizPanel != null);
		sendQuestion(host, "Capital of Italy?", null, 2, "Berlin", "Paris", "Rome", "Madrid");
		await(() -> bob.quizPanel.slotButtons[2].isEnabled());
		answer(bob, 2);
		await(() -> host.dealDialog.entries.size() == 1);
		host.dealDialog.forwardToParent(host.dealDialog.endButton);
		await(() -> bob.quizPanel.count == 1);
		type(bobRoom, "/quizoff");
		await(() -> bob.quizPanel == null);
		assertNotNull(host.quizPanel);
		type(bobRoom, "/scores");
		await(() -> bob.quizPanel != null && ranking(bob.quizPanel).equals("bob 1;"));
	}

	// The host's invitation reaches the users outside the quiz's room
	@Test
	public void inviteReachesUsersOutsideTheRoom() throws Exception
	{
		ChatSession hostRoom = enter("alice", "secret");
		ChatSession lobby = join(login("carol", "pw"), 1);
		type(hostRoom, "/quiz");
		await(() -> hostRoom.controller.dealDialog != null);
		DealDialog deal = hostRoom.controller.dealDialog;
		deal.readyCheckbox.setChecked(true);
		deal.forwardToParent(deal.readyCheckbox);
		deal.forwardToParent(deal.inviteButton);
		await(() -> lastLine(lobby).equals("\u0001\talice invites you to the quiz Quiz in the room Quiz"));
		assertFalse(shows(hostRoom, "invites you"));
	}

	// Export writes the board's questions as text: the three samples, then the one written, with its image
	// (import cannot read it back while the literals are stripped: its field names are empty)
	@Test
	public void exportWritesTheBoardsQuestions() throws Exception
	{
		ChatSession hostRoom = enter("alice", "secret");
		type(hostRoom, "/quiz");
		await(() -> hostRoom.controller.dealDialog != null);
		DealDialog deal = hostRoom.controller.dealDialog;
		writeQuestion(hostRoom.controller, "Capital of France?", "index", 1, "Berlin", "Paris", "Rome", "Madrid");
		deal.forwardToParent(deal.passButton);
		assertTrue(deal.recordDialog.isWindowVisible());
		deal.recordDialog.forwardToParent(deal.recordDialog.exportButton);
		String text = deal.recordDialog.textArea.getText();
		assertTrue(text.startsWith("1\n\n0\n0\n1\n2\n3\n\n2\n"));
		assertTrue(text.endsWith("\n\n1Capital of France?\nindex\n1\n0Berlin\n1Paris\n2Rome\n3Madrid\n\n"));
	}

	// Mode A: decreasing points for the registered right answers in their order (a guest's is skipped), the end
	// automatic at the chosen number of right answers; mode B: a point and the form for every winner
	@Test
	public void pointsSchemeOfEachMode() throws Exception
	{
		ChatSession hostRoom = enter("alice", "secret");
		ChatPanel host = hostRoom.controller;
		ChatPanel bob = enter("bob", "pw").controller;
		ChatPanel carol = enter("carol", "pw").controller;
		type(hostRoom, "/quiz");
		await(() -> host.dealDialog != null && carol.quizPanel != null);
		DealDialog deal = host.dealDialog;
		deal.readyCheckbox.setChecked(true);
		deal.forwardToParent(deal.readyCheckbox);
		deal.modeAButton.setChecked(true);
		deal.forwardToParent(deal.modeAButton);
		deal.countChoice.select(1);
		sendQuestion(host, "Two and two?", null, 0, "4", "5", "6", "7");
		await(() -> carol.quizPanel.slotButtons[0].isEnabled());
		answer(bob, 0);
		await(() -> deal.entries.size() == 1);
		deal.addEntry(TextCodec.toHexBytes(0, 4) + "guest" + '\000');
		answer(carol, 0);
		await(() -> server.quizPoints(QUIZ_ROOM, "carol") == 9);
		assertEquals(10, server.quizPoints(QUIZ_ROOM, "bob"));
		await(() -> ranking(bob.quizPanel).equals("bob 10;carol 9;"));
		deal.modeBButton.setChecked(true);
		deal.forwardToParent(deal.modeBButton);
		sendQuestion(host, "Three and three?", null, 2, "4", "5", "6", "7");
		await(() -> carol.quizPanel.slotButtons[2].isEnabled());
		answer(carol, 2);
		await(() -> deal.entries.size() == 1);
		answer(bob, 2);
		await(() -> deal.entries.size() == 2);
		deal.forwardToParent(deal.endButton);
		await(() -> server.quizPoints(QUIZ_ROOM, "bob") == 11 && carol.quizForm.isVisible() && bob.quizForm.isVisible());
		assertEquals(10, server.quizPoints(QUIZ_ROOM, "carol"));
		await(() -> ranking(carol.quizPanel).equals("bob 11;carol 10;"));
	}

	// What the host's Packet.toBinary writes, applyPacket reads back: text, answers (an empty one hides its slot),
	// no image, question number, and the slots open only on the player's own side
	@Test
	public void packetBinaryReadBackByApplyPacket() throws Exception
	{
		ChatHarness client = open();
		await(() -> client.panel().ready);
		ChatLogPanel panel = new ChatLogPanel("Quiz", client.applet, null);
		panel.setHighlight(7, 1);
		Packet packet = new Packet("Which is a fruit?", new String[] { "Stone", "Apple", "" }, 1, null, false, 5);
		String question = "Y" + '\001' + TextCodec.toHex(12) + TextCodec.toHex(3) + packet.toBinary();
		assertNotNull(panel.handleYCommand(question));
		assertEquals("Which is a fruit?", panel.messageArea.getText());
		assertEquals("Apple", labelText(panel.slotLabels[1]));
		assertTrue(panel.slotButtons[1].isVisible() && panel.slotButtons[1].isEnabled());
		assertFalse(panel.slotButtons[2].isVisible());
		assertNull(panel.avatarView.getImage());
		assertEquals(12, panel.questionNumber);
		panel.handleYCommand("Y" + '\000' + question.substring(2));
		assertFalse(panel.slotButtons[1].isEnabled());
		assertNull(panel.handleYCommand("Z"));
	}

	// New rows and added points keep the ranking best first; equal points keep their order; unknown ids are ignored
	@Test
	public void rankingOrderInMoveEntry() throws Exception
	{
		ChatHarness client = open();
		await(() -> client.panel().ready);
		ChatLogPanel panel = new ChatLogPanel("Quiz", client.applet, null);
		panel.handlePacket(row("ann", 1, 5));
		panel.handlePacket(row("ben", 2, 10));
		panel.handlePacket(row("cid", 3, 7));
		panel.handlePacket(row("dot", 4, 10));
		assertEquals("ben 10;dot 10;cid 7;ann 5;", ranking(panel));
		panel.handlePacket(points(1, 4));
		panel.handlePacket(points(3, 6));
		panel.handlePacket(points(9, 50));
		assertEquals("cid 13;ben 10;dot 10;ann 9;", ranking(panel));
	}

	static String row(String nick, int id, int points)
	{
		return '\000' + TextCodec.encodedFour + TextCodec.toHexBytes(id, 4) + TextCodec.toHex(nick.length() + 1) + nick + '\000'
				+ TextCodec.encodedFour + TextCodec.toHexBytes(points, 4);
	}

	static String points(int id, int points)
	{
		return '\001' + TextCodec.encodedFour + TextCodec.toHexBytes(id, 4) + TextCodec.encodedFour + TextCodec.toHexBytes(points, 4);
	}
}
