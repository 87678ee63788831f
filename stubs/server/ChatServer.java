// Stand-in for the chat server and its web server, which can't be had. It keeps its accounts, rooms, members,
// friends, mail and settings in memory and plays a chat server plainly: it checks logins, relays what one client
// sends to the clients it concerns, and answers each request from the state it holds. No canned answers: every
// reply is computed from the state. It speaks ServerLink's framing with the type codes of ElementManager, the ones
// that ChatPanel.handleMessage dispatches; the web part is a tiny HTTP/1.0 server (GET only, one request per connection).
// Run: java --limit-modules java.se -cp target/classes server.ChatServer <chatPort> <httpPort> [codebaseDir]
//      [nick:password:level ...]   (listens on 127.0.0.1 only; without accounts there are only guests)
// Activation codes: every account gets a random 9-digit code when it is added (main prints them;
// activationCode(nick) reads it, setActivationCode(nick, code) replaces it).
package server;

import app.text.ElementManager;
import app.ui.TextCodec;
import crypto.Md5Digest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

public class ChatServer
{
	// The rooms: folder, name, id, mode (0 normal, 1 moderated, 2 special)
	static final Object[][] ROOMS = {
			{ "Chat", "Lobby", 1, 0 }, { "Chat", "Talk", 2, 0 }, { "Chat", "Stage", 3, 1 }, { "Chat", "Quiz", 4, 0 },
			{ "Help", "Help", 155, 0 } };
	static final String MOTD = "Welcome to the chat stand-in. Be kind to each other.";
	static final String[] NOT_AVAILABLE = { "kickip", "banip", "bantime", "unban", "unbanip", "newguest", "guestoff",
			"errors" };
	static final int COMPRESS_OVER = 1000;
	static final Md5Digest codec = new Md5Digest();
	static final SecureRandom random = new SecureRandom();

	static class Account
	{
		String nick, password, key = "";
		int level, userId;
		boolean activated;
		String code, activatedCode = "", email = "", sequence = "1", blob = "", phoneHash = "";
		int colour;
		List<Friend> friends = new ArrayList<Friend>();
		List<Mail> mail = new ArrayList<Mail>();
	}

	static class Friend
	{
		String name, group;
		boolean checked;
	}

	static class Mail
	{
		int id;
		String sender, text, date;
		boolean read;
	}

	static class Room
	{
		int id, mode;
		String folder, name, topic = "";
		LinkedHashMap<Client, Integer> members = new LinkedHashMap<Client, Integer>(); // member -> level in the room
		Quiz quiz; // the quiz running in the room, or null
		List<Line> lines = new ArrayList<Line>(); // the lines that went to its moderators, by id
	}

	// A line of a moderated room: waiting for a moderator (state 0), approved (1) or dropped (2)
	static class Line
	{
		int id, state;
		String nick, text;
	}

	// A room's quiz: its host, the kind of question the players answer, the open question, the ranking
	static class Quiz
	{
		Client host;
		char tag; // the host's key: its winner messages ('\003') end with TextCodec.xorChars('\017', tag)
		int side; // the kind of question the players were told they answer (the 'Y' byte 1: 1 mode A, 0 mode B)
		int correct = -1; // the right answer of the open question, -1 while none is open
		Set<Client> answered = new HashSet<Client>();
		LinkedHashMap<Account, Integer> scores = new LinkedHashMap<Account, Integer>(); // registered players' points
	}

	final File codebase;
	int chatPort, httpPort;
	ServerSocket chatSocket, httpSocket;
	Thread chatAccept, httpAccept;
	volatile boolean stopped;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by lower-case nick
	final Map<String, Integer> nameIds = new HashMap<String, Integer>(); // friend ids of names without an account
	int nextNameId = 100000, nextMailId = 1, nextLineId = 1;
	final LinkedHashMap<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	final List<Client> clients = new ArrayList<Client>(); // every connection, logged in or not
	final Map<String, List<String>> forms = new HashMap<String, List<String>>(); // quiz winners' forms by lower-case nick

	public ChatServer(int chatPort, int httpPort, File codebase)
	{
		this.chatPort = chatPort;
		this.httpPort = httpPort;
		this.codebase = codebase;
		for (Object[] r : ROOMS)
		{
			Room room = new Room();
			room.folder = (String) r[0];
			room.name = (String) r[1];
			room.id = (Integer) r[2];
			room.mode = (Integer) r[3];
			rooms.put(room.id, room);
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.out.println("usage: ChatServer <chatPort> <httpPort> [codebaseDir] [nick:password:level ...]");
			return;
		}
		int first = 2;
		File dir = new File("codebase");
		if (args.length > 2 && args[2].indexOf(':') < 0)
		{
			dir = new File(args[2]);
			first = 3;
		}
		ChatServer server = new ChatServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), dir);
		for (int i = first; i < args.length; i++)
		{
			String[] a = args[i].split(":", 3);
			server.addAccount(a[0], a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
			System.out.println("account " + a[0] + ": activation code " + server.activationCode(a[0]));
		}
		server.start();
		System.out.println("chat on 127.0.0.1:" + server.chatPort() + ", web on http://127.0.0.1:" + server.httpPort()
				+ "/ (code base " + dir + ")");
	}

	// ---- public API (main and tests) ----

	public void start() throws IOException
	{
		InetAddress local = InetAddress.getByName("127.0.0.1");
		chatSocket = new ServerSocket(chatPort, 50, local);
		httpSocket = new ServerSocket(httpPort, 50, local);
		chatPort = chatSocket.getLocalPort();
		httpPort = httpSocket.getLocalPort();
		chatAccept = new Thread(new Runnable()
		{
			public void run()
			{
				acceptChat();
			}
		}, "chat-accept");
		httpAccept = new Thread(new Runnable()
		{
			public void run()
			{
				acceptHttp();
			}
		}, "http-accept");
		chatAccept.start();
		httpAccept.start();
	}

	public void stop()
	{
		List<Client> all;
		synchronized (this)
		{
			stopped = true;
			all = new ArrayList<Client>(clients);
		}
		close(chatSocket);
		close(httpSocket);
		for (Client c : all)
			c.close();
		try // the listening sockets are really closed once their accept threads have left accept()
		{
			chatAccept.join(2000);
			httpAccept.join(2000);
		}
		catch (InterruptedException e)
		{
		}
	}

	public int chatPort()
	{
		return chatPort;
	}

	public int httpPort()
	{
		return httpPort;
	}

	public synchronized void addAccount(String nick, String password, int level)
	{
		Account a = new Account();
		a.nick = nick;
		a.password = password;
		a.level = level;
		a.userId = accounts.size() + 1;
		a.code = String.valueOf(100000000 + random.nextInt(900000000));
		accounts.put(nick.toLowerCase(), a);
	}

	public synchronized String activationCode(String nick)
	{
		return account(nick).code;
	}

	public synchronized void setActivationCode(String nick, String code)
	{
		account(nick).code = code;
	}

	public synchronized boolean isActivated(String nick)
	{
		return account(nick).activated;
	}

	public synchronized String settingsBlob(String nick)
	{
		return account(nick).blob;
	}

	public synchronized String email(String nick)
	{
		return account(nick).email;
	}

	// The phone-service password hash last sent ('\b'+'\0'): Md5Digest.encode(salt of that connection, password)
	public synchronized String phoneHash(String nick)
	{
		return account(nick).phoneHash;
	}

	public synchronized int colour(String nick)
	{
		return account(nick).colour;
	}

	public synchronized List<String> onlineUsers()
	{
		List<String> list = new ArrayList<String>();
		for (Client c : clients)
			if (c.nick != null)
				list.add(c.nick);
		return list;
	}

	public synchronized List<String> roomMembers(int roomId)
	{
		List<String> list = new ArrayList<String>();
		Room room = rooms.get(roomId);
		if (room != null)
			for (Client c : room.members.keySet())
				list.add(c.nick);
		return list;
	}

	public synchronized List<String> friends(String nick)
	{
		List<String> list = new ArrayList<String>();
		for (Friend f : account(nick).friends)
			list.add(f.name);
		return list;
	}

	public synchronized String friendGroup(String nick, String friend)
	{
		Friend f = findFriend(account(nick), friend);
		return f == null ? null : f.group;
	}

	public synchronized List<Integer> mailIds(String nick)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (Mail m : account(nick).mail)
			list.add(m.id);
		return list;
	}

	public synchronized boolean isMailRead(String nick, int mailId)
	{
		return findMail(account(nick), mailId).read;
	}

	public synchronized String mailText(String nick, int mailId)
	{
		return findMail(account(nick), mailId).text;
	}

	public synchronized String mailSender(String nick, int mailId)
	{
		return findMail(account(nick), mailId).sender;
	}

	// The points of nick in the quiz of the room (0 when none)
	public synchronized int quizPoints(int roomId, String nick)
	{
		Quiz q = rooms.get(roomId).quiz;
		Integer points = q == null ? null : q.scores.get(accounts.get(nick.toLowerCase()));
		return points == null ? 0 : points;
	}

	// The forms nick sent back ('\001' and ']'), in order
	public synchronized List<String> quizForms(String nick)
	{
		List<String> list = forms.get(nick.toLowerCase());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	// The texts of the lines waiting for the moderators of a room
	public synchronized List<String> waitingLines(int roomId)
	{
		List<String> list = new ArrayList<String>();
		for (Line l : rooms.get(roomId).lines)
			if (l.state == 0)
				list.add(l.text);
		return list;
	}

	// ---- values and frames ----

	static String u16(int n)
	{
		return TextCodec.toHex(n);
	}

	static String i32(int n)
	{
		return TextCodec.toHexBytes(n, 4);
	}

	static String fld32(int n)
	{
		return TextCodec.encodedFour + i32(n);
	}

	static String str(String s)
	{
		return u16(s.length() + 1) + s + '\0';
	}

	static String u8(int n)
	{
		return String.valueOf((char) (n & 255));
	}

	static byte[] deflate(String s)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(bytes);
			out.write(TextCodec.toBytes(s));
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	// Reads the fields of a payload in order
	static class Reader
	{
		final String s;
		int pos;

		Reader(String s, int pos)
		{
			this.s = s;
			this.pos = pos;
		}

		int fld32()
		{
			int n = TextCodec.packBytes(s, pos, 2);
			int v = TextCodec.packBytes(s, pos + 2, n);
			pos += 2 + n;
			return v;
		}

		String str()
		{
			int n = TextCodec.packBytes(s, pos, 2);
			String v = s.substring(pos + 2, pos + 2 + n - 1);
			pos += 2 + n;
			return v;
		}

		String rest()
		{
			return s.substring(pos);
		}
	}

	static String randomText(int n)
	{
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	static void close(java.io.Closeable c)
	{
		try
		{
			if (c != null)
				c.close();
		}
		catch (IOException e)
		{
		}
	}

	// ---- one chat connection ----

	class Client implements Runnable
	{
		final Socket socket;
		OutputStream out;
		final String salt = randomText(8);
		String nick, key;
		Account account;
		long loginTime;
		int colour;
		final Set<String> ignored = new HashSet<String>(); // lower-case nicks
		boolean held; // moderation option 'W' 1: new waiting lines are not pushed to this moderator
		Quiz quiz; // the quiz whose panel this client shows (it has had that quiz's ranking), or null

		Client(Socket socket)
		{
			this.socket = socket;
		}

		// Sends one message; payloads over 1000 chars go deflated inside a MSG_8B
		void send(char type, String payload)
		{
			byte[] body;
			if (payload.length() > COMPRESS_OVER)
			{
				body = deflate(type + payload);
				type = ElementManager.MSG_8B;
			}
			else
				body = TextCodec.toBytes(payload);
			byte[] frame = new byte[body.length + 3];
			frame[0] = (byte) (frame.length & 255);
			frame[1] = (byte) (frame.length >> 8 & 255);
			frame[2] = (byte) type;
			System.arraycopy(body, 0, frame, 3, body.length);
			synchronized (this)
			{
				try
				{
					out.write(frame);
					out.flush();
				}
				catch (IOException e)
				{
					close();
				}
			}
		}

		void close()
		{
			ChatServer.close(socket);
		}

		public void run()
		{
			try
			{
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				send(ElementManager.MSG_80, salt);
				byte[] header = new byte[3];
				while (true)
				{
					in.readFully(header);
					int length = (header[0] & 255) | (header[1] & 255) << 8;
					if (length < 3)
						break;
					byte[] payload = new byte[length - 3];
					in.readFully(payload);
					handle(this, (char) (header[2] & 255), TextCodec.bytesToString(payload, 0, payload.length));
				}
			}
			catch (IOException e)
			{
			}
			close();
			disconnected(this);
		}
	}

	void acceptChat()
	{
		while (!stopped)
		{
			try
			{
				Client c = new Client(chatSocket.accept());
				synchronized (this)
				{
					if (stopped) // accepted while stop() was closing the listener
					{
						c.close();
						break;
					}
					clients.add(c);
				}
				new Thread(c, "chat-client").start();
			}
			catch (IOException e)
			{
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	// ---- state lookups ----

	Account account(String nick)
	{
		Account a = accounts.get(nick.toLowerCase());
		if (a == null)
			throw new IllegalArgumentException("no account " + nick);
		return a;
	}

	Client online(String nick)
	{
		for (Client c : clients)
			if (c.nick != null && c.nick.equalsIgnoreCase(nick))
				return c;
		return null;
	}

	static Friend findFriend(Account a, String name)
	{
		for (Friend f : a.friends)
			if (f.name.equalsIgnoreCase(name))
				return f;
		return null;
	}

	static Mail findMail(Account a, int id)
	{
		for (Mail m : a.mail)
			if (m.id == id)
				return m;
		return null;
	}

	Room roomByName(String name)
	{
		for (Room r : rooms.values())
			if (r.name.equalsIgnoreCase(name))
				return r;
		return null;
	}

	List<Room> roomsOf(Client c)
	{
		List<Room> list = new ArrayList<Room>();
		for (Room r : rooms.values())
			if (r.members.containsKey(c))
				list.add(r);
		return list;
	}

	static String roomNames(List<Room> list)
	{
		StringBuilder b = new StringBuilder();
		for (Room r : list)
			b.append(b.length() > 0 ? ", " : "").append(r.name);
		return b.toString();
	}

	// Friend id of a name: the account's user id, else an id given to the name the first time it is asked
	int friendId(String name)
	{
		Account a = accounts.get(name.toLowerCase());
		if (a != null)
			return a.userId;
		Integer id = nameIds.get(name.toLowerCase());
		if (id == null)
		{
			id = nextNameId++;
			nameIds.put(name.toLowerCase(), id);
		}
		return id;
	}

	// ---- message builders ----

	String roomTree()
	{
		StringBuilder b = new StringBuilder();
		String folder = null;
		for (Room r : rooms.values())
		{
			if (!r.folder.equals(folder))
			{
				if (folder != null)
					b.append('}');
				folder = r.folder;
				b.append('[').append(folder).append("]{");
			}
			b.append(r.name).append('|').append(r.id).append('|').append(r.members.size()).append('|').append(r.mode)
					.append('#');
		}
		if (folder != null)
			b.append('}');
		return b.toString();
	}

	static String record(Client c, int level)
	{
		return u8(0) + u8(level) + c.nick + '\0';
	}

	String settingsState(Account a)
	{
		return u8(a.activated ? 1 : 0) + "\0\0\0" + a.email + '\0' + a.activatedCode + '\0' + a.sequence + '\0' + a.blob;
	}

	String friendsList(Account a)
	{
		LinkedHashMap<String, List<Friend>> groups = new LinkedHashMap<String, List<Friend>>();
		for (Friend f : a.friends)
		{
			if (!groups.containsKey(f.group))
				groups.put(f.group, new ArrayList<Friend>());
			groups.get(f.group).add(f);
		}
		StringBuilder b = new StringBuilder("FRIENDS\0");
		b.append(u8(groups.size()));
		for (Map.Entry<String, List<Friend>> g : groups.entrySet())
		{
			b.append(u8(g.getValue().size())).append(g.getKey()).append('\0');
			for (Friend f : g.getValue())
				b.append(i32(friendId(f.name))).append(u8((online(f.name) != null ? 1 : 0) | (f.checked ? 2 : 0)))
						.append(f.name).append('\0');
		}
		return b.toString();
	}

	// One friend status record: id, name, the rooms the friend is in now (none when offline)
	String friendRecord(String name)
	{
		Client c = online(name);
		List<Room> in = c == null ? new ArrayList<Room>() : roomsOf(c);
		StringBuilder b = new StringBuilder(i32(friendId(name))).append(name).append('\0').append(u8(in.size()));
		for (Room r : in)
			b.append(u16(r.id)).append(r.name).append('\0').append(i32(0));
		return b.toString();
	}

	static String mailRecord(Mail m)
	{
		return m.id + "\001" + m.sender + "\001" + (m.read ? 'R' : 'N') + "\001" + m.date + "\001" + (m.read ? "" : "0")
				+ "\001" + m.text;
	}

	// ---- pushes ----

	void pushOccupancy(Room r)
	{
		for (Client c : clients)
			if (c.nick != null)
				c.send(ElementManager.MSG_94, fld32(r.id) + fld32(r.members.size()));
	}

	// Tells every online user who has x as a friend where x is now
	void pushFriendStatus(Client x)
	{
		for (Client c : clients)
			if (c.account != null && c != x)
			{
				Friend f = findFriend(c.account, x.nick);
				if (f != null)
					c.send(ElementManager.MSG_A3, friendRecord(f.name));
			}
	}

	void toRoom(Room r, char type, String payload)
	{
		for (Client c : r.members.keySet())
			c.send(type, payload);
	}

	void system(Client c, int roomId, String text)
	{
		c.send(ElementManager.MSG_8A, fld32(roomId) + text);
	}

	// ---- the chat protocol ----

	synchronized void handle(Client c, char type, String p)
	{
		if (stopped)
			return;
		try
		{
			if (type == 'T')
				c.send(ElementManager.MSG_9B, "");
			else if (c.nick == null)
			{
				if (type == ElementManager.MSG_41)
					login(c, new Reader(p, 0));
			}
			else
				dispatch(c, type, p);
		}
		catch (RuntimeException e)
		{
			System.err.println("ChatServer: bad message " + (int) type + " from " + c.nick + ": " + e);
		}
	}

	void login(Client c, Reader r)
	{
		String nick = r.str();
		String hash = r.str();
		if (!nick.matches("[A-Za-z0-9_-]{1,17}"))
		{
			c.send(ElementManager.MSG_81, "\n");
			return;
		}
		Account a = accounts.get(nick.toLowerCase());
		if (a != null && (hash.length() == 0 || !hash.equalsIgnoreCase(codec.encode(TextCodec.toBytes(c.salt), a.password))))
		{
			c.send(ElementManager.MSG_81, "\b");
			return;
		}
		if (online(nick) != null)
		{
			String base = nick;
			String suggestion;
			for (int n = 1;; n++)
			{
				if (base.length() + String.valueOf(n).length() > 17)
					base = base.substring(0, 17 - String.valueOf(n).length());
				suggestion = base + n;
				if (online(suggestion) == null && !accounts.containsKey(suggestion.toLowerCase()))
					break;
			}
			c.send(ElementManager.MSG_81, "\0" + suggestion);
			return;
		}
		c.nick = a != null ? a.nick : nick;
		c.account = a;
		c.key = randomText(8);
		c.loginTime = System.currentTimeMillis();
		if (a != null)
		{
			a.key = c.key;
			c.colour = a.colour;
		}
		c.send(ElementManager.MSG_82, c.nick + '\0' + (a != null ? a.userId : 0) + '\0' + c.key + '\0'
				+ (a != null ? a.level : 0) + '\0');
		c.send(ElementManager.MSG_84, roomTree());
		if (a != null) // after the room tree: the state's favourite rooms are nodes of it
			c.send(ElementManager.MSG_83, settingsState(a));
		if (a != null)
			c.send(ElementManager.MSG_9F, friendsList(a));
		c.send(ElementManager.MSG_8C, "Welcome to the chat, " + c.nick);
		pushFriendStatus(c);
	}

	void dispatch(Client c, char type, String p)
	{
		switch (type)
		{
		case ElementManager.MSG_42: // 'B' join
			join(c, rooms.get(new Reader(p, 0).fld32()));
			break;
		case ElementManager.MSG_43: // 'C' leave
		{
			Room room = rooms.get(new Reader(p, 0).fld32());
			if (room != null && room.members.containsKey(c))
				leave(c, room, "");
			break;
		}
		case ElementManager.MSG_45: // 'E' room line
		{
			Reader r = new Reader(p, 0);
			Room room = rooms.get(r.fld32());
			if (room != null && room.members.containsKey(c) && room.mode == 1 && room.members.get(c) < 3)
				queueLine(room, c, coloured(c, r.rest()));
			else if (room != null && room.members.containsKey(c))
				post(room, c.nick, coloured(c, r.rest()));
			break;
		}
		case ElementManager.MSG_46: // 'F' private line
		{
			Reader r = new Reader(p, 0);
			String to = r.str();
			privateLine(c, to, r.rest());
			break;
		}
		case ElementManager.MSG_47: // 'G' command
		{
			Reader r = new Reader(p, 0);
			int roomId = r.fld32();
			command(c, roomId, r.rest());
			break;
		}
		case ElementManager.MSG_55: // 'U' status of all friends
			if (c.account != null)
			{
				StringBuilder b = new StringBuilder();
				for (Friend f : c.account.friends)
					b.append(friendRecord(f.name));
				c.send(ElementManager.MSG_A3, b.toString());
			}
			break;
		case ElementManager.MSG_56: // 'V' status of one name
			c.send(ElementManager.MSG_A0, friendRecord(new Reader(p, 0).str()));
			break;
		case ElementManager.TYPE_6: // '\006' nick: the info record an operator's member list asks for
			whoisRecord(c, p.substring(0, p.indexOf('\0')));
			break;
		case ElementManager.TYPE_2: // '\002' colour
			c.colour = p.charAt(0) - 1;
			if (c.account != null)
				c.account.colour = c.colour;
			break;
		case ElementManager.TYPE_8: // '\b' account requests
			if (c.account != null)
				accountRequest(c, c.account, p.charAt(0), new Reader(p, 1));
			break;
		case ElementManager.MSG_59: // 'Y' the quiz host's question: kind, threshold, right answer, the players' question
		{
			Room room = hostedRoom(c);
			Reader r = new Reader(p, 0);
			int side = r.fld32();
			r.fld32();
			int correct = r.fld32();
			String question = p.substring(r.pos + 2, r.pos + 2 + TextCodec.packBytes(p, r.pos, 2));
			if (room == null)
				break;
			Quiz q = room.quiz;
			q.correct = correct;
			q.answered.clear();
			if (side != q.side)
			{
				q.side = side;
				for (Client m : room.members.keySet())
					if (m != q.host)
						quizOn(room, m);
			}
			toRoom(room, ElementManager.MSG_59, fld32(room.id) + question);
			break;
		}
		case ElementManager.MSG_58: // 'X' a player's answer to the open question of its room: to the room, right ones to the host
		{
			int slot = new Reader(p, 0).fld32();
			int id = c.account != null ? c.account.userId : 0;
			for (Room room : roomsOf(c))
			{
				Quiz q = room.quiz;
				if (q == null || q.correct < 0 || q.host == c || !q.answered.add(c))
					continue;
				toRoom(room, ElementManager.MSG_58, fld32(room.id) + u8(slot) + i32(id) + c.nick + '\0');
				if (slot == q.correct)
					q.host.send(ElementManager.MSG_A8, fld32(room.id) + i32(id) + c.nick + '\0');
			}
			break;
		}
		case ElementManager.MSG_5A: // 'Z' the host ends the question: the right answer to the room
		{
			Room room = hostedRoom(c);
			if (room != null && room.quiz.correct >= 0)
			{
				toRoom(room, ElementManager.MSG_5A, fld32(room.id) + u8(room.quiz.correct));
				room.quiz.correct = -1;
			}
			break;
		}
		case ElementManager.MSG_5B: // '[' mode A: points to a registered player ('\001', user id, points)
		{
			Room room = hostedRoom(c);
			Reader r = new Reader(p, 1);
			int id = r.fld32();
			int points = r.fld32();
			for (Account a : accounts.values())
				if (room != null && a.userId == id)
					award(room, a, points);
			break;
		}
		case ElementManager.TYPE_3: // '\003' mode B: a winner (nick, the host's key) gets a point and is asked for the form
		{
			Room room = hostedRoom(c);
			String nick = p.substring(0, p.indexOf('\0'));
			Client w = online(nick);
			if (room == null || w == null || !room.members.containsKey(w)
					|| p.charAt(nick.length() + 1) != TextCodec.xorChars('\017', room.quiz.tag))
				break;
			if (w.account != null)
				award(room, w.account, 1);
			w.send(ElementManager.MSG_5D, fld32(room.id) + w.nick);
			break;
		}
		case ElementManager.MSG_4A: // 'J' the quiz host's result line: to its room as its line (others': moderation)
		{
			Room room = hostedRoom(c);
			if (room == null)
				moderation(c, type, p);
			else
				toRoom(room, ElementManager.MSG_88, fld32(room.id) + c.nick + '\0' + p);
			break;
		}
		case ElementManager.MSG_49: // 'I' the quiz host's invitation (its title) to everyone online outside the room
		{
			Room room = hostedRoom(c);
			if (room == null) // others': the moderation's refresh
				moderation(c, type, p);
			else if (p.length() > 2)
			{
				String title = new Reader(p, 0).str().substring(1);
				for (Client o : clients)
					if (o.nick != null && !room.members.containsKey(o))
						system(o, 0, c.nick + " invites you to the quiz " + title + " in the room " + room.name);
			}
			break;
		}
		case ElementManager.TYPE_1: // '\001' and ']': a quiz winner's form, kept
		case ElementManager.MSG_5D:
			forms.computeIfAbsent(c.nick.toLowerCase(), k -> new ArrayList<String>()).add(p);
			break;
		case ElementManager.MSG_4B: // 'K' 'W' '@' 'D': the moderation window's
		case ElementManager.MSG_57:
		case ElementManager.MSG_40:
		case ElementManager.MSG_44:
			moderation(c, type, p);
			break;
		default: // 'S' echo, 'M'
			break;
		}
	}

	// ---- the moderation ----

	// The moderation window's messages (they name no room): for the moderated room where c is a moderator (level >= 3)
	void moderation(Client c, char type, String p)
	{
		Room room = null;
		for (Room r : roomsOf(c))
			if (r.mode == 1 && r.members.get(c) >= 3)
				room = r;
		if (room == null)
			return;
		switch (type)
		{
		case ElementManager.MSG_4A: // 'J' the moderator's own line: straight to the room
			post(room, c.nick, coloured(c, p));
			break;
		case ElementManager.MSG_4B: // 'K' code, i32 id[, text]: 0 approve a waiting line, 1 delete an approved one, 2 reject a waiting one
		{
			int code = p.charAt(0);
			Line l = null;
			for (Line x : room.lines)
				if (x.id == TextCodec.packBytes(p, 1, 4) && x.state == (code == 1 ? 1 : 0))
					l = x;
			if (l == null)
				break;
			l.state = code == 0 ? 1 : 2;
			if (code == 0)
				post(room, l.nick, l.text);
			for (Client m : moderators(room)) // the other moderators' windows follow (MSG_92)
				if (m != c)
					m.send(ElementManager.MSG_92, fld32(room.id) + u8(code) + i32(l.id) + p.substring(5));
			break;
		}
		case ElementManager.MSG_49: // 'I' refresh: the waiting lines again
			for (Line l : room.lines)
				if (l.state == 0)
					sendWaiting(c, room, l);
			break;
		case ElementManager.MSG_57: // 'W' option: 1 holds the new lines back from this moderator until it refreshes
			c.held = p.charAt(0) == 1;
			system(c, room.id, c.held ? "moderation: new lines wait until you refresh" : "moderation: new lines come in again");
			break;
		case ElementManager.MSG_40: // '@' nick + text + '\0'...: the text goes to that member as c's private line
		{
			String head = p.substring(0, p.indexOf('\0'));
			String nick = prefixName(roomMembers(room.id), head);
			if (nick == null)
			{
				system(c, room.id, "not in this room: " + head);
				break;
			}
			Client t = online(nick);
			if (!t.ignored.contains(c.nick.toLowerCase()))
				t.send(ElementManager.MSG_89, c.nick + '\0' + head.substring(nick.length()));
			system(c, room.id, "sent to " + nick + ": " + head.substring(nick.length()));
			break;
		}
		case ElementManager.MSG_44: // 'D' u16 user id, nick + ... + '\0'...: the nick's waiting lines are rejected
		{
			List<String> nicks = new ArrayList<String>();
			for (Line l : room.lines)
				if (l.state == 0)
					nicks.add(l.nick);
			String nick = prefixName(nicks, p.substring(2, p.indexOf('\0', 2)));
			int n = 0;
			for (Line l : room.lines)
				if (l.state == 0 && l.nick.equals(nick))
				{
					l.state = 2;
					n++;
					for (Client m : moderators(room))
						m.send(ElementManager.MSG_92, fld32(room.id) + u8(2) + i32(l.id));
				}
			system(c, room.id, nick == null ? "no waiting lines of that nick" : n + " waiting lines of " + nick + " rejected");
			break;
		}
		}
	}

	// A line of nick to the room's members, but those who ignore nick
	void post(Room room, String nick, String text)
	{
		for (Client m : room.members.keySet())
			if (!m.ignored.contains(nick.toLowerCase()))
				m.send(ElementManager.MSG_88, fld32(room.id) + nick + '\0' + text);
	}

	// A line of a user in a moderated room waits for the moderators; those who do not hold get it (MSG_98)
	void queueLine(Room room, Client c, String text)
	{
		Line l = new Line();
		l.id = nextLineId++;
		l.nick = c.nick;
		l.text = text;
		room.lines.add(l);
		for (Client m : moderators(room))
			if (!m.held)
				sendWaiting(m, room, l);
	}

	// MSG_98: u8 ignored (the moderator ignores the nick), i32 id, nick + '\0', the line as the window lists it
	void sendWaiting(Client m, Room room, Line l)
	{
		m.send(ElementManager.MSG_98, fld32(room.id) + u8(m.ignored.contains(l.nick.toLowerCase()) ? 1 : 0) + i32(l.id) + l.nick
				+ '\0' + item(l));
	}

	// A line as the moderation window lists it and the archive holds it: '\0', nick, '\0', ": ", text
	static String item(Line l)
	{
		return "\0" + l.nick + '\0' + ": " + l.text;
	}

	List<Client> moderators(Room room)
	{
		List<Client> list = new ArrayList<Client>();
		for (Map.Entry<Client, Integer> m : room.members.entrySet())
			if (m.getValue() >= 3)
				list.add(m.getKey());
		return list;
	}

	// MSG_95 (the room, its mode, the own level); a moderator of a moderated room then gets the ids of the waiting
	// (MSG_91 index 0) and approved (index 1) lines, which its window loads from the archive
	void sendRoom(Client c, Room room, int level)
	{
		c.send(ElementManager.MSG_95, fld32(room.id) + u8(room.mode + 1) + u8(level) + room.name + '\0');
		for (int state = 0; state < 2 && room.mode == 1 && level >= 3; state++)
		{
			StringBuilder b = new StringBuilder(fld32(room.id)).append(u8(state));
			for (Line l : room.lines)
				if (l.state == state)
					b.append(i32(l.id));
			c.send(ElementManager.MSG_91, b.toString());
		}
	}

	// The longest of the names that starts s, or null
	static String prefixName(List<String> names, String s)
	{
		String best = null;
		for (String n : names)
			if (s.startsWith(n) && (best == null || n.length() > best.length()))
				best = n;
		return best;
	}

	// ---- the quiz ----

	// Opens c's quiz panel: the host's window (side 2 and its key) or a player's panel for the kind of question the
	// players answer now; then, if that opens the panel, the whole ranking: 56-byte rows (nick and NULs in 48 bytes,
	// i32 user id, i32 points). Later changes reach the open panels through award's MSG_5C.
	void quizOn(Room room, Client c)
	{
		Quiz q = room.quiz;
		c.send(ElementManager.MSG_AA, fld32(room.id) + (c == q.host ? u8(2) + q.tag : u8(q.side)));
		if (c.quiz == q)
			return;
		c.quiz = q;
		StringBuilder b = new StringBuilder(fld32(room.id));
		for (Map.Entry<Account, Integer> e : q.scores.entrySet())
		{
			b.append(e.getKey().nick);
			for (int i = e.getKey().nick.length(); i < 48; i++)
				b.append('\0');
			b.append(i32(e.getKey().userId)).append(i32(e.getValue()));
		}
		c.send(ElementManager.MSG_AB, b.toString());
	}

	void endQuiz(Room room)
	{
		room.quiz = null;
		toRoom(room, ElementManager.MSG_A7, fld32(room.id));
	}

	// The room whose quiz c hosts, or null
	Room hostedRoom(Client c)
	{
		for (Room r : rooms.values())
			if (r.quiz != null && r.quiz.host == c)
				return r;
		return null;
	}

	// Points to a registered player: the room's ranking gets a new row (0, id, nick, points) or the points to add (1, id, points)
	void award(Room room, Account a, int points)
	{
		Integer old = room.quiz.scores.get(a);
		room.quiz.scores.put(a, (old == null ? 0 : old) + points);
		toRoom(room, ElementManager.MSG_5C, fld32(room.id) + (old == null ? u8(0) + fld32(a.userId) + str(a.nick) + fld32(points)
				: u8(1) + fld32(a.userId) + fld32(points)));
	}

	void join(Client c, Room room)
	{
		if (room == null)
			return;
		boolean fresh = !room.members.containsKey(c);
		if (fresh)
			room.members.put(c, c.account != null ? c.account.level : 0);
		int level = room.members.get(c);
		sendRoom(c, room, level);
		StringBuilder list = new StringBuilder(fld32(room.id));
		for (Map.Entry<Client, Integer> m : room.members.entrySet())
			list.append(record(m.getKey(), m.getValue()));
		c.send(ElementManager.MSG_85, list.toString());
		if (room.quiz != null)
			quizOn(room, c);
		if (!fresh)
			return;
		for (Client m : room.members.keySet())
			if (m != c)
				m.send(ElementManager.MSG_86, fld32(room.id) + record(c, level));
		pushOccupancy(room);
		pushFriendStatus(c);
	}

	// Removes c from the room; reason null = disconnected (nothing more is sent to c, whose friends are told once
	// after all its rooms), else c gets MSG_93 and its friends its new status
	void leave(Client c, Room room, String reason)
	{
		room.members.remove(c);
		if (c.quiz == room.quiz)
			c.quiz = null;
		if (room.quiz != null && room.quiz.host == c)
			endQuiz(room);
		if (reason != null)
			c.send(ElementManager.MSG_93, fld32(room.id) + reason);
		toRoom(room, ElementManager.MSG_87, fld32(room.id) + c.nick + '\0');
		pushOccupancy(room);
		if (reason != null)
			pushFriendStatus(c);
	}

	synchronized void disconnected(Client c)
	{
		clients.remove(c);
		if (c.nick == null || stopped)
			return;
		for (Room room : roomsOf(c))
			leave(c, room, null);
		pushFriendStatus(c);
	}

	// The sender's nick colour ('\002') before the text of a line relayed for it, as the colour code ItemList draws
	static String coloured(Client c, String text)
	{
		return c.colour > 0 ? "\001" + (char) c.colour + text : text;
	}

	void privateLine(Client c, String to, String text)
	{
		text = coloured(c, text);
		Client t = online(to);
		if (t == null)
		{
			system(c, 0, to + " is not online");
			return;
		}
		if (!t.ignored.contains(c.nick.toLowerCase()))
			t.send(ElementManager.MSG_89, c.nick + '\0' + text);
		c.send(ElementManager.MSG_89, '\001' + t.nick + '\0' + text);
	}

	void whoisRecord(Client c, String nick)
	{
		Client t = online(nick);
		if (t == null)
			return;
		int roomId = 0;
		for (Room r : roomsOf(t))
			if (r.members.containsKey(c))
				roomId = r.id;
		c.send(ElementManager.MSG_A2, whoisInfo(roomId, t));
	}

	String whoisInfo(int roomId, Client t)
	{
		List<Room> in = roomsOf(t);
		return fld32(roomId) + t.nick + '\0' + (t.account != null ? "registered" : "guest")
				+ (in.isEmpty() ? ", in no room" : ", in " + roomNames(in)) + '\0'
				+ i32((int) ((System.currentTimeMillis() - t.loginTime) / 1000));
	}

	void command(Client c, int roomId, String line)
	{
		int sp = line.indexOf(' ');
		String cmd = (sp < 0 ? line : line.substring(0, sp)).toLowerCase();
		String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
		String first = arg.indexOf(' ') < 0 ? arg : arg.substring(0, arg.indexOf(' '));
		String tail = arg.indexOf(' ') < 0 ? "" : arg.substring(arg.indexOf(' ') + 1);
		Room room = rooms.get(roomId);
		Integer ownLevel = room == null ? null : room.members.get(c);
		boolean operator = ownLevel != null && ownLevel >= 3;
		Client target = first.length() > 0 ? online(first) : null;
		if (Arrays.asList(NOT_AVAILABLE).contains(cmd))
		{
			system(c, roomId, cmd + ": not available on this server");
			return;
		}
		switch (cmd)
		{
		case "whois":
			if (target == null)
				system(c, roomId, "no such user");
			else
				c.send(ElementManager.MSG_A2, whoisInfo(roomId, target));
			break;
		case "whereis":
			if (target == null)
				system(c, roomId, first + " is offline");
			else if (roomsOf(target).isEmpty())
				system(c, roomId, target.nick + " is online, in no room");
			else
				system(c, roomId, target.nick + " is in " + roomNames(roomsOf(target)));
			break;
		case "info":
		{
			StringBuilder b = new StringBuilder();
			for (Room r : rooms.values())
				b.append(b.length() > 0 ? ", " : "").append(r.name).append(' ').append(r.members.size());
			system(c, roomId, "users online: " + onlineUsers().size() + "; rooms: " + b);
			break;
		}
		case "topic":
			if (room == null || ownLevel == null)
				system(c, roomId, "topic: not in this room");
			else if (arg.length() == 0)
				system(c, roomId, "topic: " + room.topic);
			else if (!operator)
				system(c, roomId, "topic: operators only");
			else
			{
				room.topic = arg;
				for (Client m : room.members.keySet())
					system(m, room.id, "topic: " + arg);
			}
			break;
		case "motd":
			system(c, roomId, MOTD);
			break;
		case "msg":
			privateLine(c, first, tail);
			break;
		case "kick":
			if (!operator)
				system(c, roomId, "kick: operators only");
			else if (target == null || !room.members.containsKey(target))
				system(c, roomId, "kick: " + first + " is not in this room");
			else
			{
				leave(target, room, "kicked by " + c.nick);
				for (Client m : room.members.keySet())
					system(m, room.id, target.nick + " was kicked by " + c.nick);
			}
			break;
		case "join":
		{
			Room r = roomByName(arg);
			if (r == null)
				system(c, roomId, "join: no such room " + arg);
			else
				join(c, r);
			break;
		}
		case "ignore":
			if (first.length() == 0)
				system(c, roomId, "ignore: whom?");
			else
			{
				c.ignored.add(first.toLowerCase());
				system(c, roomId, "ignoring " + first);
			}
			break;
		case "ignoreoff":
			if (c.ignored.remove(first.toLowerCase()))
				system(c, roomId, "no longer ignoring " + first);
			else
				system(c, roomId, first + " was not ignored");
			break;
		case "ignored":
			system(c, roomId, c.ignored.isEmpty() ? "ignored: nobody" : "ignored: " + String.join(", ", c.ignored));
			break;
		case "blue":
			if (!operator)
				system(c, roomId, "blue: operators only");
			else
				for (Client m : room.members.keySet())
					system(m, room.id, arg);
			break;
		case "blueall":
			if (!operator)
				system(c, roomId, "blueall: operators only");
			else
				for (Room r : rooms.values())
					for (Client m : r.members.keySet())
						system(m, r.id, arg);
			break;
		case "privall":
			if (!operator)
				system(c, roomId, "privall: operators only");
			else
				for (Client m : room.members.keySet())
					if (m != c && !m.ignored.contains(c.nick.toLowerCase()))
						m.send(ElementManager.MSG_89, c.nick + '\0' + arg);
			break;
		case "quiz": // the operator starts the room's quiz (everyone gets a panel, the operator the host's window)
		case "scores": // while one runs: the asker's panel again (the ranking if it was closed)
			if (room == null || ownLevel == null)
				system(c, roomId, cmd + ": not in this room");
			else if (room.quiz == null && (!operator || cmd.equals("scores")))
				system(c, roomId, cmd + ": no quiz in this room");
			else if (room.quiz != null)
				quizOn(room, c);
			else
			{
				room.quiz = new Quiz();
				room.quiz.host = c;
				room.quiz.tag = (char) ('A' + random.nextInt(26));
				for (Client m : room.members.keySet())
					quizOn(room, m);
			}
			break;
		case "quizoff": // the host or an operator ends the quiz; a player closes its own panel
			if (room == null || room.quiz == null)
				system(c, roomId, "quizoff: no quiz in this room");
			else if (operator || room.quiz.host == c)
				endQuiz(room);
			else
			{
				if (c.quiz == room.quiz)
					c.quiz = null;
				c.send(ElementManager.MSG_A7, fld32(room.id));
			}
			break;
		case "moderate": // the room's lines wait for its moderators; hidden: only the operators are told
		case "moderatehidden":
		case "moderateoff":
			if (!operator)
				system(c, roomId, cmd + ": operators only");
			else
			{
				room.mode = cmd.equals("moderateoff") ? 0 : 1;
				for (Line l : room.lines)
					if (l.state == 0 && room.mode == 0)
						l.state = 2;
				for (Map.Entry<Client, Integer> m : room.members.entrySet())
				{
					sendRoom(m.getKey(), room, m.getValue());
					if (!cmd.equals("moderatehidden") || m.getValue() >= 3)
						system(m.getKey(), room.id, room.name + (room.mode == 1 ? " is moderated now" : " is not moderated any more"));
				}
			}
			break;
		case "moderated":
		{
			List<Room> list = new ArrayList<Room>();
			for (Room r : rooms.values())
				if (r.mode == 1)
					list.add(r);
			system(c, roomId, "moderated: " + (list.isEmpty() ? "none" : roomNames(list)));
			break;
		}
		case "guest":
		case "unguest":
			if (!operator)
				system(c, roomId, cmd + ": operators only");
			else if (target == null || !room.members.containsKey(target))
				system(c, roomId, cmd + ": " + first + " is not in this room");
			else
			{
				int level = cmd.equals("guest") ? 0 : 1;
				room.members.put(target, level);
				toRoom(room, ElementManager.MSG_8D, fld32(room.id) + u8(level) + target.nick);
			}
			break;
		default:
			system(c, roomId, "unknown command");
		}
	}

	// '\b' + sub-code: friends, mail and settings of the logged-in account
	void accountRequest(Client c, Account a, char sub, Reader r)
	{
		switch (sub)
		{
		case ElementManager.SUB_0: // new phone-service password: its hash with this connection's salt
			a.phoneHash = r.rest();
			break;
		case ElementManager.SUB_1: // settings blob
			a.blob = r.str();
			break;
		case ElementManager.SUB_2: // new mail: recipient, text
		{
			String to = r.str();
			String text = r.str().replace('\001', ' ').replace('\002', ' ');
			Account t = accounts.get(to.toLowerCase());
			if (t == null)
			{
				system(c, 0, to + ": no such account");
				break;
			}
			Mail m = new Mail();
			m.id = nextMailId++;
			m.sender = c.nick;
			m.text = text;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			m.date = format.format(new Date());
			t.mail.add(m);
			for (Client o : clients)
				if (o.account == t)
					o.send(ElementManager.MSG_9D, mailRecord(m));
			break;
		}
		case ElementManager.SUB_3: // email
			a.email = r.str();
			break;
		case ElementManager.SUB_4: // add friend: name, group
		{
			String name = r.str();
			String group = r.str();
			Friend f = findFriend(a, name);
			if (f == null)
			{
				f = new Friend();
				f.name = name;
				a.friends.add(f);
			}
			f.group = group;
			break;
		}
		case ElementManager.SUB_5: // remove friend by id
		{
			int id = r.fld32();
			for (Friend f : new ArrayList<Friend>(a.friends))
				if (friendId(f.name) == id)
					a.friends.remove(f);
			break;
		}
		case ElementManager.SUB_6: // delete mail: u16 byte length of the ids (the client sends 4 x n), then i32 ids
		{
			String ids = r.s.substring(r.pos + 2);
			for (int i = 0; i + 4 <= ids.length(); i += 4)
			{
				Mail m = findMail(a, TextCodec.packBytes(ids, i, 4));
				if (m != null)
					a.mail.remove(m);
			}
			break;
		}
		case ElementManager.SUB_7: // mail read
		{
			Mail m = findMail(a, r.fld32());
			if (m != null)
				m.read = true;
			break;
		}
		case ElementManager.SUB_8: // friend checked flag: checked, id
		{
			boolean checked = r.fld32() != 0;
			int id = r.fld32();
			for (Friend f : a.friends)
				if (friendId(f.name) == id)
					f.checked = checked;
			break;
		}
		default:
			break;
		}
	}

	// ---- the web server ----

	void acceptHttp()
	{
		while (!stopped)
		{
			try
			{
				final Socket s = httpSocket.accept();
				if (stopped)
				{
					close(s);
					break;
				}
				new Thread(new Runnable()
				{
					public void run()
					{
						serveHttp(s);
					}
				}, "http-request").start();
			}
			catch (IOException e)
			{
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	void serveHttp(Socket s)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			String request = in.readLine();
			String line;
			while ((line = in.readLine()) != null && line.length() > 0)
				;
			String path = request.split(" ")[1];
			String query = null;
			int q = path.indexOf('?');
			if (q >= 0)
			{
				query = path.substring(q + 1);
				path = path.substring(0, q);
			}
			if (query != null && path.equals("/") && params(query).containsKey("user"))
			{
				respond(s, 200, "text/plain", webRequest(params(query)));
				return;
			}
			if (query != null && path.equals("/archive"))
			{
				respond(s, 200, "text/plain", TextCodec.toBytes(archive(params(query))));
				return;
			}
			if (path.equals("/skins"))
			{
				respond(s, 200, "text/plain", TextCodec.toBytes(skinList()));
				return;
			}
			String name = path.equals("/") ? "index.png" : path.substring(1);
			File file = new File(codebase, name);
			if (!file.isFile())
				file = new File(codebase, name + ".png");
			if (!file.isFile())
			{
				respond(s, 404, "text/plain", TextCodec.toBytes("not found\n"));
				return;
			}
			respond(s, 200, file.getName().endsWith(".png") ? "image/png" : "text/plain", Files.readAllBytes(file.toPath()));
		}
		catch (IOException e)
		{
		}
		finally
		{
			close(s);
		}
	}

	static Map<String, String> params(String query) throws UnsupportedEncodingException
	{
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}
		return map;
	}

	// /?user=U&key=K&code=C: C empty = U's mailbox list (deflated), else the activation check
	synchronized byte[] webRequest(Map<String, String> p)
	{
		String user = p.get("user");
		String key = p.get("key");
		String code = p.containsKey("code") ? p.get("code") : "";
		Client c = online(user);
		Account a = accounts.get(user.toLowerCase());
		boolean keyOk = key != null && key.length() > 0
				&& (c != null && key.equals(c.key) || a != null && key.equals(a.key));
		if (!keyOk)
			return new byte[0];
		if (code.length() > 0)
		{
			if (a == null || !code.equals(a.code))
				return TextCodec.toBytes("0");
			a.activated = true;
			a.activatedCode = code;
			return TextCodec.toBytes("2");
		}
		StringBuilder b = new StringBuilder();
		if (a != null)
			for (Mail m : a.mail)
				b.append(b.length() > 0 ? "\002" : "").append(mailRecord(m));
		return deflate(b.toString());
	}

	// /archive?user=U&key=K&code=&room=R: the lines of the moderated room R for its moderator U, in id order. A record,
	// as the moderation window's loader reads it: u16 record length, u8 0, i32 id, then the line as the window lists it
	// ('\0' nick '\0' ": " text), HTML-escaped
	synchronized String archive(Map<String, String> p)
	{
		Client c = online(String.valueOf(p.get("user")));
		Room room = null;
		for (Room r : rooms.values())
			if (String.valueOf(r.id).equals(p.get("room")))
				room = r;
		if (c == null || !c.key.equals(p.get("key")) || room == null || !moderators(room).contains(c))
			return "";
		StringBuilder b = new StringBuilder();
		for (Line l : room.lines)
		{
			String record = u8(0) + i32(l.id) + escapeHtml(item(l));
			b.append(u16(record.length() + 2)).append(record);
		}
		return b.toString();
	}

	static String escapeHtml(String s)
	{
		StringBuilder b = new StringBuilder();
		for (char ch : s.toCharArray())
			b.append(ch == '&' ? "&amp;" : ch == '<' ? "&lt;" : ch == '>' ? "&gt;" : ch == '"' ? "&quot;" : ch > 127 ? "&#" + (int) ch + ";" : "" + ch);
		return b.toString();
	}

	// "key;Name;" for every codebase/skin-*.png; the key is the file's base name, which is the path the client fetches
	String skinList()
	{
		String[] names = codebase.list();
		StringBuilder b = new StringBuilder();
		if (names == null)
			return "";
		Arrays.sort(names);
		for (String n : names)
			if (n.startsWith("skin-") && n.endsWith(".png") && n.length() > 9)
			{
				String key = n.substring(0, n.length() - 4);
				String title = key.substring(5);
				b.append(key).append(';').append(Character.toUpperCase(title.charAt(0))).append(title.substring(1))
						.append(';');
			}
		return b.toString();
	}

	static void respond(Socket s, int status, String type, byte[] body) throws IOException
	{
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Method Not Allowed";
		String head = "HTTP/1.0 " + status + " " + reason + "\r\nDate: " + format.format(new Date()) + "\r\nServer: ChatServer"
				+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		OutputStream out = s.getOutputStream();
		out.write(TextCodec.toBytes(head));
		out.write(body);
		out.flush();
	}
}
