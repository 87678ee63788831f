package unnamed;

import app.ui.TextCodec;
import app.ui2.ChatPanel;
import app.ui2.ImageLoader;
import browser.Browser;

import java.awt.MediaTracker;
import java.net.URL;
import java.util.HashMap;

// Test helper: hosts an applet as the browser stand-in does, lets run() stop at the host check, then does for the
// test what run() does after the check: the loading, the skin and the frame loop.
public class ChatHarness
{
	public final INTChat applet = new INTChat();
	public final Browser browser;
	volatile boolean running = true;

	public ChatHarness(int httpPort, int chatPort) throws Exception
	{
		// Set before Browser.open starts the applet, so its run sees this port.
		System.setProperty("chat.port", "" + chatPort);
		browser = Browser.open(applet, new URL("http://127.0.0.1:" + httpPort + "/"), 780, 560, new HashMap<>());
		// Up to 10 s for run() to stop at the host check before its later steps are done here.
		applet.runner.join(10000);
		applet.mediaTracker = new MediaTracker(applet);
		// Static, so it outlives a harness; close() clears only the loader.
		if (INTChat.imageLoader == null)
			INTChat.imageLoader = new ImageLoader(applet);
		INTChat.imageLoader.init();
		if (INTChat.decoder == null)
			INTChat.decoder = new TextCodec();
		applet.chatPanel = new ChatPanel(applet);
		applet.chatPanel.initialize();
		applet.chatPanel.buildUi();
		ImageLoader.setBaseImage(applet.downloadImage("", true));
		applet.chatPanel.layoutAll();
		applet.add(applet.chatPanel);
		applet.updateSize();
		Thread frames = new Thread(this::frameLoop, "frames");
		frames.setDaemon(true);
		frames.start();
	}

	public ChatPanel panel()
	{
		return applet.chatPanel;
	}

	// The skin of currentIndex whenever the panel is not ready, then the 50 ms frame tick
	void frameLoop()
	{
		ChatPanel chatPanel = applet.chatPanel;
		while (running)
		{
			if (!chatPanel.ready)
			{
				// Reload the skin only at first or when currentIndex differs from the last one
				// loaded.
				if (!ChatPanel.sharedReady || ChatPanel.lastIndex != chatPanel.currentIndex)
				{
					ImageLoader.sliceSheet(ImageLoader.getSkinSheet(chatPanel.currentIndex));
					ImageLoader.preloadImages();
					ImageLoader.loadPalette(chatPanel.currentIndex);
					ChatPanel.lastIndex = chatPanel.currentIndex;
				}
				chatPanel.update();
				applet.updateSize();
				chatPanel.refresh();
				chatPanel.setVisible(true);
			}
			chatPanel.update(System.currentTimeMillis());
			try
			{
				Thread.sleep(50L);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	// Waits up to five seconds for a condition that the reader and frame threads bring about
	public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// 100 tries of 50 ms, about five seconds; the assert checks once more after the last
		// sleep.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50L);
		org.junit.Assert.assertTrue(condition.getAsBoolean());
	}

	public void close()
	{
		running = false;
		browser.close();
		applet.cleanup();
		INTChat.imageLoader = null; // the next harness may talk to another stand-in

	}
}
