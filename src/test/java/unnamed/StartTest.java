package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import browser.Browser;
import java.net.URL;
import java.util.HashMap;
import org.junit.Test;

public class StartTest
{
	// The browser stand-in starts the applet; the host check refuses every host, so the start ends with a full bar.
	@Test
	public void startEndsAtTheHostCheck() throws Exception
	{
		INTChat applet = new INTChat();
		Browser browser = Browser.open(applet, new URL("http://127.0.0.1:1/"), 780, 560, new HashMap<>());
		try
		{
			applet.runner.join(10000);
			assertEquals(100, applet.progress);
			assertNull(applet.chatPanel);
		}
		finally
		{
			browser.close();
		}
	}
}
