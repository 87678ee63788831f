// Stand-in for the web browser that hosts the applet (JDK 17 has no browser plug-in and no appletviewer).
// It does a browser's part and no more: a Frame sized for the applet, an AppletStub and AppletContext that
// give the code base, the document base and the page's parameters, showDocument printing the URL, then
// init() and start() as a browser calls them.
// Run: java --limit-modules java.se -cp target/classes browser.Browser [codeBase] [width] [height] [name=value ...]
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Browser implements AppletStub, AppletContext
{
	final Applet applet;
	final URL codeBase;
	final URL documentBase;
	final Map<String, String> parameters;
	public final Frame frame;

	public Browser(Applet applet, URL codeBase, Map<String, String> parameters)
	{
		this.applet = applet;
		this.codeBase = codeBase;
		this.parameters = parameters;
		URL page = codeBase;
		try
		{
			page = new URL(codeBase, "chat.html");
		}
		catch (Exception e) { }
		documentBase = page;
		frame = new Frame(page.toString());
	}

	// Loads the page: the applet is placed in a frame of the page's size, then initialized and started.
	public static Browser open(Applet applet, URL codeBase, int width, int height, Map<String, String> parameters)
	{
		final Browser browser = new Browser(applet, codeBase, parameters);
		applet.setStub(browser);
		browser.frame.add(applet);
		browser.frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				browser.close();
			}
		});
		browser.frame.setVisible(true);
		java.awt.Insets insets = browser.frame.getInsets();
		browser.frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
		applet.setBounds(insets.left, insets.top, width, height);
		applet.init();
		applet.start();
		return browser;
	}

	// Leaves the page: the applet is stopped and destroyed.
	public void close()
	{
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	public static void main(String[] args) throws Exception
	{
		URL codeBase = new URL(args.length > 0 ? args[0] : "http://127.0.0.1:8080/");
		int width = args.length > 1 ? Integer.parseInt(args[1]) : 780;
		int height = args.length > 2 ? Integer.parseInt(args[2]) : 560;
		Map<String, String> parameters = new HashMap<>();
		for (int i = 3; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Applet applet = (Applet) Class.forName("unnamed.INTChat").getDeclaredConstructor().newInstance();
		open(applet, codeBase, width, height, parameters).frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				System.exit(0);
			}
		});
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return documentBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return parameters.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
	public void showStatus(String status) { System.out.println("status " + status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
