package app.text;

import app.ui.BufferedPanel;

import app.ui2.ChatPanel;

import java.util.Vector;

public class ElementManager {

	ChatPanel session; // parent session

	String name; // passed to every ServerLink created here
	boolean debugEnabled = false; // when set, periodicSweep broadcasts instead of calling resetAll
	long lastSweep = 0; // time of the last sweep in periodicSweep

	Vector elements; // owned ServerLink connections

	// Codes sent through the links
	public static final char TYPE_0 = 0x0, TYPE_1 = 0x1, TYPE_3 = 0x3, TYPE_2 = 0x2;
	public static final char TYPE_5 = 0x5, TYPE_4 = 0x4, TYPE_6 = 0x6, TYPE_7 = 0x7, TYPE_8 = 0x8;

	public static final char INDEX_0 = 0x0, INDEX_1 = 0x1, INDEX_2 = 0x2, INDEX_3 = 0x3, INDEX_4 = 0x4;
	public static final char INDEX_5 = 0x5, INDEX_6 = 0x6, INDEX_7 = 0x7, INDEX_8 = 0x8, INDEX_9 = 0x9;

	public static final char MSG_40 = 0x40, MSG_42 = 0x42, MSG_43 = 0x43, MSG_41 = 0x41, MSG_44 = 0x44;
	public static final char MSG_4C = 0x4c, MSG_45 = 0x45, MSG_46 = 0x46, MSG_47 = 0x47, MSG_48 = 0x48;
	public static final char MSG_4A = 0x4a, MSG_4B = 0x4b, MSG_57 = 0x57, MSG_49 = 0x49, MSG_51 = 0x51;
	public static final char MSG_4D = 0x4d, MSG_50 = 0x50, MSG_4F = 0x4f, MSG_4E = 0x4e, MSG_55 = 0x55;
	public static final char MSG_56 = 0x56, MSG_9A = 0x9a, MSG_53 = 0x53, MSG_54 = 0x54, MSG_9B = 0x9b;

	public static final char SUB_0 = 0x0, SUB_1 = 0x1, SUB_2 = 0x2, SUB_3 = 0x3, SUB_4 = 0x4;
	public static final char SUB_5 = 0x5, SUB_6 = 0x6, SUB_7 = 0x7, SUB_8 = 0x8, SUB_9 = 0x9;
	public static final char SUB_10 = 0xa, SUB_11 = 0xb, MSG_20 = 0x20, MSG_21 = 0x21, MSG_23 = 0x23;
	public static final char MSG_24 = 0x24, MSG_80 = 0x80, MSG_81 = 0x81, MSG_82 = 0x82, MSG_83 = 0x83;
	public static final char MSG_84 = 0x84, MSG_94 = 0x94, MSG_95 = 0x95, MSG_85 = 0x85, MSG_86 = 0x86;
	public static final char MSG_87 = 0x87, MSG_88 = 0x88, MSG_89 = 0x89, MSG_8A = 0x8a, MSG_8B = 0x8b;
	public static final char MSG_8C = 0x8c, MSG_97 = 0x97, MSG_9C = 0x9c, MSG_9D = 0x9d, MSG_9E = 0x9e;
	public static final char MSG_9F = 0x9f, MSG_A3 = 0xa3, MSG_A0 = 0xa0, MSG_A1 = 0xa1, MSG_5E = 0x5e;
	public static final char MSG_A2 = 0xa2, LEVEL_1 = 0x1, LEVEL_2 = 0x2, LEVEL_3 = 0x3, MSG_8D = 0x8d;
	public static final char MSG_8E = 0x8e, MSG_8F = 0x8f, MSG_90 = 0x90, MSG_91 = 0x91, MSG_98 = 0x98;

	public static final char MSG_92 = 0x92, MSG_93 = 0x93, MSG_A5 = 0xa5, MSG_A9 = 0xa9, MSG_A4 = 0xa4;
	public static final char MSG_A6 = 0xa6, MSG_5B = 0x5b, STATUS_0 = 0x0, STATUS_1 = 0x1, STATUS_2 = 0x2, STATUS_3 = 0x3;
	public static final char MSG_59 = 0x59, MSG_58 = 0x58, MSG_AA = 0xaa, MSG_A7 = 0xa7, MSG_5A = 0x5a;

	public static final char MSG_5C = 0x5c, MSG_A8 = 0xa8, MSG_AB = 0xab, MSG_5D = 0x5d, MSG_A4_ALT = 0xa4;
	public static final char OPTION_2 = 0x2, OPTION_3 = 0x3, MSG_96 = 0x96;

	public static final int ANY_ID = -2; // first element that matches anything
	public static final int NO_ID = -1; // every element

	// Resets and removes disconnected links that are no longer held
	public void purgeFinished() {
		for (int i = 0; i < elements.size(); i++) {
			ServerLink q = (ServerLink) elements.elementAt(i);
			if (q.disconnected && (q.counter <= 0 || !q.connected)) {
				q.reset();
				elements.removeElement(q);
				// stay on this index after the removal
				i--;
			}
		}
	}

	// If any link has something pending, sends MSG_4D to the disconnected ones and clears every pending flag
	public void resetAll() {
		for (int i = 0; i < elements.size(); i++) {
			if (((ServerLink) elements.elementAt(i)).sendPending) {
				for (int k = 0; k < elements.size(); k++) {
					ServerLink q = (ServerLink) elements.elementAt(k);
					if (q.disconnected) {
						q.send(MSG_4D);
					}
					q.sendPending = false;
				}
				return;
			}
		}
	}

	// Runs at most once every five minutes
	public void periodicSweep(long now) {
		if ((now - lastSweep) > 5 * 60 * 1000) {
			lastSweep = now;

			if (debugEnabled) {
				broadcastCode(MSG_4D, null, NO_ID);
				if (!ServerLink.debug) {
					return;
				}
			}
			resetAll();
		}
	}

	public ElementManager(ChatPanel sessionPanel, String name) {
		this.session = sessionPanel;
		this.name = name;
		this.elements = new Vector();
	}

	// True if any element reports isConnected()
	public boolean anyActive() {
		for (int i = 0; i < elements.size(); i++) {
			ServerLink q = (ServerLink) elements.elementAt(i);
			if (q.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public void setDebugEnabled(boolean log) {
		debugEnabled = log;
	}

	// Resets and removes all ServerLinks
	public void clearAll() {
		for (int i = 0; i < elements.size(); i++) {
			ServerLink q = (ServerLink) elements.elementAt(i);
			q.reset();
		}
		elements.removeAllElements();
	}

	// Finds the element with this id and increments its hold counter
	public ServerLink acquireElement(int elementId) {
		ServerLink match = findById(elementId);
		if (match != null) {
			match.counter++;
		}
		return match;
	}

	public void sendCode(char type, int elementId) {
		broadcastCode(type, null, elementId);
	}

	// NO_ID sends to every element with data, any other id only to the first match
	public void broadcastCode(char type, String extra, int elementId) {
		for (int i = 0; i < elements.size(); i++) {
			ServerLink q = (ServerLink) elements.elementAt(i);
			if (q.data == null) {
				continue;
			}
			if (elementId == NO_ID) {
				q.sendMessage(type, extra);
				continue;
			}
			if (elementId == ANY_ID || q.id == elementId) {
				q.sendMessage(type, extra);
				return;
			}
		}
	}

	// Reuses a matching link; otherwise starts a new one and returns null
	public ServerLink findOrCreate(int port, int elementId) {
		for (int i = 0; i < elements.size(); i++) {
			ServerLink candidate = (ServerLink) elements.elementAt(i);
			if (candidate.connected && candidate.disconnected && candidate.port == port
					&& (candidate.counter <= 0 || candidate.id == elementId)) {
				candidate.id = elementId;
				candidate.setThreadName(decode("") + elementId);
				return candidate;
			}
		}
		ServerLink created = new ServerLink(session, name, port, elementId);
		elements.addElement(created);
		created.startThread();
		if (BufferedPanel.panelGuard != 0) {
			ServerLink.debug = true;
		}
		return null;
	}

	// returns the FIRST matching element; ANY_ID returns the first element while any is connected
	public ServerLink findById(int elementId) {
		if (elementId == ANY_ID && anyActive()) {
			return (ServerLink) elements.elementAt(0);
		}
		for (int i = 0; i < elements.size(); i++) {
			if (((ServerLink) elements.elementAt(i)).getId() == elementId) {
				return (ServerLink) elements.elementAt(i);
			}
		}
		return null;
	}

	// Restarts all elements regardless of connection state
	public void updateAll() {
		for (int i = 0; i < elements.size(); i++) {
			ServerLink q = (ServerLink) elements.elementAt(i);
			q.restart();
		}
	}

	// XOR with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 73;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 89;
				break;
			default:
				key = 2;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
