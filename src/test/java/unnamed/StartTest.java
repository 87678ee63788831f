package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import browser.Browser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import org.junit.Test;

public class StartTest
{
	// The browser stand-in starts the applet; the host check refuses every host, so the start ends with a full bar.
	// Stopped fully and started again, the applet runs once more.
	@Test
	public void startEndsAtTheHostCheck() throws Exception
	{
		INTChat applet = new INTChat();
		Browser browser = Browser.open(applet, new URL("http://127.0.0.1:1/"), 780, 560, new HashMap<>());
		try
		{
			// Up to 10 s for the runner; a full bar and no chat panel mean run() stopped at the
			// host check.
			applet.runner.join(10000);
			assertEquals(100, applet.progress);
			assertNull(applet.chatPanel);

			applet.stop();
			applet.cleanup(); // what run() does once the stop ends its frame loop
			applet.start();
			applet.runner.join(10000);
			assertTrue(applet.started);
		}
		finally
		{
			browser.close();
		}
	}

	// A page and an image whose response has no content length and whose body comes after the head are read whole
	@Test
	public void bodiesWithoutLength() throws Exception
	{
		try (ServerSocket listen = new ServerSocket(0))
		{
			new Thread(() -> {
				for (int i = 0; i < 2; i++)
					try (Socket peer = listen.accept())
					{
						BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
						// Skips the request head up to its blank line.
						while (in.readLine().length() > 0)
							;
						OutputStream out = peer.getOutputStream();
						// The head has no Content-Length and goes out alone; the body follows 200
						// ms later and ends when the socket closes, so only reading to end of
						// stream gets it whole.
						out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
						out.flush();
						Thread.sleep(200L);
						out.write("page text".getBytes());
					}
					catch (Exception e) { }
			}).start();
			String url = "http://127.0.0.1:" + listen.getLocalPort() + "/";
			INTChat applet = new INTChat();
			assertEquals("page text", applet.getHTMLPage(url, false, null, false));
			assertEquals("page text", new String(applet.loadBytes(url, false)));
		}
	}
}
