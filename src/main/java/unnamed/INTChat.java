/*
 * Hosts a chat panel inside an applet and drives its loading and animation from a background
 * thread. init reads parameters, colours and sizes, and start launches a runner thread that enters
 * run. run checks the host, loads images, builds and adds the ChatPanel, loads skin images once
 * the panel reports loaded, and then runs one frame per pass of a loop about every frameDelay
 * milliseconds. stop can hand the shutdown to a second thread that also enters run; because
 * started is already true, that thread only waits and then sets stopped, unless start clears
 * stopThread first. paint shows a progress box until the panel is ready, and helper methods fetch
 * pages and images by URL or call browser JavaScript.
 */
package unnamed;

import app.text.ServerLink;
import app.ui.Banner;
import app.ui.BufferedPanel;
import app.ui.LoadFlag;
import app.ui.TextCodec;
import app.ui2.ChatPanel;
import app.ui2.ImageLoader;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import netscape.javascript.JSObject;

public class INTChat extends Applet implements ComponentListener, Runnable
{
    /**
     * Created by the runner thread in run and removed in cleanup; stop, start, paint and
     * componentResized test it for null.
     */
    ChatPanel chatPanel = null;
	/**
	 * Thread that runs the loading and frame loop in run; cleanup clears it so that a later start
	 * can launch a fresh one.
	 */
	Thread runner = null;
    /**
     * Set by stop to a thread that also enters run but, with started already true, only waits 1.5
     * seconds and then sets stopped; start clears it to cancel that pending stop.
     */
    Thread stopThread = null;
    /**
     * Marks that run's main block has begun, so another thread entering run goes straight to the
     * stop branch at its end.
     */
    boolean started = false;
	/**
	 * Set on resize; the frame loop counts frames in layoutCounter and calls updateSize once the
	 * counter reaches 4, which clears this flag.
	 */
	boolean needsLayout = false;
	int layoutCounter = 0;
	int unusedCounter = 0;
	/**
	 * Target frame length in milliseconds; also converts the banner hold time from seconds to
	 * frames.
	 */
	long frameDelay = 50L;
	long lastFrameTime;
	int gcCounter = 0;
    /**
     * Date header of the latest page fetched by getHTMLPage, paired with the local clock at that
     * moment in localTimestamp; getServerTime extrapolates from the two.
     */
    public long serverDate = 0L;
    public long localTimestamp = 0L;
	String message = decode("");
    String progressText;
    MediaTracker mediaTracker;
	int imageIdCounter = 0;
	String browserUrl = "";
	int initialWidth;
	int initialHeight;
	int width;
	int height;
	/**
	 * Lower bounds applied by updateSize: the panel is never laid out smaller than 343 by 129,
	 * even if the applet area is.
	 */
	static final int MIN_WIDTH = 343;
	static final int MIN_HEIGHT = 129;
    public static final int STATE_NONE = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    /**
     * Prefix used by getHTMLAddres for base 0; init falls back to codeBase when the parameter is
     * missing or empty.
     */
    static String baseUrlParam;
	static String codeBase;
	/**
	 * Percentage from 0 to 100 that paint turns into the width of the bar.
	 */
	int progress = 0;
	boolean unusedFlag = false;
	/**
	 * Tells the load wait and the frame loop to end; set by stop, cleanup and the stop thread,
	 * cleared by start.
	 */
	boolean stopped = false;
	/**
	 * Index 0 is the applet background, 1 the progress box fill, 2 its inner frame, 3 the bar and
	 * 4 the text. Being static, values parsed in init are shared by every instance in the same
	 * class loader.
	 */
	public static Color[] palette = { new Color(0x61c7ef), new Color(0x0082c2), new Color(0x61c7e9), new Color(0xf3ae20), new Color(0xffffff) };
    static final Font labelFont = new Font(decode(""), Font.BOLD, 12);
    FontMetrics fontMetrics;
    /**
     * Offscreen 410 by 100 image for the progress box, created on the first paint and reused
     * afterwards.
     */
    Image buffer;
    Graphics bufferGraphics;
	/**
	 * Created once and kept after cleanup, so a later runner reuses the same loader and calls its
	 * init again.
	 */
	static ImageLoader imageLoader = null;
    static TextCodec decoder;
	public static boolean controlFlag;

	public void stop()	// stop chat
	{
		// A browserUrl of at most one character, or one containing the marker, ends the chat at
		// once: stopped is set, and the frame loop sees it after its next sleep.
		if (browserUrl.length() <= 1 || (browserUrl.indexOf(decode("")) > -1))
		{
			stopped = true;
			if (!controlFlag)
				return;
		}
		// Otherwise the stop is deferred to a second thread entering run, which waits 1.5 seconds
		// so that a start arriving in that time can cancel it.
		if (stopThread == null && chatPanel != null)
		{
			stopThread = new Thread(this, decode(""));
			stopThread.start();
		}
	}

	public void componentShown(ComponentEvent componentevent)
	{
	}

	public String getHTMLPage(String s, int base)
	{
		return getHTMLPage(s, base, false);
	}

	public String getHTMLPage(String s, int base, boolean compressed)
	{
		// Resolves s against the base chosen by getHTMLAddres and fetches with caches enabled and
		// no LoadFlag.
		return getHTMLPage(getHTMLAddres(s, base), compressed, null, true);
	}

	/**
	 * Downloads the page at s and returns its body as text. It returns an empty string on a bad
	 * address, a read error, a stream that ends early, or a loadflag whose running was cleared.
	 * With compressed set, the bytes go through ServerLink.inflate instead of a direct conversion.
	 */
	public String getHTMLPage(String s, boolean compressed, LoadFlag loadflag, boolean useCaches)
	{
		boolean flag3 = controlFlag;
		URL url;
		try
		{
			url = new URL(s);
		}
		catch (MalformedURLException malformedurlexception)
		{
			System.out.println((new StringBuffer()).append(decode("")).append(s).toString());
			return "";
		}
		try
		{
			URLConnection urlconnection = url.openConnection();
			urlconnection.setUseCaches(useCaches);
			InputStream inputstream = urlconnection.getInputStream();
			// Each fetch refreshes the server clock pair that getServerTime uses.
			serverDate = urlconnection.getDate();
			localTimestamp = System.currentTimeMillis();
			// Without a Content-Length, the whole body is read into memory first so that its size
			// is known.
			int i = urlconnection.getContentLength();
			if (i < 0)
			{
				inputstream = readWhole(inputstream);
				i = inputstream.available();
			}
			int k2 = 0;
			int l2 = 0;
			if (i >= 0)
			{
				byte abyte0[] = new byte[i];
				// The loop alternates between a check step, taken while flag2 is true, and a read
				// step; with controlFlag clear, it begins with a check.
				boolean flag2 = !flag3;
				do
				{
					if (flag2)
					{
						if (k2 < i)
						{
							flag2 = false;
							continue;
						}
						// All i bytes have arrived; an empty body (i of 0) reaches this point on
						// the first check.
						inputstream.close();
						l2 = compressed ? 1 : 0;
						if (!flag3)
						{
							// a compressed page is inflated
							if (l2 != 0)
							{
								String pageStr = ServerLink.inflate(abyte0, k2);
								if (!flag3)
									return pageStr;
							}
							return TextCodec.bytesToString(abyte0, 0, k2);
						}
					} else
					{
						l2 = 3000;
					}
					// At most 3000 bytes are requested per pass, so a 7000-byte body is read as
					// 3000, 3000 and then 1000 bytes.
					int k1 = inputstream.read(abyte0, k2, l2 >= i - k2 ? i - k2 : 3000);
					Thread.sleep(1L);
					// Ending before the announced length, or a LoadFlag that stopped running,
					// abandons the page with an empty result.
					if (k1 == -1 || loadflag != null && !loadflag.running)
					{
						inputstream.close();
						return "";
					}
					k2 += k1;
					flag2 = true;
				} while (true);
			} else
			{
				System.out.println((new StringBuffer()).append(decode("")).append(s).toString());
				inputstream.close();
				return "";
			}
		}
		catch (Exception exception1)
		{
			System.out.println((new StringBuffer()).append(decode("")).append(s).toString());
		}
		return "";
	}

	public void componentResized(ComponentEvent componentevent)
	{
        // While the panel is absent or already loaded, the resize is deferred: layoutCounter
        // restarts so the frame loop waits before calling updateSize. While the panel is loading,
        // the size is applied at once.
        if (chatPanel == null || chatPanel.loaded)
        {
            layoutCounter = 0;
        } else
        {
            updateSize();
            if (controlFlag)
                layoutCounter = 0;
        }
		needsLayout = true;
	}

	public void componentHidden(ComponentEvent componentevent)
	{
	}

	public void login(String s, String s1)
	{
		chatPanel.login(s, s1);
	}

	public long getServerTime()
	{
		// Returns 123 until a page has been fetched. After that it returns the server date plus
		// the local time since that fetch: serverDate 1000000, fetched at local time 5000 and read
		// at 8000, gives 1003000.
		if(localTimestamp == 0L)
			return 123L;
		return serverDate + System.currentTimeMillis() - localTimestamp;
	}

	public void showInfoText(String s)
	{
		chatPanel.showInfo(s, false);
	}

	public void openHTMLWindow(String s)
	{
		boolean flag = controlFlag;
		// The positions of three markers in s decide how the URL is built.
		int i = s.indexOf(decode(""));
		int k = s.indexOf(decode(""));
		int l = s.indexOf("");
		try
		{
			URL url;
			buildUrl:
			{
	            // An s that starts with either of the first two markers is taken as a complete
	            // URL.
	            if (i == 0 || k == 0)
	            {
	                url = new URL(s);
					if (!flag)
						break buildUrl;
	            }
				// A third marker found after the first character gets a prefix put in front of s.
				if (l > 0)
				{
					url = new URL((new StringBuffer()).append(decode("")).append(s).toString());
					if (!flag)
						break buildUrl;
				}
				// Any other s becomes the host of a URL with a fixed protocol and an empty file
				// part.
				url = new URL(decode(""), s, "");
			}
			getAppletContext().showDocument(url, "");
			// When the opened link is the banner's and the parameter is present, an address made
			// of that parameter, the user's login and the link is requested without caches; its
			// response is discarded. Any exception in this method is ignored.
			if (chatPanel.banner != null && getParameter(decode("")) != null && s.equals(chatPanel.banner.link))
				getHTMLPage((new StringBuffer()).append(getParameter(decode(""))).append(decode("")).append(chatPanel.userLogin).append(decode("")).append(s).toString(), false, null, false);
		}
		catch (Exception exception) { }
	}

	public void exitChat()
	{
        jsFunction(decode(""), new String[1]);
	}

	public void start()
	{
        stopped = false;
        // A pending stop is cancelled rather than restarted: with stopThread cleared, that
        // thread's final check skips setting stopped, so the running loop carries on.
        if (stopThread != null && chatPanel != null)
        {
            stopThread = null;
            if (!controlFlag)
                return;
        }
		// A new runner is created only when none exists, so a start after cleanup goes through the
		// whole loading sequence again.
		if (runner == null)
		{
			started = false;
			runner = new Thread(this, decode(""));
			runner.start();
		}
	}

	void cleanup()
	{
		// Runs on the runner thread once run's main block ends, including after an exception; it
		// resets the flags so that the next start reloads from scratch.
		stopped = true;
		started = false;
		runner = null;
		if (chatPanel != null)
		{
			try
			{
				remove(chatPanel);
				chatPanel.dispose();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		
		if (imageLoader != null)
		{
			try
			{
				ImageLoader.release();
			}
			catch (Exception exception1)
			{
				exception1.printStackTrace();
			}
		}
	}

	public String getAppletInfo()
	{
		return decode("");
	}

	// A body sent without its length, read to its end, so that all of it is available
	static InputStream readWhole(InputStream inputstream) throws IOException
	{
		// available() on the returned stream then equals the full body length, which callers use
		// as the size to read.
		byte abyte0[] = inputstream.readAllBytes();
		inputstream.close();
		return new ByteArrayInputStream(abyte0);
	}

	public static String getHTMLAddres(String s, int i)
	{
		// Base 0 prefixes baseUrlParam and base 1 prefixes codeBase, both set in init; any other
		// base returns s unchanged.
		if (i == 0)
			return (new StringBuffer()).append(baseUrlParam).append(s).toString();
		if (i == 1)
			return (new StringBuffer()).append(codeBase).append(s).toString();
		else
			return s;
	}

	public void saveTalk(String s, String s1)
	{
        jsFunction(decode(""), new String[]{ s, s1 });
	}
	
	public Image downloadImage(String path)
	{
		return downloadImage(path, false);
	}

	int getIntParameter(String s)
	{
		// A missing or non-numeric parameter gives 0, so both an absent value and "abc" read as 0.
		if (getParameter(s) != null)
		try
			{
				return Integer.parseInt(getParameter(s));
			}
			catch (Exception exception) { }
		return 0;
	}

	public Image downloadImage(String path, boolean retryUncached)
	{
		if (path == null)
			return null;
		Image image = null;
		// A path that contains a NUL character is rejected before any request is made.
		if (path.indexOf(0) >= 0)
			return null;
		// The path is appended to the code base; the cached request comes first, and the uncached
		// one only when retryUncached is set.
		byte abyte0[] = loadBytes((new StringBuffer()).append(getCodeBase()).append(path).toString(), true);
		if (abyte0 == null)
		{
			if (retryUncached)
				abyte0 = loadBytes((new StringBuffer()).append(getCodeBase()).append(path).toString(), false);
			if (abyte0 == null)
			{
				System.out.println((new StringBuffer()).append(decode("")).append(getCodeBase()).append(path).append(decode("")).toString());
				return null;
			}
		}
		image = Toolkit.getDefaultToolkit().createImage(abyte0);
		// Tracker ids run from 1 to 1001 and then restart at 1. mediaTracker must already exist,
		// and run creates it before its first download.
		if (imageIdCounter > 1000)
			imageIdCounter = 0;
		if (image != null)
		{
			mediaTracker.addImage(image, ++imageIdCounter);
			try
			{
				// Waits up to 20 seconds; a timeout does not count as an error, so an image that
				// is still loading is returned.
				mediaTracker.waitForID(imageIdCounter, 20000L);
			}
			catch (Exception exception) { }
			if (mediaTracker.isErrorID(imageIdCounter))
				return null;
			return image;
		} else
		{
			System.out.println((new StringBuffer()).append(path).append(decode("")).toString());
			return null;
		}
	}

	public void browser(String s)
	{
		browserUrl = s;
	}

	void updateSize()
	{
		boolean flag = controlFlag;
		width = getSize().width;
		height = getSize().height;
		// Clamped to the minimum: a 300 by 500 applet area lays the panel out at 343 by 500.
		width = width >= MIN_WIDTH ? width : MIN_WIDTH;
		height = height >= MIN_HEIGHT ? height : MIN_HEIGHT;
        if (chatPanel != null)
            chatPanel.setBounds(0, 0, width, height);
		// Clearing needsLayout ends the deferred resize that the frame loop was counting toward.
		needsLayout = false;
        if (BufferedPanel.panelGuard != 0)
            controlFlag = !flag;
	}

	public void openHelp(String s)
	{
        jsFunction(decode(""), new String[]{ s });
	}

	public void updateProgress(int i)
	{
		progress = i;
		// Repaints only the 390 by 60 strip of the centred progress box that holds the text and
		// the bar, starting 30 pixels below the box's top.
		repaint((width - 390) / 2, (height - 100) / 2 + 30, 390, 60);
	}

	void setProgress(int i, String s)
	{
		progressText = s;
		updateProgress(i);
	}

	public void setSizeXY(int i, int j)
	{
		if (i > initialWidth)
		{
			int k = initialWidth;
		}
		if (j > initialHeight)
		{
			int l = initialHeight;
		}
		// Only requests a deferred relayout through the frame loop; the applet size is not changed
		// here.
		layoutCounter = 0;
		needsLayout = true;
	}

	public void paint(Graphics g)
	{
		width = getSize().width;
		height = getSize().height;
        // The progress box is drawn only while the panel, the shared skin data or the panel's own
        // ready state is incomplete; after that, paint draws nothing itself.
        if (chatPanel == null || !chatPanel.loaded || !ChatPanel.sharedReady || !chatPanel.ready)
        {
            if (buffer == null || bufferGraphics == null)
            {
                buffer = createImage(410, 100);
                bufferGraphics = buffer.getGraphics();
            }
            bufferGraphics.setColor(palette[1]);
            bufferGraphics.fill3DRect(0, 0, 410, 100, true);
            bufferGraphics.setColor(palette[2]);
            bufferGraphics.drawRect(5, 5, 400, 90);
            bufferGraphics.setColor(palette[4]);
            bufferGraphics.setFont(labelFont);
            fontMetrics = bufferGraphics.getFontMetrics();
            if (message != null)
                bufferGraphics.drawString(message, (410 - fontMetrics.stringWidth(message)) / 2, 22);
            if (progressText != null)
                bufferGraphics.drawString(progressText, (410 - fontMetrics.stringWidth(progressText)) / 2, 50);
            bufferGraphics.setColor(palette[3]);
            bufferGraphics.drawRect(10, 70, 390, 19);
            // Bar width scales 390 by progress: 45 percent gives 390*45/100 = 175 pixels.
            bufferGraphics.fill3DRect(10, 70, 390 * progress / 100, 20, true);
            g.drawImage(buffer, (width - 410) / 2, (height - 100) / 2, null);
        }
	}

	public INTChat()
	{
        boolean flag = controlFlag;
        if (flag)
            BufferedPanel.panelGuard++;
	}

	/**
	 * Returns the whole body at s as bytes, or null on a bad address, an I/O error or a stream
	 * that ends before the announced length.
	 */
	byte[] loadBytes(String s, boolean useCaches)
	{
		boolean flag2 = controlFlag;
		URL url;
		try
		{
			url = new URL(s);
		}
		catch (MalformedURLException malformedurlexception)
		{
			return null;
		}
		try
		{
			URLConnection urlconnection = url.openConnection();
			urlconnection.setUseCaches(useCaches);
			InputStream inputstream = urlconnection.getInputStream();
			int i = urlconnection.getContentLength();
			if (i < 0)
			{
				inputstream = readWhole(inputstream);
				i = inputstream.available();
			}
			int k = 0;
			if (i < 0)
			{
				inputstream.close();
				return null;
			}
			byte abyte0[] = new byte[i];
			boolean flag1 = !flag2;
			do
			{
				if (flag1)
				{
					if (k < i)
					{
						flag1 = false;
						continue;
					}
					inputstream.close();
					if (!flag2)
						return abyte0;
				} else
				{
					// Each read asks for all remaining bytes; the loop repeats with a 3 ms pause
					// until k reaches i.
					int l = inputstream.read(abyte0, k, i - k);
					if (l == -1)
					{
						inputstream.close();
						return null;
					}
					k += l;
				}
				Thread.sleep(3L);
				flag1 = true;
			} while (true);
		}
		catch (Exception exception1)
		{
			return null;
		}
	}

	public void insertImage(String s)
	{
        chatPanel.insertImage(s);
	}

	public String getUserLogin()
	{
        return chatPanel.userLogin;
	}

	public void insertQuizImage(String s)
	{
        chatPanel.insertQuizImage(s);
	}

	public void jsFunction(String strFunction, Object ajsobj[])
	{
		try
		{
			// JavaScript is called only if the class named here loads; a missing class, an absent
			// window or a failing call is silently ignored.
			if (Class.forName(decode("")) != null)
			{
				JSObject jsobject = JSObject.getWindow(this);
				if (jsobject != null)
				{
					jsobject.call(strFunction, ajsobj);
				}
			}
		}
		catch (Exception exception) { }
	}

	public void openInfoPhoneActivateWindow(String s, String s1)
	{
        jsFunction(decode(""), new String[]{ s, s1 });
	}

	public void run()
	{
        boolean flag = controlFlag;
        if (!started)
        {
            try
            {
                // Set before anything else so that a stop thread entering run later takes the stop
                // branch at the end.
                started = true;
                updateSize();
                String s = getDocumentBase().getHost();
                // the chat only runs on accepted hosts
                if (s.endsWith(decode("")) || s.endsWith(decode("")) || !s.endsWith(decode("")) && !s.endsWith(decode("")) && !s.equals(decode("")))
                {
                    // On a rejected host, only a message at 100 percent is shown, and the thread
                    // ends without building the panel.
                    message = decode("");
                    setProgress(100, decode(""));
                    repaint();
                    return;
                }
                setProgress(2, decode(""));
                // Must exist before the first downloadImage call, which registers images with it.
                mediaTracker = new MediaTracker(this);
                if (imageLoader == null)
                    imageLoader = new ImageLoader(this);
                updateProgress(4);
                imageLoader.init();
                updateProgress(10);
                if (decoder == null)
                    decoder = new TextCodec();
                updateProgress(12);
                chatPanel = new ChatPanel(this);
                updateProgress(20);
                chatPanel.initialize();
                setProgress(27, decode(""));
                chatPanel.buildUi();
                updateProgress(30);
                jsFunction(decode(""), null);
                Image image = downloadImage(decode(""), true);
                updateProgress(33);
                ImageLoader.setBaseImage(image);
                updateProgress(36);
                if (getParameter(decode("")) != null && getParameter(decode("")).length() > 0)
                {
                    Image image1 = downloadImage(getParameter(decode("")), true);
                    if (image1 != null)
                    {
                        Banner banner = new Banner();
                        banner.image = image1;
                        banner.link = getParameter(decode(""));
                        banner.state = getIntParameter(decode(""));
                        banner.scaleMode = getIntParameter(decode(""));
                        // Hold time in seconds becomes frames: 5 seconds at a 50 ms frame delay
                        // gives 5000/50 = 100 frames.
                        banner.holdTime = getIntParameter(decode("")) * 1000 / (int)frameDelay;
                        if (getParameter(decode("")) != null)
                            getHTMLPage((new StringBuffer()).append(getParameter(decode(""))).append(decode("")).append(banner.link).toString(), false, null, false);
                        chatPanel.banner = banner;
                        updateProgress(42);
                    }
                }
                if (getParameter(decode("")) != null && getParameter(decode("")).length() > 0)
                    chatPanel.loadingImage = downloadImage(getParameter(decode("")), true);
                chatPanel.layoutAll();
                setProgress(45, decode(""));
                add(chatPanel);
                updateProgress(47);
                updateSize();
                updateProgress(48);
                mainLoop:
                do
                {
                    boolean exiting;
                    waitAndLoad:
                    {
                        // Each pass of mainLoop first reloads skins when the panel is not loaded
                        // or not ready, and then runs exactly one frame.
                        if (chatPanel != null && (!chatPanel.loaded || !chatPanel.ready))
                        {
                            boolean flag2 = !flag;
                            while (true)
                            {
                                if (flag2)
                                {
                                    // wait until the panel has loaded or the applet was stopped
                                    if (chatPanel != null && !flag && !chatPanel.loaded && !stopped)
                                    {
                                        flag2 = false;
                                        continue;
                                    }
                                    if (!flag && (chatPanel == null || stopped))
                                    {
                                        exiting = true;
                                        break waitAndLoad;
                                    }
                                    // The panel is hidden while skins load, so that the following
                                    // repaint shows the progress box in its place.
                                    chatPanel.setVisible(false);
                                    try
                                    {
                                        Thread.sleep(300L);
                                    }
                                    catch (Exception exception2) { }
                                    repaint();
                                    String s1 = getParameter(decode(""));
                                    // A parameter longer than five characters forces the last
                                    // skin.
                                    if (s1 != null && s1.length() > 5)
                                        chatPanel.currentIndex = ImageLoader.skinCount() - 1;
                                    setProgress(53, decode(""));
                                    // Skin images are loaded only when no instance has loaded them
                                    // yet or this panel needs a different skin from the last one
                                    // loaded; ChatPanel.lastIndex is static, so instances share
                                    // it.
                                    if (!ChatPanel.sharedReady || ChatPanel.lastIndex != chatPanel.currentIndex)
                                    {
                                        Image image2 = ImageLoader.getSkinSheet(chatPanel.currentIndex);
                                        setProgress(60, decode(""));
                                        if (image2 == null)
                                        {
                                            // Without a skin sheet, the thread ends here and
                                            // leaves the message and the progress box on screen.
                                            message = decode("");
                                            setProgress(63, decode(""));
                                            repaint();
                                            return;
                                        }
                                        ImageLoader.sliceSheet(image2);
                                        setProgress(75, decode(""));
                                        ImageLoader.preloadImages();
                                        setProgress(85, decode(""));
                                        ImageLoader.loadPalette(chatPanel.currentIndex);
                                        setProgress(90, decode(""));
                                        ChatPanel.lastIndex = chatPanel.currentIndex;
                                    }
                                    chatPanel.update();
                                    setProgress(95, decode(""));
                                    updateSize();
                                    chatPanel.refresh();
                                    setProgress(100, null);
                                    chatPanel.setVisible(true);
                                    break;
                                }
                                try
                                {
                                    Thread.sleep(200L);
                                }
                                catch (Exception exception) { }
                                flag2 = true;
                            }
                        }
                        // Start time of this frame; because every frame is its own pass of
                        // mainLoop, it is taken again before each frame.
                        lastFrameTime = System.currentTimeMillis();
                        exiting = false;
                    }
                    // frame loop
                    while (true)
                    {
                        if (exiting)
                        {
                            if (!flag)
                                break mainLoop;
                            exiting = false;
                        } else
                        {
                            frame:
                            {
                                // After a resize, panel updates pause: with layoutCounter at 0,
                                // frames one to four only count, the fifth calls updateSize, and
                                // updates resume on the sixth.
                                if (needsLayout)
                                {
                                    if (layoutCounter >= 4)
                                        updateSize();
                                    layoutCounter++;
                                    if (!flag)
                                        break frame;
                                }
                                // While a stop thread is pending, frames keep running but the
                                // panel is not updated.
                                if (stopThread == null && chatPanel != null)
                                    chatPanel.update(lastFrameTime);
                            }
                            // Sleep time is frameDelay minus the work done this frame, so 12 ms of
                            // work gives a 38 ms sleep; overruns are clamped to 1 ms because
                            // Thread.sleep rejects negative values.
                            lastFrameTime = (frameDelay - System.currentTimeMillis()) + lastFrameTime;
                            if (lastFrameTime <= 0L)
                                lastFrameTime = 1L;
                            // A garbage collection is requested every 800 frames, about every 40
                            // seconds at the 50 ms target.
                            if (gcCounter <= 0)
                            {
                                System.gc();
                                gcCounter = 800;
                            }
                            gcCounter--;
                            try
                            {
                                if (runner != null)
                                    Thread.sleep(lastFrameTime);
                            }
                            catch (Exception exception1) { }
                            // While runner is set and stopped is clear, the next frame starts
                            // through mainLoop; otherwise the exit path breaks out and cleanup
                            // runs.
                            if (runner != null && !stopped)
                                break;
                            exiting = true;
                        }
                    }
                } while (true);
            }
            catch (Exception exception3) {
                exception3.printStackTrace();
            }
            cleanup();
            if (!flag)
                return;
        }
        // stop thread: give the main loop time, then make it finish
        try
        {
            // Only a thread that found started already true reaches here; stopped is set only if
            // start has not cleared stopThread during the wait.
            Thread.sleep(1500L);
        }
        catch (Exception exception4) {
            exception4.printStackTrace();
        }
        if (stopThread != null)
            stopped = true;
	}

	public void componentMoved(ComponentEvent componentevent)
	{
	}

	public void init()
	{
		// While a stop thread is pending, init leaves the running state untouched.
		if (stopThread != null)
			return;
		codeBase = getCodeBase().toString();
		baseUrlParam = getParameter(decode(""));
		if (baseUrlParam == null || baseUrlParam.length() == 0)
			baseUrlParam = codeBase;
		setLayout(null);
		updateSize();
		// Records the starting size after clamping by updateSize.
		initialWidth = width;
		initialHeight = height;
		try
		{
			// Colours are hexadecimal parameters, so ff8800 gives 0xff8800; the first missing or
			// invalid one throws, leaving it and every later entry at its previous value.
			palette[0] = new Color(Integer.parseInt(getParameter(decode("")), 16));
			palette[1] = new Color(Integer.parseInt(getParameter(decode("")), 16));
			palette[2] = new Color(Integer.parseInt(getParameter(decode("")), 16));
			palette[3] = new Color(Integer.parseInt(getParameter(decode("")), 16));
			palette[4] = new Color(Integer.parseInt(getParameter(decode("")), 16));
		}
		catch (Exception exception) { }
		setBackground(palette[0]);
		addComponentListener(this);
	}

	private static String decode(String s)
	{
		// Each character is XORed with one of five keys chosen by its position modulo 5, so
		// position 7 uses key 117; applying the method twice returns the input.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int index = i;
			char c = chars[index];
			int key;
			switch (i % 5)
			{
				case 0:
					key = 19;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 68;
					break;
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars);
	}

}
