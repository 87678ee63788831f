/*
 * Keeps the entry list as a doubly linked chain of MenuBuilder2 nodes from head to tail, ordered
 * by sortKey, while the entries table maps each key to its node so lookups skip the walk.
 * loadRecords parses packed records into addEntry calls, and removeEntries splits a key list into
 * removeEntry calls; both report to the controller with the ADD and REMOVE prefixes and tell the
 * view how many rows changed above its top. Adding and removing are synchronized on the cache. A
 * separate worker thread repeatedly downloads an image named by an applet parameter while the
 * session mode allows it.
 */
package app.ui2;

import app.ui.TextCodec;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

class ImageCache implements Runnable {
    int attempts;
    ChatPanel host;
    String imageUrl;
    ChatSession controller;
    Thread worker;
    /**
     * Starts at -1, meaning idle. startCooldown sets it to 1800 and each tickCooldown lowers it by
     * one, so 1801 ticks bring it back to -1; loadRecords only sends notices while it is below
     * zero.
     */
    int cooldown;
    Image image;
    MenuBuilder2 current;
    NodeTreePanel view;
    boolean loading;
    /**
     * Pause between image downloads in milliseconds: 30000 by default, replaced in startWorker
     * when the pause parameter is present.
     */
    int pauseMillis;
    /**
     * Keys whose info was requested from the server in loadRecords; handleRecord removes each key
     * when the answer arrives.
     */
    Vector pendingKeys;
    MenuBuilder2 tail;
    /**
     * Same value as the 300-entry threshold written literally in the notification checks of
     * removeEntry and loadRecords.
     */
    static final int MAX_ENTRIES = 300;
    Hashtable entries;
    MenuBuilder2 head;

    public void tickCooldown() {
        if (cooldown >= 0) {
            cooldown--;
        }
    }

    /**
     * The view's top row key lets callers count entries that sort before the visible top. Without
     * a view it is 0.
     */
    int getTopRowKey() {
        if (view != null) {
            return view.topRowKey;
        } else {
            return 0;
        }
    }

    // Clear all items and notify the app
    synchronized void reset() {
        head = tail = null;
        current = null;
        worker = null;
        pendingKeys.removeAllElements();
        entries.clear();
        // The chain and the table have both just been emptied, so the view is laid out again
        // instead of only repainted.
        flushView();
    }

    public ImageCache(ChatPanel bp, ChatSession ln) {
        entries = new Hashtable();
        loading = false;
        attempts = 0;
        pauseMillis = 30000;
        cooldown = -1;
        controller = ln;
        host = bp;
        pendingKeys = new Vector();
    }

    // Update the UI
    void refreshView() {
        if (view != null) {
            view.repaint();
        }
    }

    // Whether the entry is selected
    boolean isSelected(String s) {
        MenuBuilder2 j = getEntry(s);
        if (j != null) {
            return j.selected;
        } else {
            return false;
        }
    }

    // Toggle item status
    void setActive(String s, boolean flag) {
        MenuBuilder2 j = (MenuBuilder2) entries.get(s);
        if (j != null) {
            // Repaints only when the flag actually changes, so repeated calls with the same value
            // cost nothing.
            if (j.checkable != flag) {
                j.checkable = flag;
                refreshView();
            }
        }
    }

    // Look up an entry by key
    MenuBuilder2 getEntry(String s) {
        return (MenuBuilder2) entries.get(s);
    }

    // Start the cooldown
    void startCooldown() {
        cooldown = 1800;
    }

    // Update the state of an element
    void setIcon(String s, int i) {
        MenuBuilder2 j = (MenuBuilder2) entries.get(s);
        // A locked entry only accepts icon 0. An unlocked entry accepts any index below the tile
        // count, for example 0 to 7 with eight tiles. An unchanged value causes no repaint.
        if (j != null && j.icon != i && ((j.locked && i == 0) || (!j.locked && i < ImageLoader.tiles.length))) {
            j.icon = i;
            refreshView();
        }
    }

    // Set the level of an entry
    void setLevel(String s, int i) {
        MenuBuilder2 j = (MenuBuilder2) entries.get(s);
        if (j != null) {
            j.level = i;
            refreshView();
        }
        // The session level follows the logged-in user's own key even when that key has no entry
        // in the table.
        if (s.equals(host.userLogin)) {
            controller.setLevel(i);
        }
    }

    // Get the level of an entry, or -1
    int getLevel(String s) {
        MenuBuilder2 j = (MenuBuilder2) entries.get(s);
        if (j != null) {
            return j.level;
        } else {
            return -1;
        }
    }

    // Remove several entries listed in a null-separated string
    void removeEntries(String s, boolean notify) {
        boolean rd = ImageLoader.paused;
        int usedRows = 0;
        // Each key in s must end with '\0'. A key that starts with '\001' has that marker dropped,
        // so "a\0\001b\0" removes "a" and "b". A missing terminator makes indexOf return -1, and
        // substring then throws.
        for (int i = 0, topRowKey = getTopRowKey(); (i < s.length() || rd); ) {
            int k = s.indexOf('\0', i);
            MenuBuilder2 l2;
            if (s.charAt(i) == '\001') {
                l2 = removeEntry(s.substring(i + 1, k), notify);
                if (rd)
                    l2 = removeEntry(s.substring(i, k), notify);
            } else
                l2 = removeEntry(s.substring(i, k), notify);
            // Each removed entry that sorted before the top row lowers the count, so removing two
            // entries above the top scrolls the view by -2.
            if (l2 != null && l2.sortKey < topRowKey)
                usedRows--;
            i = k + 1;
        }

        updateCount(usedRows);
    }

    // Remove an entry by key
    synchronized MenuBuilder2 removeEntry(String s, boolean notify) {
        boolean rd = ImageLoader.paused;
        if (s == null || s.length() == 0)
            return null;
        MenuBuilder2 j = getEntry(s);
        if (j != null) {
            // Unlinking keeps head and tail consistent: a removed tail passes that role to its
            // predecessor, and a node with no predecessor was the head, so its successor becomes
            // the head.
            if (j == tail) {
                tail = j.previous;
            }
            if (j.previous == null) {
                head = j.next;
                if (head != null)
                    head.previous = null;
            } else {
                j.previous.next = j.next;
                if (j.next != null)
                    j.next.previous = j.previous;
            }
            // The node's links are cleared so that it no longer reaches the chain.
            j.next = null;
            j.previous = null;
            entries.remove(s);
            // The notice goes out only while the session mode is -1, and then only if the table
            // now holds fewer than 300 entries or the controller level is at least 3.
            if (notify && (entries.size() < 300 || controller.level >= 3) && controller.mode == -1) {
                // At level 3 and above, the entry's stored info is appended to the notice when it
                // is not empty.
                if (controller.level >= 3 && j.info != null && j.info.length() > 0) {
                    controller.send(null, REMOVE_PREFIX + s + decode("") + j.info);
                    if (rd) {
                        controller.send(null, REMOVE_PREFIX + s);
                    }
                } else {
                    controller.send(null, REMOVE_PREFIX + s);
                }
            }
            // Forgets the selection if it pointed at the removed node, so select stops sending
            // commands for it.
            if (j.equals(current)) {
                current = null;
            }
            j.clear();
        }
        return j;
    }

    // Handle an info record for an entry
    void handleRecord(String str) {
        // The record is key, '\0', info, '\0', then four packed characters. A record that lacks
        // either separator is ignored.
        int sep = str.indexOf('\0');
        int nullIndex = str.indexOf('\0', sep + 1);

        if (sep < 0 || nullIndex < 0) {
            return;
        }

        String key = TextCodec.mapChars(str.substring(0, sep));
        String info = str.substring(sep + 1, nullIndex);
        MenuBuilder2 user = (MenuBuilder2) entries.get(key);

        // A pending key means loadRecords asked for this info. The first answer fills an empty
        // info field and sends the deferred add notice, now carrying the info.
        if (pendingKeys.contains(key)) {
            pendingKeys.removeElement(key);

            if (user != null && (user.info == null || user.info.length() == 0)) {
                user.info = info;

                controller.send(null, ADD_PREFIX + key + decode("") + user.info);
            }

            // When ImageLoader.paused is false, a record that answered a pending request is not
            // displayed.
            if (!ImageLoader.paused) {
                return;
            }
        }

        // The four characters after the second separator are packed into one value, which is then
        // split as a count of seconds.
        int encodedTime = TextCodec.packBytes(str, nullIndex + 1, 4);

        // The value is split into hours, minutes and seconds: for example, 3725 gives 1, 2 and 5.
        String displayText = key + decode("") +
                info + decode("") +
                (encodedTime / 3600) + decode("") +
                (encodedTime % 3600 / 60) + decode("") +
                (encodedTime % 60) + decode("");

        // The host's active suffix is added only to the user's own record, and only at level 3 or
        // above.
        if (key.equals(host.userLogin) && controller.level >= 3) {
            displayText += decode("") + host.activeSuffix + decode("");
        }

        // For known entries, the label for their level is appended, so the level must index into
        // menuLabels.
        if (user != null) {
            displayText += decode("") + MenuBuilder2.menuLabels[user.level];
        }

        host.showInfo(displayText, false);

    }

    // Add an entry in sorted order, or return the existing one
    synchronized MenuBuilder2 addEntry(String s, int i, int j, boolean flag, boolean flag1, boolean flag2) {
        boolean rd = ImageLoader.paused;
        // A key that already exists returns its node unchanged, so duplicates are never inserted
        // and the flags passed in are ignored.
        MenuBuilder2 l1 = getEntry(s);
        if (l1 != null)
            return l1;
        l1 = new MenuBuilder2(s, i, j, flag, flag1, flag2);
        // Adding the logged-in user also sets the session level from the new entry's level.
        if (s.equals(host.userLogin))
            controller.setLevel(j);
        // The first node becomes both head and tail.
        if (head == null) {
            tail = l1;
            head = l1;
            if (!rd) {
                entries.put(s, l1);
                return l1;
            }
        }
        MenuBuilder2 j2;
        // With 3000 entries or more, an entry below level 3 starts its walk at the tail. It then
        // lands just before or after the tail instead of at its sorted position, which avoids
        // walking a long chain.
        if (entries.size() < 3000 || l1.level >= 3)
            j2 = head;
        else
            j2 = tail;
        if (rd) {
            j2 = tail;
        }
        // The walk passes nodes with a smaller sortKey, and nodes with an equal sortKey whose
        // label compareKeys ranks above the new key. For sortKeys 1 and 3 and a new key with 2, it
        // passes 1, stops at 3 and inserts the new node between them.
        while (l1.sortKey >= j2.sortKey && (l1.sortKey != j2.sortKey || TextCodec.compareKeys(j2.label, s) > 0)) {
            // When the walk runs off the end, the new node is appended and becomes the tail.
            if (j2.next == null) {
                j2.next = l1;
                l1.previous = j2;
                entries.put(s, l1);
                tail = l1;
                return l1;
            }
            j2 = j2.next;
            if (rd) {
                break;
            }
        }
        // Otherwise the new node is placed just before j2. If j2 had no predecessor, the new node
        // becomes the head.
        l1.next = j2;
        l1.previous = j2.previous;
        if (j2.previous != null) {
            j2.previous.next = l1;
            if (rd)
                head = l1;
        } else {
            head = l1;
        }
        j2.previous = l1;
        entries.put(s, l1);
        return l1;
    }

    void flushView() {
        if (view != null)
            view.relayout();
    }

    void updateCount(int i) {
        if (view != null)
            view.scrollBy(i);
    }

    /**
     * Downloads the image, repaints and sleeps, and keeps repeating while controller.mode is
     * neither -1 nor 2 and worker is still set. reset clears worker, which ends the loop at its
     * next check. On exit the image is dropped.
     */
    public void run() {
        for (boolean rd = ImageLoader.paused; ; ) {
            if (controller.mode != -1) {
                if (rd) {
                    break;
                }
                if (controller.mode != 2 && worker != null) {
                    image = host.applet.downloadImage(imageUrl);
                    refreshView();
                    // An interrupt from stopWorker only cuts the current pause short. The
                    // exception is swallowed, and the loop then checks the mode again.
                    try {
                        Thread.sleep(pauseMillis);
                    } catch (Exception ignored) {
                    }
                    continue;
                }
            }
            worker = null;
            break;
        }
        image = null;
    }

    int size() {
        return entries.size();
    }

    // Parse a packed list of entries and add them
    void loadRecords(String s, boolean notify, boolean flag1) {
        boolean rd = ImageLoader.paused;
        System.currentTimeMillis();
        int usedRows = 0;
        int topRowKey = getTopRowKey();
        // Only lists longer than 30 characters set the loading flag, which the repaint below can
        // show until the loop ends.
        if (s.length() > 30) {
            loading = true;
        }
        refreshView();
        // Each record is a flags byte, a level character, the key and then '\0'. The loop needs at
        // least four characters left to start a record.
        for (int i = 0; i < s.length() - 3; ) {
            int sep = s.indexOf('\0', i + 2);
            if (sep >= 0) {
                String key;
                // Once a key starts with '\001', flag1 stays true for the rest of the list, and
                // later keys are taken as they stand.
                if (!flag1 && s.charAt(i + 2) == '\001') { // check for escape
                    flag1 = true;
                    key = TextCodec.mapChars(s.substring(i + 3, sep));
                    if (rd) {
                        key = TextCodec.mapChars(s.substring(i + 2, sep));
                    }
                } else {
                    key = TextCodec.mapChars(s.substring(i + 2, sep));
                }
                // Only keys of 1 to 17 characters are added. Otherwise parsing resumes at the
                // separator itself.
                if (sep > i + 2 && sep < i + 20) {
                    // The low six bits of the flags byte give the second constructor argument, bit
                    // 128 gives the first flag and bit 64 gives the third.
                    int flags = s.charAt(i) & 255;
                    MenuBuilder2 k1 = addEntry(
                            key,
                            flags & 63,
                            s.charAt(i + 1),
                            (flags & 128) != 0,
                            flag1,
                            (flags & 64) == 64
                    );
                    // Notices follow the same limits as removeEntry, with one more: nothing is
                    // sent while the cooldown is running.
                    if (notify && (entries.size() < 300 || controller.level >= 3) &&
                            cooldown < 0 && controller.mode == -1) {
                        // Below level 3 and from level 5 up, the add notice goes out at once. At
                        // levels 3 and 4, the key is queued, its info is cleared, and message
                        // '\006' asks for the info; handleRecord later sends the notice together
                        // with it.
                        if (controller.level < 3 || controller.level >= 5) {
                            controller.send(null, ADD_PREFIX + key);
                        } else {
                            pendingKeys.addElement(key);
                            k1.info = null;
                            controller.connection.sendMessage(
                                    '\006',
                                    TextCodec.toLatinText(key) + '\0'
                            );
                        }
                    }
                    // Entries added before the top row raise the count, so the view can scroll by
                    // that many rows when the loop ends.
                    if (k1.sortKey < topRowKey) {
                        usedRows++;
                    }
                    i = sep + 1;
                } else {
                    i = sep;
                }
            } else {
                break;
            }
        }

        loading = false;
        updateCount(usedRows);
    }

    // Return the entry at the given position in the list
    MenuBuilder2 getEntryAt(int row) {
        boolean rd = ImageLoader.paused;
        MenuBuilder2 startNode = head;
        // Follows next links from the head row times, so row 0 gives the head and any row past the
        // end gives null.
        for (int i = 0; i < row; i++) {
            if (rd || startNode == null) {
                return startNode;
            }
            startNode = startNode.next;
        }
        return startNode;
    }

    // Run a command
    public void select(String s) {
        if (current == null) {
            return;
        } else {
            // The command is aimed at the selected entry by passing its label to the session as
            // the selected nick first.
            controller.selectedNick = current.label;
            controller.sendCommand(s);
            return;
        }
    }

    // Start the image loading thread
    void startWorker() {
        if (worker != null) {
            return;
        } else {
            image = null;
        }
        // The pause parameter is given in seconds: a value of 45 gives 45000 ms. A non-numeric
        // value makes parseInt throw.
        if (host.applet.getParameter(decode("")) != null) {
            pauseMillis = 1000 * Integer.parseInt(host.applet.getParameter(decode("")));
        }
        imageUrl = host.applet.getParameter(decode(""));
        // The thread starts only when the image URL parameter is present and not empty.
        if (imageUrl != null && imageUrl.length() > 0) {
            worker = new Thread(this, decode(""));
            worker.start();
        }
    }

    // Stop the image loading thread
    void stopWorker() {
        if (worker != null) {
            try {
                // Interrupting does not clear worker, so run keeps looping unless the mode or
                // reset stops it.
                worker.interrupt();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Both prefixes begin with '\001' and a tab, followed by a decoded word.
     */
    static final String REMOVE_PREFIX = "" + '\001' + '\t' + decode("");
    static final String ADD_PREFIX = "" + '\001' + '\t' + decode("");

    /**
     * Uses the same five-position XOR scheme as the other classes, but with its own key
     * characters.
     */
    private static String decode(String str) {
        char[] a = str.toCharArray();
        int n = a.length;
        for (int i = 0; i < n; i++)
            a[i] = (char) (a[i] ^ ((i % 5 == 0) ? '4' : ((i % 5 == 1) ? 'Z' : ((i % 5 == 2) ? 'j' : ((i % 5 == 3) ? 'v' : '/')))));
        return new String(a);
    }
}
