/*
 * Tests ServerLink against a peer on a local ServerSocket. Each frame is a two-byte little-endian
 * length, which counts its own three-byte header, followed by a type byte and the payload. Frames
 * are checked in both directions, including long, deflated and split ones. bytesFromAnOffset
 * checks TextCodec.bytesToString.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import app.ui.TextCodec;
import app.ui2.ChatPanel;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;

public class ServerLinkTest
{
	static String repeat(char c, int n)
	{
		// n NUL chars are turned into n copies of c.
		return new String(new char[n]).replace('\0', c);
	}

	static void frame(OutputStream out, int type, byte[] payload) throws Exception
	{
		// A 700-byte payload gives length 703, sent as bytes 0xBF and 0x02.
		int length = payload.length + 3;
		out.write(new byte[] { (byte) length, (byte) (length >> 8), (byte) type });
		out.write(payload);
		out.flush();
	}

	// Frames both ways: a payload longer than the first buffers, a deflated one that arrives inflated, and a header that
	// arrives in two segments
	@Test
	public void longAndDeflatedFrames() throws Exception
	{
		BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
		// The overridden handler queues each message as "type:payload", so the test can wait for
		// it with a timeout.
		ChatPanel listener = new ChatPanel(null)
		{
			public void handleMessage(int type, String payload, ServerLink link)
			{
				received.add(type + ":" + payload);
			}
		};
		try (ServerSocket listen = new ServerSocket(0))
		{
			// Port 0 lets the system choose a free port, which the link then reads from the
			// listener.
			ServerLink link = new ServerLink(listener, "127.0.0.1", listen.getLocalPort(), 1);
			link.startThread();
			try (Socket peer = listen.accept())
			{
				String longText = repeat('x', 700);
				frame(peer.getOutputStream(), 0x88, longText.getBytes("ISO-8859-1"));
				assertEquals(0x88 + ":" + longText, received.poll(5, TimeUnit.SECONDS));

				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
				deflater.write(("\u0088" + repeat('y', 2000)).getBytes("ISO-8859-1"));
				deflater.close();
				// Type 139 carries deflated bytes, and the listener receives the inflated text,
				// which still starts with 0x88, under type 139.
				frame(peer.getOutputStream(), 139, packed.toByteArray());
				assertEquals("139:\u0088" + repeat('y', 2000), received.poll(5, TimeUnit.SECONDS));

				OutputStream out = peer.getOutputStream();
				// Only the first length byte is sent here. After the pause come the rest: length 4
				// is the 3-byte header plus the one payload byte 'a'.
				out.write(4);
				out.flush();
				Thread.sleep(200L);
				out.write(new byte[] { 0, (byte) 0x88, 'a' });
				out.flush();
				assertEquals(0x88 + ":a", received.poll(5, TimeUnit.SECONDS));

				link.sendMessage('E', repeat('z', 500));
				DataInputStream in = new DataInputStream(peer.getInputStream());
				byte[] header = new byte[3];
				in.readFully(header);
				// The 500 payload bytes plus the 3-byte header give 503.
				assertEquals(503, (header[0] & 255) | (header[1] & 255) << 8);
				assertEquals('E', header[2]);
				byte[] payload = new byte[500];
				in.readFully(payload);
				assertEquals(repeat('z', 500), new String(payload, "ISO-8859-1"));
			}
			link.reset();
		}
	}

	// Bytes read from an offset in a buffer
	@Test
	public void bytesFromAnOffset() throws Exception
	{
		// Reading from offset 1 for 2 bytes of "abcd" gives "bc".
		assertEquals("bc", TextCodec.bytesToString("abcd".getBytes("ISO-8859-1"), 1, 2));
	}
}
