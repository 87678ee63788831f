/*
 * Keeps one TCP connection to a chat server and runs it on its own thread, reading and writing
 * framed messages for a ChatPanel. run connects and then calls readMessage in a loop while the
 * link stays connected. Each frame has a 3-byte header, a little-endian total length followed by a
 * type byte, and then the payload. Incoming frames are handled inline for pongs (type 155) and
 * type 154; they are inflated for type 139, and otherwise decoded and passed to the panel's
 * handleMessage. Errors report a status character to the panel and close the socket, while onTick,
 * called from outside, drives 'T' pings and the latency figure that all links share.
 */
package app.text;

import app.ui.BufferedPanel;
import app.ui.TextCodec;

import app.ui2.ChatPanel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

public class ServerLink implements Runnable {
   ChatPanel listener;
   private Thread thread = null;
   String host;
   /**
    * Stays -1 until the constructor stores the caller's id, which matchesId compares and
    * startThread appends to the thread name.
    */
   int id = -1;
   public byte[] data = null;
   int port = 0;
   public int counter = 0;
   boolean connected = false;
   public boolean disconnected = false;
   boolean sendPending = true;
   public boolean active = true;
   private Socket socket = null;
   private OutputStream outputStream = null;
   private InputStream inputStream = null;
   /**
    * The header buffer always holds exactly 3 bytes; the payload and send buffers start at 300 and
    * 100 bytes and are replaced by larger arrays when a frame needs more, and are never shrunk.
    */
   byte[] headerBuffer;
   byte[] payloadBuffer;
   byte[] sendBuffer;
   static final int PING_INTERVAL = 100;
   /**
    * True while no ping is outstanding; onTick sends a new ping only in this state, and handlePong
    * or a 400-tick timeout sets it back.
    */
   boolean pongReceived = true;
   boolean warned = false;
   public boolean unused = false;
   long pingSentAt = 0L;
   int tickCount = 0;
   /**
    * Static, so every ServerLink writes the same value and getLatency reports whichever link
    * updated it last.
    */
   static long latency = 0L;
   public static boolean debug;

   /**
    * Requires startThread to have run before, since thread is joined directly. Closing the socket
    * first makes a blocked read in the old thread fail, so its run loop sees connected false and
    * ends before join returns and a new thread starts.
    */
   void restart() {
      this.disconnect();
      try {
         this.thread.join();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      this.startThread();
   }

   /**
    * On any failure, such as an unknown host or a refused connection, disconnect runs so the flags
    * read connected false and disconnected true, and run then reports the ' ' status.
    */
   private boolean connect() {
      try {
         this.socket = new Socket(this.host, this.port);
         this.outputStream = this.socket.getOutputStream();
         this.inputStream = this.socket.getInputStream();
         this.connected = true;
         this.disconnected = false;
         return true;
      } catch (Exception e) {
         this.disconnect();
         e.printStackTrace();
         return false;
      }
   }

   public boolean matchesId(int otherId) {
      return this.id == otherId;
   }

   /**
    * Latency becomes the full round trip from the ping stamped in onTick to this pong, and
    * tickCount restarts so the next ping follows 100 ticks later.
    */
   void handlePong() {
      this.pongReceived = true;
      this.warned = false;
      this.tickCount = 0;
      latency = System.currentTimeMillis() - this.pingSentAt;
   }

   /**
    * Each call counts one tick; while a ping is outstanding it only tracks the wait, and otherwise
    * it pings every 100 ticks.
    */
   public void onTick() {
      ++this.tickCount;
      if (!this.pongReceived) {
         long elapsed = System.currentTimeMillis() - this.pingSentAt;
         // While waiting, latency rises to the elapsed time, so a slow pong shows up before it
         // arrives.
         if (elapsed > latency) {
            latency = elapsed;
         }

         // Warns the panel once per outstanding ping, after 200 ticks; warned resets only when a
         // pong arrives.
         if (!this.warned && this.tickCount > 200) {
            this.warned = true;
            this.listener.notifyStatus('#');
         }

         // After 400 ticks the ping is treated as lost. This call still returns early, and the
         // next tick (count 402, past 100) sends a fresh ping.
         if (this.tickCount > 400) {
            this.pongReceived = true;
         }

         if (!debug) {
            return;
         }
      }

      if (this.tickCount >= 100) {
         this.tickCount = 0;
         this.pongReceived = false;
         this.pingSentAt = System.currentTimeMillis();
         this.send('T');
      }
   }

   public ServerLink(ChatPanel listener, String host, int port, int id) {
      boolean debugMode = debug;
      this.listener = listener;
      this.host = host;
      this.port = port;
      this.id = id;
      this.headerBuffer = new byte[3];
      this.payloadBuffer = new byte[300];
      this.sendBuffer = new byte[100];
      if (debugMode) {
         int count = BufferedPanel.panelGuard + 1;
         BufferedPanel.panelGuard = count;
      }

   }

   public boolean isConnected() {
      return this.connected;
   }

   public static long getLatency() {
      return latency;
   }

   /**
    * Decompresses zlib-format data, the default format of InflaterInputStream, from the first
    * length bytes. Each output byte becomes one char in the range 0–255, and any failure, such as
    * a corrupt stream, yields null rather than an exception.
    */
   public static String inflate(byte[] bytes, int length) {
      StringBuffer buffer = new StringBuffer();

      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes, 0, length);
         InflaterInputStream inflaterStream = new InflaterInputStream(byteStream);

         int read;
         do {
            read = inflaterStream.read();
            if (read == -1) {
               break;
            }

            buffer.append((char)read);
         } while(!debug);

         inflaterStream.close();
         return buffer.toString();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Closes the connection and drops all three buffers, so the link must not be connected or read
    * from again afterwards.
    */
   void reset() {
      this.disconnect();
      this.counter = 0;
      this.headerBuffer = null;
      this.payloadBuffer = null;
      this.sendBuffer = null;
   }

   public int getId() {
      return this.id;
   }

   /**
    * The flags change before the closes, so code that checks connected stops reporting further
    * errors. Closing a Socket also closes its streams, and the later closes only cover streams
    * left without a socket.
    */
   private void disconnect() {
      this.connected = false;
      this.disconnected = true;

      try {
         if (this.socket != null) {
            this.socket.close();
         }

         if (this.inputStream != null) {
            this.inputStream.close();
         }

         if (this.outputStream != null) {
            this.outputStream.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void send(char type) {
      this.sendMessage(type, null);
   }

   /**
    * Frames are built in sendBuffer with the payload at offset 3 and the header written in front
    * of it. Example: type 'M' with text "hi" gives length 5, bytes 5, 0, 'M', then the text.
    */
   public void sendMessage(char type, String text) {
      this.sendPending = true;
      int length = 3;
      if (text != null) {
         length += text.length();
      }

      // When the link is not connected the message is dropped without any error.
      if (this.outputStream != null && this.connected) {
         if (this.sendBuffer.length < length) {
            this.sendBuffer = new byte[length];
         }

         if (text != null) {
            TextCodec.writeAt(text, this.sendBuffer, 3);
         }

         // The length is split little-endian; a length of 300 (0x012C) is stored as 44 then 1.
         this.sendBuffer[0] = (byte)(length & 255);
         this.sendBuffer[1] = (byte)(length >> 8 & 255);
         this.sendBuffer[2] = (byte)type;
         if (TextCodec.enabledFlag) {
            TextCodec.printPair(this.id + unscramble("") + length + unscramble("") + (byte)type + unscramble("") + text, text);
         }

         try {
            this.outputStream.write(this.sendBuffer, 0, length);
            this.outputStream.flush();
         } catch (IOException e) {
            e.printStackTrace();
            // Reports '!' only if the link was still connected, so a failure after a disconnect
            // produces no second status.
            if (this.connected) {
               this.listener.notifyStatus('!');
            }

            this.disconnect();
         }

      }
   }

   /**
    * Reads one frame and returns true if the link may keep reading, false once it has
    * disconnected. readNBytes blocks until all 3 header bytes arrive or the stream ends, so a
    * short count means the peer closed.
    */
   private boolean readMessage() {
      boolean debugMode = debug;
      String message = new String();

      try {
         int read = this.inputStream.readNBytes(this.headerBuffer, 0, 3);
         if (read < 3 || !this.connected) {
            if (this.connected) {
               this.listener.notifyStatus('!');
            }

            this.disconnect();
            return false;
         }

         // header: little-endian total length (header included), then the message type
         int length = this.headerBuffer[1] << 8 & '\uffff' | this.headerBuffer[0] & 255;
         int type = this.headerBuffer[2] & 255;
         // The stored length counts the header, so anything under 3 cannot be a valid frame; a
         // value of exactly 3 means no payload, and the message stays empty.
         if (length < 3) {
            if (this.connected) {
               this.listener.notifyStatus('!');
            }

            this.disconnect();
            return false;
         }

         // The payload buffer is grown before any read, because bytes are stored by index with no
         // bound check of their own.
         if (this.payloadBuffer.length < length - 3) {
            this.payloadBuffer = new byte[length - 3];
         }

         // A pong is handled before any payload is read, and it is not passed to the listener.
         if (type == 155) {
            this.handlePong();
            return true;
         }

         if (length > 3) {
            int index = 0;
            int step;
            if (debugMode) {
               step = 0;
            } else {
               step = 1;
            }

            // Alternates between a bound check (step 1) and reading one byte (step 0). Each byte
            // is stored and counted until length − 3 bytes are in, then the type decides how to
            // decode them.
            while(true) {
               int value;
               int expected;
               if (step != 0) {
                  if (index < length - 3) {
                     step = 0;
                     continue;
                  }

                  value = type;
                  expected = 139;
                  if (!debugMode) {
                     // compressed payload
                     if (value == expected) {
                        message = inflate(this.payloadBuffer, length - 3);
                        if (message == null) {
                           return true;
                        }

                        if (!debugMode) {
                           break;
                        }
                     }

                     // Type 154 is answered straight away with an 'S' frame whose text is this
                     // payload, and it is not passed to the listener.
                     if (type == 154) {
                        this.sendMessage('S', TextCodec.bytesToString(this.payloadBuffer, 0, length - 3));
                        return true;
                     }

                     message = TextCodec.bytesToString(this.payloadBuffer, 0, length - 3);
                     break;
                  }
               } else {
                  // Reads one byte at a time; -1 means end of stream, which falls through to the
                  // disconnect below.
                  read = this.inputStream.read();
                  value = read;
                  expected = -1;
               }

               if (value != expected && this.connected) {
                  this.payloadBuffer[index] = (byte)read;
                  ++index;
                  step = 1;
                  continue;
               }

               if (this.connected) {
                  this.listener.notifyStatus('!');
               }

               this.disconnect();
               return false;
            }
         }

         if (TextCodec.enabledFlag) {
            TextCodec.printPair(this.id + unscramble("") + length + unscramble("") + type + unscramble("") + message + unscramble(""), message);
         }

         // Listener delivery happens only on a live link, so a frame that ends just as the link
         // closes is not passed on.
         if (this.connected) {
            this.listener.handleMessage(type, message, this);
         }

         return true;
      } catch (Exception e) {
         e.printStackTrace();
         // Errors such as a socket closed by disconnect or restart arrive here; the status is
         // reported only if the link had still been marked connected.
         if (this.connected) {
            this.listener.notifyStatus('!');
            this.disconnect();
         }

         return false;
      }
   }

   /**
    * The thread runs this link's run method and is named using the id; restart and setThreadName
    * both depend on the field set here.
    */
   void startThread() {
      this.thread = new Thread(this, unscramble("") + this.id);
      this.thread.start();
   }

   void setThreadName(String name) {
      this.thread.setName(name);
   }

   /**
    * If connect fails, connected stays false, so the loop below returns at once after the ' '
    * status. Otherwise it sleeps 1 ms between frames until a disconnect clears connected.
    */
   public void run() {
      if (!this.connect()) {
         this.listener.notifyStatus(' ');
      }

      int step;
      if (debug) {
         step = 0;
      } else {
         step = 1;
      }

      while(true) {
         if (step != 0) {
            if (this.connected && this.thread != null) {
               step = 0;
               continue;
            }

            return;
         }

         try {
            Thread.sleep(1L);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.readMessage();
         step = 1;
      }
   }

   public void setPort(int port) {
      this.port = port;
   }

   public int getPort() {
      return this.port;
   }

   /**
    * XORs each char with one of five fixed keys, chosen by its position modulo 5, and returns the
    * result as a new string.
    */
   private static String unscramble(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         char current = chars[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 54;
            break;
         case 1:
            key = 85;
            break;
         case 2:
            key = 115;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 22;
         }

         chars[index] = (char)(current ^ key);
      }

      return new String(chars);
   }
}
