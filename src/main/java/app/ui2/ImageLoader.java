/*
 * Loads and caches the applet's interface images: it cuts a skin sheet into fixed rectangles
 * stored in public static arrays, builds per-skin colour palettes, and fetches named images either
 * at once or through a background thread. Each image cropImage creates is added to pendingImages,
 * which preloadImages then waits on until loaded and clears. getImage with flag false caches a
 * placeholder, queues the name and wakes the thread that init starts; run downloads the image,
 * replaces the cache entry and repaints the waiting component. init increments loadCount and
 * release decrements it, stopping the thread at zero. All state is static and shared by every
 * instance.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;
import java.util.Vector;

import app.ui.TextCodec;
import crypto.StringCodec;
import unnamed.INTChat;

public class ImageLoader
    implements Runnable
{

    static Image baseImage;
    private static INTChat applet;
    public static int loadCount = 0;
    static Thread thread;
    /**
     * True while run is draining the queue; getImage only notifies the thread when this is false,
     * because the draining loop picks up new names by itself.
     */
    static boolean busy = false;
    static boolean running = false;
    static Vector skins;
    /**
     * Cropped images not yet forced to load; filled by cropImage and emptied by preloadImages and
     * at the start of sliceSheet.
     */
    static Vector pendingImages;
    static Vector queue;
    public static Image placeholder;
    /**
     * A 1x1 white image that also marks "no image" in imageCache; getImage turns a cached
     * blankImage into null.
     */
    public static Image blankImage;
    public static String namedImageBase = decodeString("");
    public static String skinBase = decodeString("");
    public static String dataBase = decodeString("");
    /**
     * Maps an image name to its loaded image, the placeholder while its download is queued, or
     * blankImage when none exists.
     */
    public static Hashtable imageCache = new Hashtable();
    /**
     * The component that first asked for a queued name, repainted once run has fetched it.
     */
    static Hashtable waitingComponents = new Hashtable();
    public static Image frameTabs[];
    public static Image rightSlots[];
    public static Image leftSlots[];
    public static Image wideButtons[];
    public static Image narrowButtons[];
    public static Image upArrows[];
    public static Image downArrows[];
    public static Image sideIcons[];
    public static Image edgeIcons[];
    public static Image cornerTops[];
    public static Image scrollBars[];
    public static Image cornerBottoms[];
    public static Image thumbsA[];
    public static Image thumbsB[];
    public static Image tiles[];
    public static Image symbols[];
    public static Image toggles[];
    public static Image checkboxes[];
    public static Image rightHandles[];
    public static Image leftHandles[];
    public static Image rightButtons[];
    public static Image leftButtons[];
    public static Image statusIcons[];
    public static Image panelHeaders[][];
    public static Image wideBars[][];
    public static Image tabTops[][];
    public static Image tabBottoms[][];
    public static Image arrowTiles[][];
    public static Image bigButtons[][];
    public static Image sliderLeft[][];
    public static Image sliderRight[][];
    public static Image sliderMid[][];
    public static Image menuIcons[][];
    public static Image paletteStrip;
    public static Color palette[];
    /**
     * Bold (style 1) and plain (style 0) pairs at sizes 12, 11 and 13.
     */
    public static final Font fonts[] = {
        new Font(decodeString(""), 1, 12), new Font(decodeString(""), 0, 12), new Font(decodeString(""), 1, 11), new Font(decodeString(""), 0, 11), new Font(decodeString(""), 1, 13), new Font(decodeString(""), 0, 13)
    };
    public static boolean paused;

    /**
     * Balances init: each call lowers loadCount, and at zero it clears running and wakes the
     * thread so run leaves its loops and ends.
     */
    public static void release()
    {
        loadCount--;
        if(loadCount == 0)
        {
            running = false;
            synchronized(thread)
            {
                thread.notify();
            }
            thread = null;
        }
    }

    /**
     * Reads alternating name and title fields, so "a;A;b;B" adds two skins named a and b with
     * titles A and B; a trailing unpaired field is ignored.
     */
    public static void loadSkins(String s)
    {
        String as[] = TextCodec.split(s, ';');
        skins.removeAllElements();
        for(int i = 0; i < as.length - 1; i += 2)
            addSkin(as[i + 1], as[i], null, null);
    }

    /**
     * The vectors are created only when null, so a later instance keeps the skins and queue of an
     * earlier one.
     */
    public ImageLoader(INTChat inmchat)
    {
        applet = inmchat;
        if(skins == null)
            skins = new Vector();
        if(pendingImages == null)
            pendingImages = new Vector();
        if(queue == null)
            queue = new Vector();
        String s = applet.getParameter(decodeString(""));
        if(s != null)
            namedImageBase = s;
        String s1 = applet.getParameter(decodeString(""));
        if(s1 != null)
            skinBase = s1;
        String s2 = applet.getParameter(decodeString(""));
        if(s2 != null)
            dataBase = s2;
        blankImage = applet.createImage(1, 1);
        Graphics g = blankImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 1, 1);
        g.dispose();
        // Without this parameter no names are preset; otherwise a further parameter is decoded,
        // split on spaces, and each name cached as blankImage so getImage returns null for it
        // without downloading.
        String s3 = applet.getParameter(decodeString(""));
        if(s3 == null)
            return;
        String as[] = TextCodec.split(StringCodec.decode(applet.getParameter(decodeString(""))), ' ');
        for(int j = 0; j < as.length; j++)
            imageCache.put(as[j], blankImage);
    }

    /**
     * Starts every pending image loading through the toolkit, pausing 10 ms at indexes 0, 10, 20
     * and so on, then polls until all have finished.
     */
    public static void preloadImages()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        for(int j = 0; j < pendingImages.size(); j++)
        {
            toolkit.prepareImage((Image)pendingImages.elementAt(j), -1, -1, null);
            if(j % 10 == 0)
                try
                {
                    Thread.sleep(10L);
                }
                catch(Exception exception) { }
        }

        // Every pass counts the images that have not yet finished, failed or been aborted.
        int k = pendingImages.size();
        while(k > 0)
        {
            k = pendingImages.size();
            for(int l = 0; l < pendingImages.size(); l++)
            {
                int status = toolkit.checkImage((Image)pendingImages.elementAt(l), -1, -1, null);
                // 0x20, 0x40 and 0x80 are the ImageObserver ALLBITS, ERROR and ABORT flags, so a
                // failed image counts as done just like a loaded one.
                if((status & 0x20) != 0 || (status & 0x80) != 0 || (status & 0x40) != 0)
                    k--;
            }

            try
            {
                Thread.sleep(50L);
            }
            catch(Exception exception1) { }
        }
        pendingImages.removeAllElements();
    }

    /**
     * Draws an eight-piece border around the rectangle at (i, j) of width k and height l: 0
     * top-left, 1 left, 2 bottom-left, 3 bottom, 4 bottom-right, 5 right, 6 top-right, 7 top.
     */
    public static void drawFrame(Graphics g, Image aimage[], int i, int j, int k, int l)
    {
        // Edges are tiled in 24-pixel steps from 9 pixels inside each corner; the last tile may
        // stop short of the far corner.
        for(int i1 = j + 9; i1 <= (j + l) - 24; i1 += 24)
        {
            g.drawImage(aimage[1], i, i1, null);
            g.drawImage(aimage[5], (i + k) - 9, i1, null);
        }

        for(int j1 = i + 9; j1 <= (i + k) - 24; j1 += 24)
        {
            g.drawImage(aimage[3], j1, j + l - 9, null);
            g.drawImage(aimage[7], j1, j, null);
        }

        g.drawImage(aimage[0], i, j, null);
        // Covers the gap left by tiling: for x = 0 and width 100 top tiles sit at 9, 33 and 57,
        // ending at 81, this piece at 67 reaches 91, and the corner starts at 91.
        g.drawImage(aimage[7], (i + k) - 33, j, null);
        g.drawImage(aimage[6], (i + k) - 9, j, null);
        g.drawImage(aimage[2], i, (j + l) - 24, null);
        g.drawImage(aimage[3], (i + k) - 33, j + l - 9, null);
        g.drawImage(aimage[4], (i + k) - 9, (j + l) - 24, null);
    }

    /**
     * Cuts the skin sheet at fixed coordinates and returns how many crops it made, or -1 for no
     * sheet; the crops stay in pendingImages for preloadImages.
     */
    public static int sliceSheet(Image image)
    {
        if(image == null)
            return -1;
        // Cleared first so the returned size counts only this sheet's crops.
        pendingImages.removeAllElements();
        arrowTiles = new Image[2][2];
        for(int i = 0; i < 2; i++)
        {
            for(int i1 = 0; i1 < 2; i1++)
                arrowTiles[i][i1] = cropImage(image, 86 + 60 * i + 10 * i1, 24, 9, 5);

        }

        bigButtons = new Image[4][2];
        for(int j = 0; j < 4; j++)
        {
            for(int j1 = 0; j1 < 2; j1++)
                bigButtons[j][j1] = cropImage(image, 55 + 26 * j, 141 + 25 * j1, 25, 24);

        }

        symbols = new Image[7];
        for(int k = 0; k < 7; k++)
            symbols[k] = cropImage(image, 28 + 17 * k, 199, 16, 16);

        checkboxes = new Image[2];
        sideIcons = new Image[2];
        toggles = new Image[2];
        panelHeaders = new Image[3][2];
        for(int l = 0; l < 2; l++)
        {
            checkboxes[l] = cropImage(image, 68, 68 + l * 12, 11, 11);
            sideIcons[l] = cropImage(image, 28, l * 25 + 141, 26, 24);
            toggles[l] = cropImage(image, 12 * l + 68, 44, 10, 10);
            panelHeaders[0][l] = cropImage(image, 182 * l + 1, 109, 63, 30);
            panelHeaders[1][l] = cropImage(image, 182 * l + 65, 109, 57, 30);
            panelHeaders[2][l] = cropImage(image, 182 * l + 123, 109, 59, 30);
        }

        leftButtons = new Image[3];
        rightButtons = new Image[3];
        upArrows = new Image[3];
        downArrows = new Image[3];
        rightHandles = new Image[3];
        leftHandles = new Image[3];
        thumbsA = new Image[3];
        thumbsB = new Image[3];
        wideButtons = new Image[3];
        narrowButtons = new Image[3];
        edgeIcons = new Image[3];
        scrollBars = new Image[3];
        frameTabs = new Image[3];
        rightSlots = new Image[3];
        leftSlots = new Image[3];
        wideBars = new Image[2][3];
        sliderLeft = new Image[3][3];
        sliderRight = new Image[3][3];
        sliderMid = new Image[3][3];
        tabTops = new Image[2][3];
        tabBottoms = new Image[2][3];
        cornerTops = new Image[8];
        cornerBottoms = new Image[8];
        for(int i2 = 0; i2 < 3; i2++)
        {
            leftButtons[i2] = cropImage(image, 159, i2 * 25 + 141, 17, 24);
            rightButtons[i2] = cropImage(image, 177, i2 * 25 + 141, 17, 24);
            upArrows[i2] = cropImage(image, 195, i2 * 25 + 141, 26, 24);
            downArrows[i2] = cropImage(image, 222, i2 * 25 + 141, 26, 24);
            rightHandles[i2] = cropImage(image, 329, 141 + 25 * i2, 17, 24);
            leftHandles[i2] = cropImage(image, 347, 141 + 25 * i2, 17, 24);
            thumbsA[i2] = cropImage(image, 177 + 10 * i2, 2, 9, 24);
            thumbsB[i2] = cropImage(image, 207 + 10 * i2, 2, 9, 24);
            wideButtons[i2] = cropImage(image, 276, i2 * 25 + 141, 52, 24);
            narrowButtons[i2] = cropImage(image, 249, i2 * 25 + 141, 25, 24);
            edgeIcons[i2] = cropImage(image, 1, i2 * 25 + 141, 26, 24);
            scrollBars[i2] = cropImage(image, 46, 25 * i2 + 33, 10, 24);
            frameTabs[i2] = cropImage(image, 18 * i2 + 1, 1, 17, 30);
            rightSlots[i2] = cropImage(image, 257, 25 * i2 + 33, 23, 24);
            leftSlots[i2] = cropImage(image, 281, 25 * i2 + 33, 23, 24);
            for(int j2 = 0; j2 < 2; j2++)
                wideBars[j2][i2] = cropImage(image, 72 * j2 + 113, 25 * i2 + 33, 71, 24);

            for(int k2 = 0; k2 < 3; k2++)
            {
                sliderLeft[i2][k2] = cropImage(image, 305 + 10 * k2, 33 + 25 * i2, 9, 24);
                sliderRight[i2][k2] = cropImage(image, 335 + 10 * k2, 33 + 25 * i2, 9, 24);
                sliderMid[i2][k2] = cropImage(image, 275 + 10 * k2 + 30 * i2, 2, 9, 24);
            }

            tabTops[0][i2] = cropImage(image, 10 * i2 + 86, 2, 9, 21);
            tabTops[1][i2] = cropImage(image, 10 * i2 + 56, 3, 9, 26);
            tabBottoms[0][i2] = cropImage(image, 10 * i2 + 146, 2, 9, 21);
            tabBottoms[1][i2] = cropImage(image, 10 * i2 + 116, 3, 9, 26);
            cornerTops[i2] = cropImage(image, 1, 25 * i2 + 33, 9, 24);
            // Indexes 4 to 6 are read upward: index 4 from y = 83, 5 from y = 58 and 6 from y =
            // 33.
            cornerTops[i2 + 4] = cropImage(image, 36, 83 - 25 * i2, 9, 24);
            cornerBottoms[i2] = cropImage(image, 57, 25 * i2 + 33, 9, 24);
            cornerBottoms[i2 + 4] = cropImage(image, 92, 83 - 25 * i2, 9, 24);
        }

        // Index 3 of both corner arrays is a horizontal 24x9 piece, unlike the 9x24 pieces the
        // loop fills.
        cornerTops[3] = cropImage(image, 11, 98, 24, 9);
        cornerTops[7] = cropImage(image, 11, 33, 24, 9);
        cornerBottoms[3] = cropImage(image, 67, 98, 24, 9);
        cornerBottoms[7] = cropImage(image, 67, 33, 24, 9);
        // The 4x10 strip that loadPalette reads as 40 colours.
        paletteStrip = cropImage(image, 69, 56, 4, 10);
        return pendingImages.size();
    }

    /**
     * previewIcon starts null so getPreviewIcon downloads it on first use.
     */
    static void addSkin(String title, String name, Image sheet, Image image1)
    {
        ThemeSet entry = new ThemeSet();
        entry.name = name;
        entry.title = title;
        entry.previewIcon = null;
        entry.skinSheet = sheet;
        skins.addElement(entry);
    }

    public static int skinCount()
    {
        return skins.size();
    }

    /**
     * Returns false only for an index past the last skin; a palette built earlier is reused.
     */
    public static boolean loadPalette(int i)
    {
        if(i >= skins.size())
            return false;
        ThemeSet entry = (ThemeSet)skins.elementAt(i);
        if(entry.palette != null)
        {
            palette = entry.palette;
            return true;
        }
        int ai[] = new int[40];
        int j = 0;
        PixelGrabber pixelgrabber = null;
        try
        {
            // Reads the strip most recently cut by sliceSheet, row by row with a scan width of 4;
            // any exception sets j to 4 so the text fallback is used.
            pixelgrabber = new PixelGrabber(paletteStrip, 0, 0, 4, 10, ai, 0, 4);
            pixelgrabber.startGrabbing();
        }
        catch(Exception exception)
        {
            j = 4;
        }
        // Wait up to four rounds for the grabber to finish.
        while(j <= 3 && pixelgrabber != null && (pixelgrabber.getStatus() & 0x20) == 0 && (pixelgrabber.getStatus() & 0x80) == 0)
        {
            try
            {
                Thread.sleep(200L);
            }
            catch(InterruptedException interruptedexception)
            {
                j = 4;
            }
            j++;
        }
        // Falls back to a text page under skinBase when grabbing timed out, never started or was
        // aborted; it must have more than 40 fields, of which the first 40 are parsed.
        if(j > 3 || pixelgrabber == null || (pixelgrabber.getStatus() & 0x80) != 0)
        {
            String s = applet.getHTMLPage((new StringBuffer()).append(skinBase).append(entry.name).append(decodeString("")).toString(), 1);
            String as[] = TextCodec.split(s, ';');
            if(as.length > 40)
            {
                int k = 0;
                for(int l = 0; l < 10; l++)
                {
                    for(int i1 = 0; i1 < 4; i1++)
                        ai[l * 4 + i1] = -Integer.parseInt(as[k++], 16);

                }

            }
        }
        // When both sources fail, unfilled entries stay 0 and become black.
        palette = new Color[40];
        for(int j1 = 0; j1 < 10; j1++)
        {
            for(int k1 = 0; k1 < 4; k1++)
                palette[j1 * 4 + k1] = new Color(ai[j1 * 4 + k1]);

        }

        entry.palette = palette;
        skins.setElementAt(entry, i);
        return true;
    }

    /**
     * Builds menuIcons from a 3x3 grid of 9x24 cells only when that parameter is set, and waits
     * for those crops before copying them in.
     */
    public void init()
    {
        menuIcons = new Image[3][3];
        Image aimage[] = new Image[9];
        if(applet.getParameter(decodeString("")) != null)
        {
            Image image = applet.downloadImage(applet.getParameter(decodeString("")), true);
            sliceGrid(image, aimage, 3, 3, 9, 24);
            applet.updateProgress(6);
            preloadImages();
            for(int i = 0; i < 3; i++)
            {
                for(int j = 0; j < 3; j++)
                    menuIcons[i][j] = aimage[i * 3 + j];

            }

        }
        applet.updateProgress(7);
        placeholder = applet.downloadImage((new StringBuffer()).append(namedImageBase).append(decodeString("")).toString());
        if(placeholder == null)
            placeholder = blankImage;
        if(applet.getParameter(decodeString("")) != null) { }
        statusIcons = new Image[5];
        Image image1 = applet.downloadImage(decodeString(""), true);
        // One row of five 28x24 cells; when the download fails sliceGrid returns false and
        // statusIcons stays all null.
        sliceGrid(image1, statusIcons, 1, 5, 28, 24);
        applet.updateProgress(8);
        // One loader thread serves every instance; loadCount still rises on each call so release
        // stops it only after the last matching release.
        if(thread == null)
        {
            thread = new Thread(this, decodeString(""));
            running = true;
            thread.start();
        }
        applet.updateProgress(9);
        loadCount++;
    }

    /**
     * Returns null for an empty name or a name cached as blankImage, a cached image or placeholder
     * otherwise, and for an uncached name either downloads now (flag true) or queues it.
     */
    public static Image getImage(Component component, String s, boolean flag)
    {
        if(s.length() == 0)
            return null;
        Image image = (Image)imageCache.get(s);
        if(image == null)
        {
            if(flag)
            {
                image = applet.downloadImage((new StringBuffer()).append(namedImageBase).append(s).append(decodeString("")).toString());
                imageCache.put(s, image != null ? image : blankImage);
                // Returns the raw download result, which may be null, while the cache holds
                // blankImage for a failed fetch.
                return image;
            }
            queue.addElement(s);
            waitingComponents.put(s, component);
            // Caching the placeholder stops the same name from being queued twice, so a second
            // component asking meanwhile is not registered for repaint.
            imageCache.put(s, placeholder);
            if(!busy && running)
                synchronized(thread)
                {
                    thread.notify();
                }
            return placeholder;
        }
        if(image == blankImage)
            image = null;
        return image;
    }

    /**
     * Downloads a skin's sheet on first request and keeps it; a failed download leaves null, so
     * the next call tries again.
     */
    public static Image getSkinSheet(int i)
    {
        if(i >= skins.size())
            return null;
        ThemeSet entry = (ThemeSet)skins.elementAt(i);
        if(entry.skinSheet == null)
        {
            entry.skinSheet = applet.downloadImage((new StringBuffer()).append(skinBase).append(entry.name).append(decodeString("")).toString(), true);
            skins.setElementAt(entry, i);
        }
        return entry.skinSheet;
    }

    /**
     * Fills aimage row by row with i rows of j cells, each k wide and l high, at index row * j +
     * column; statusIcons cell 3 comes from x = 84, y = 0.
     */
    private static boolean sliceGrid(Image image, Image aimage[], int i, int j, int k, int l)
    {
        if(image == null || aimage == null)
            return false;
        for(int i1 = 0; i1 < i; i1++)
        {
            for(int i2 = 0; i2 < j; i2++)
                aimage[i1 * j + i2] = cropImage(image, i2 * k, i1 * l, k, l);

        }

        return true;
    }

    /**
     * The cropped image loads lazily, so it is registered in pendingImages for preloadImages to
     * force; a null source returns null and registers nothing.
     */
    private static Image cropImage(Image image, int i, int j, int k, int l)
    {
        if(image == null)
            return null;
        FilteredImageSource filteredimagesource = new FilteredImageSource(image.getSource(), new CropImageFilter(i, j, k, l));
        Image image1 = applet.createImage(filteredimagesource);
        pendingImages.addElement(image1);
        return image1;
    }

    /**
     * Always replaces tiles with a fresh 44-entry array, left all null when image is null; tile n
     * is the 15x15 cell at x = 15n.
     */
    public static void setBaseImage(Image image)
    {
        baseImage = image;
        tiles = new Image[44];
        if(image != null)
        {
            sliceGrid(image, tiles, 1, tiles.length, 15, 15);
            preloadImages();
        }
    }

    public void run()
    {
        while(running)
        {
            busy = true;
            while(queue.size() > 0)
            {
                // The name is removed only after its cache entry is replaced, so it stays queued
                // while the download runs.
                String s = (String)queue.elementAt(0);
                Image image = applet.downloadImage((new StringBuffer()).append(namedImageBase).append(s).append(decodeString("")).toString());
                imageCache.put(s, image != null ? image : blankImage);
                queue.removeElementAt(0);
                Component component1 = (Component)waitingComponents.get(s);
                if(component1 != null)
                {
                    waitingComponents.remove(s);
                    // Repainting makes the component call getImage again, which now finds the real
                    // image or null.
                    component1.repaint();
                }
            }
            busy = false;
            // Sleep until getImage queues a name or release stops the loader.
            while(running && thread != null && queue.size() == 0)
            {
                synchronized(thread)
                {
                    try
                    {
                        // Rechecked while holding the thread's monitor, which getImage and release
                        // also hold to notify, so a name queued after the outer check is seen here
                        // instead of waiting forever.
                        if(running && queue.size() == 0)
                            thread.wait();
                    }
                    catch(Exception exception) { }
                }
            }
        }
    }

    /**
     * Downloads a skin's preview on first request; unlike getSkinSheet there is no range check, so
     * an index past the end makes elementAt throw.
     */
    public static Image getPreviewIcon(int i)
    {
        ThemeSet entry = (ThemeSet)skins.elementAt(i);
        if(entry.previewIcon == null)
        {
            entry.previewIcon = applet.downloadImage((new StringBuffer()).append(skinBase).append(entry.name).append(decodeString("")).toString());
            skins.setElementAt(entry, i);
        }
        return entry.previewIcon;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(String s)
    {
        // Because XOR undoes itself, the same routine turns plain text into this form and back;
        // the character at position 7 uses the key for 7 % 5 = 2, that is 0x64.
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int k = j;
            char c = ac[k];
            int key;
            switch(j % 5)
            {
            case 0:
                key = 0x27;
                break;

            case 1:
                key = 0x4c;
                break;

            case 2:
                key = 0x64;
                break;

            case 3:
                key = 0x49;
                break;

            default:
                key = 0x46;
                break;
            }
            ac[k] = (char)(c ^ key);
        }

        return new String(ac);
    }

}
