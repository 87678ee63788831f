package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatHarness.await;

import app.ui.BaseButton;
import app.ui.Counter;
import app.ui.TextCodec;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.BeforeClass;
import org.junit.Test;

// The stand-in serves a code base of its own: the two skins and a skin by number. Each test uses accounts of its own.
public class SettingsTest extends ChatClients
{
	static File skins;
	static int serial;

	@BeforeClass
	public static void copySkins() throws Exception
	{
		Path codebase = Files.createTempDirectory("codebase");
		for (String name : new String[] { "index.png", "skin-classic.png", "skin-sunset.png" })
			Files.copy(new File("codebase", name).toPath(), codebase.resolve(name));
		Files.copy(new File("codebase", "skin-sunset.png").toPath(), codebase.resolve("4711.png")); // a skin by number
		skins = codebase.toFile();
	}

	@Override
	protected File codebase()
	{
		return skins;
	}

	String account(String nick)
	{
		nick += ++serial;
		server.addAccount(nick, "secret", 1);
		return nick;
	}

	// The settings at login say the account isn't activated: the menu's prompt (mode 6), whose OK opens the
	// settings on the phone-service tab
	static PhoneSettingsPanel open(ChatPanel panel)
	{
		assertTrue(panel.menuPanel.isVisible() && panel.menuPanel.mode == MenuPanel.MODE_PROFILE);
		panel.menuPanel.forwardToParent(panel.menuPanel.okButton);
		return panel.settingsPanel;
	}

	static void phone(PhoneSettingsPanel s, String password, String confirm, String email, String code)
	{
		s.passwordField.setText(password);
		s.confirmPasswordField.setText(confirm);
		s.emailField.setText(email);
		s.codeField.setText(code);
	}

	// Without the phone service nothing of its tab is checked
	static void noPhone(PhoneSettingsPanel s)
	{
		s.enableCheckbox.setChecked(false);
		s.forwardToParent(s.enableCheckbox);
	}

	static void choose(PhoneSettingsPanel s, Choice choice, int index)
	{
		choice.select(index);
		s.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
	}

	static Color textColor(Counter label) throws Exception
	{
		Field f = BaseButton.class.getDeclaredField("textColor");
		f.setAccessible(true);
		return (Color) f.get(label);
	}

	@Test
	public void settingsOpenFromTheirControlAndSwitchTabs() throws Exception
	{
		ChatPanel panel = login(account("ann"), "secret");
		PhoneSettingsPanel s = panel.settingsPanel;
		panel.forwardToParent(panel.settingsButton);
		assertTrue(s.isWindowVisible());
		assertTrue(s.colorChoice.isEnabled() && s.skinChoice.isEnabled() && s.enableCheckbox.isEnabled());
		s.forwardToParent(s.tabButtons[1]);
		assertTrue(s.tabPanels[1].isVisible());
		assertFalse(s.tabPanels[4].isVisible());
		s.forwardToParent(s.closeButton);
		assertFalse(s.isWindowVisible());
	}

	@Test
	public void eachWrongInputShowsItsMessageAndNothingIsSaved() throws Exception
	{
		String nick = account("ben");
		PhoneSettingsPanel s = open(login(nick, "secret"));
		Object[][] cases = { { "", "", "ben@example.org", "", s.passwordLabel },
				{ "pw", "wp", "ben@example.org", "", s.confirmPasswordLabel },
				{ "pw", "pw", "example.org", "", s.emailLabel }, { "pw", "pw", "@example.org", "", s.emailLabel },
				{ "pw", "pw", "ben@", "", s.emailLabel }, { "pw", "pw", "ben@example.org", "1234", s.codeLabel } };
		Counter[] labels = { s.passwordLabel, s.confirmPasswordLabel, s.emailLabel, s.codeLabel };
		for (Object[] c : cases)
		{
			phone(s, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
			s.forwardToParent(s.tabButtons[0]);
			s.forwardToParent(s.saveButton);
			assertTrue(s.isWindowVisible());
			assertTrue(s.tabPanels[4].isVisible());
			for (Counter label : labels)
				assertEquals(c[2] + "/" + c[3], label == c[4], Color.red.equals(textColor(label)));
		}
		Thread.sleep(200);
		assertEquals("", server.email(nick));
		assertEquals("", server.phoneHash(nick));
		assertEquals("", server.settingsBlob(nick));
	}

	@Test
	public void savedSettingsComeBackAtTheNextLogin() throws Exception
	{
		String nick = account("cat");
		ChatPanel panel = login(nick, "secret");
		panel.pageTree.copyNode(panel.pageTree.getNode(2)); // the room list's "add to favourites" item
		panel.settingsPanel.publishState();
		PhoneSettingsPanel s = open(panel);
		phone(s, "pw", "pw", "cat@example.org", "");
		s.hideCheckbox.setChecked(true);
		s.notifyCheckbox.setChecked(false);
		choose(s, s.colorChoice, 3);
		choose(s, s.skinChoice, 1);
		s.forwardToParent(s.saveButton);
		assertFalse(s.isWindowVisible());
		await(() -> server.settingsBlob(nick).equals(s.buildStateKey()) && server.email(nick).length() > 0);
		assertEquals(ChatPanel.codec.encode(panel.link.data, "pw"), server.phoneHash(nick));
		assertEquals(3, server.colour(nick));
		close(panel);
		await(() -> !server.onlineUsers().contains(nick));

		ChatPanel again = login(nick, "secret");
		PhoneSettingsPanel t = again.settingsPanel;
		assertTrue(t.hideCheckbox.isChecked());
		assertFalse(t.notifyCheckbox.isChecked());
		assertEquals("cat@example.org", t.emailField.getText());
		assertEquals(3, t.colorChoice.getSelectedIndex());
		assertNotNull(again.pageTree.findIn("Talk", again.pageTree.roots[0], false));
		await(() -> again.ready && again.currentIndex == 1 && ImageLoader.palette == ((ThemeSet) ImageLoader.skins.elementAt(1)).palette);
		ChatSession room = join(again, 1);
		assertFalse(room.emoticonButton.isVisible());
		assertFalse(room.showJoins);
	}

	@Test
	public void skinChoiceShowsItsPreviewAndTheWindowTakesItsPalette() throws Exception
	{
		ChatPanel panel = login(account("dan"), "secret");
		PhoneSettingsPanel s = open(panel);
		noPhone(s);
		s.forwardToParent(s.tabButtons[1]);
		Color before = s.getBackground();
		choose(s, s.skinChoice, 1);
		assertSame(ImageLoader.getPreviewIcon(1), s.previewCanvas.getImage());
		assertNotNull(s.previewCanvas.getImage());
		s.forwardToParent(s.applyButton);
		await(() -> panel.ready && ImageLoader.palette == ((ThemeSet) ImageLoader.skins.elementAt(1)).palette);
		assertEquals(ImageLoader.palette[21], s.getBackground());
		assertNotEquals(before, s.getBackground());
		assertEquals(ImageLoader.palette[16], panel.loginPanel.getBackground());
	}

	@Test
	public void skinByNumberIsFetchedFromTheWebServer() throws Exception
	{
		ChatPanel panel = login(account("eve"), "secret");
		PhoneSettingsPanel s = open(panel);
		noPhone(s);
		s.numberField.setText("4712");
		s.numberVerifiedCheckbox.setChecked(true);
		s.forwardToParent(s.applyButton);
		assertEquals(2, ImageLoader.skinCount());
		assertEquals(0, panel.currentIndex);
		s.numberField.setText("4711");
		s.numberVerifiedCheckbox.setChecked(true);
		s.forwardToParent(s.applyButton);
		assertEquals(3, ImageLoader.skinCount());
		assertEquals("4711", s.skinChoice.getSelectedItem());
		await(() -> panel.ready && panel.currentIndex == 2
				&& ImageLoader.palette == ((ThemeSet) ImageLoader.skins.elementAt(2)).palette);
		assertEquals(ImageLoader.palette[21], s.getBackground());
	}

	@Test
	public void nickColourReachesTheOthersLines() throws Exception
	{
		String nick = account("fay");
		ChatPanel fay = login(nick, "secret");
		ChatPanel gus = login(account("gus"), "secret");
		ChatSession fayRoom = join(fay, 2);
		ChatSession gusRoom = join(gus, 2);
		PhoneSettingsPanel s = open(fay);
		noPhone(s);
		choose(s, s.colorChoice, 5);
		assertEquals(TextCodec.palette[5], s.colorChoice.getForeground());
		s.forwardToParent(s.saveButton);
		await(() -> server.colour(nick) == 5);
		type(fayRoom, "hi");
		await(() -> lastLine(gusRoom).endsWith("hi"));
		assertEquals(nick + ": \u0001\u0000\u0001\u0005hi", lastLine(gusRoom));
	}

	@Test
	public void activationCodeIsCheckedAtTheWebServer() throws Exception
	{
		String nick = account("hal");
		server.setActivationCode(nick, "555555555");
		PhoneSettingsPanel s = open(login(nick, "secret"));
		phone(s, "pw", "pw", "hal@example.org", "555555554");
		s.forwardToParent(s.activateButton);
		assertFalse(server.isActivated(nick));
		assertEquals("", s.codeField.getText());
		assertTrue(s.activateButton.isVisible() && s.codeField.isVisible());
		assertFalse(s.changeCodeButton.isVisible());

		s.codeField.setText("555555555");
		s.forwardToParent(s.activateButton);
		assertTrue(server.isActivated(nick));
		assertFalse(s.activateButton.isVisible() || s.codeField.isVisible());
		assertTrue(s.changeCodeButton.isVisible() && s.enterCodeButton.isVisible());

		// the code dialog's close box closes only the dialog, the window's closes the window
		EventQueue.invokeLater(() -> s.forwardToParent(s.enterCodeButton));
		await(() -> s.dialog.isVisible());
		assertTrue(s.dialogCodeField.isVisible());
		s.dialog.dispatchEvent(new WindowEvent(s.dialog, WindowEvent.WINDOW_CLOSING));
		await(() -> !s.dialog.isVisible());
		assertTrue(s.isWindowVisible());
		s.getWindow().dispatchEvent(new WindowEvent(s.getWindow(), WindowEvent.WINDOW_CLOSING));
		assertFalse(s.isWindowVisible());
	}
}
