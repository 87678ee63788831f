package app.chat.ui;

import app.ui.LabeledTile;
import app.ui.Markers;
import app.ui.TextCodec;

class Packet
extends LabeledTile {
    int number;
    boolean asked = false;
    String imagePath;
    String text;
    String[] values;
    short rightAnswer;

    public Packet() {
        super(null, null, 0);
    }

    public Packet(String string, String[] stringArray, int n, String string2, boolean bl, int n2) {
        super(null, null, 0);
        this.configure(string, stringArray, n, string2, bl, n2);
    }

    void setAsked(boolean bl) {
        this.asked = bl;
        this.setLabel(this.toFrame());
    }

    void flush() {
        this.setLabel(this.toFrame());
    }

    void configure(String string, String[] stringArray, int n, String string2, boolean bl, int n2) {
        this.text = string;
        this.values = stringArray;
        this.rightAnswer = (short)n;
        this.imagePath = string2 != null && string2.length() > 0 ? string2 : null;
        this.asked = bl;
        this.number = n2;
        this.setLabel(this.toFrame());
    }

    String toText() {
        String string = "";
        string = new StringBuffer().append(string).append(Packet.xorTransform("")).append(this.number).append(Packet.xorTransform("")).append(this.text.replace('\n', ' ')).append("\n").toString();
        string = new StringBuffer().append(string).append(Packet.xorTransform("")).append(this.imagePath != null ? this.imagePath : "").append("\n").toString();
        string = new StringBuffer().append(string).append(Packet.xorTransform("")).append(this.rightAnswer).append("\n").toString();
        for (int i = 0; i < this.values.length; ++i) {
            string = new StringBuffer().append(string).append(Packet.xorTransform("")).append(i).append(Packet.xorTransform("")).append(this.values[i]).append("\n").toString();
        }
        string = new StringBuffer().append(string).append("\n").toString();
        return string;
    }

    String toBinary() {
        String string = "";
        string = new StringBuffer().append(string).append(TextCodec.toHex(this.text.length())).append(TextCodec.toLatinText(this.text)).append('\u0000').toString();
        string = new StringBuffer().append(string).append(this.imagePath != null ? new StringBuffer().append(TextCodec.toHex(this.imagePath.length())).append(this.imagePath).append('\u0000').toString() : new StringBuffer().append(TextCodec.toHex(0)).append('\u0000').toString()).toString();
        string = new StringBuffer().append(string).append(TextCodec.toHexBytes(this.values.length, 1)).toString();
        for (int i = 0; i < this.values.length; ++i) {
            string = new StringBuffer().append(string).append(TextCodec.toHex(this.values[i].length())).append(TextCodec.toLatinText(this.values[i])).append('\u0000').toString();
        }
        return string;
    }

    String toFrame() {
        String string = "";
        string = new StringBuffer().append(Markers.START).append('\u0001').append('\u0002').append(Packet.xorTransform("")).append(this.number).toString();
        string = new StringBuffer().append(string).append(Packet.xorTransform("")).append(this.asked ? Packet.xorTransform("") : Packet.xorTransform("")).append(Markers.END).append('\u0001').append('\u0000').append("\n").toString();
        string = new StringBuffer().append(string).append(Packet.xorTransform("")).append(this.text).append("\n").toString();
        string = new StringBuffer().append(string).append(Packet.xorTransform("")).append(this.imagePath != null && this.imagePath.length() != 0 ? new StringBuffer().append(this.imagePath).append(" ").append('\u0005').append(this.imagePath).append('\u0005').toString() : Packet.xorTransform("")).append("\n").toString();
        for (int i = 0; i < this.values.length; ++i) {
            // the right answer is wrapped in style markers
            if (i == this.rightAnswer) {
                string = new StringBuffer().append(string).append(Markers.START).append('\u0001').append('\u0006').toString();
            }
            string = new StringBuffer().append(string).append(Packet.xorTransform("")).append((char)(i + 65)).append(Packet.xorTransform("")).append(this.values[i]).toString();
            if (i == this.rightAnswer) {
                string = new StringBuffer().append(string).append(Markers.END).append('\u0001').append('\u0000').toString();
            }
            string = new StringBuffer().append(string).append("\n").toString();
        }
        return string;
    }

    private static String xorTransform(String string) {
        char[] cArray = string.toCharArray();
        for (int i = 0; i < cArray.length; ++i) {
            char c = cArray[i];
            switch (i % 5) {
                case 0: {
                    cArray[i] = (char)(c ^ 0x4A);
                    break;
                }
                case 1: {
                    cArray[i] = (char)(c ^ 0x1B);
                    break;
                }
                case 2: {
                    cArray[i] = (char)(c ^ 0x35);
                    break;
                }
                case 3: {
                    cArray[i] = (char)(c ^ 0x39);
                    break;
                }
                default: {
                    cArray[i] = (char)(c ^ 0x61);
                }
            }
        }
        return new String(cArray);
    }
}
