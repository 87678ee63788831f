package app.chat.ui;

import app.text.ServerLink;
import app.ui.BufferedPanel;
import app.ui.ImageArrayButton;
import app.ui.TextCodec;
import app.ui2.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class RecordEditDialog extends BufferedPanel implements TextListener {
  ServerLink app;
  String as[] = {decodeString(""), decodeString("")};
  String s1[] = {decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString("")};
  TextField[] tf2;
  ImageArrayButton ab1;
  
  public RecordEditDialog(ServerLink _app, String name) {
    app = _app;
    initFields();
    tf2[0].setText(name);
    applyStyle();
  }
  
  public void paint(Graphics g) {
    g.setColor(ImageLoader.palette[17]);
    g.drawRect(5, 5, width - 10, height - 18);
    g.fillRect(7, 7, width - 13, 38);
    g.setFont(ImageLoader.fonts[2]);
    FontMetrics f = g.getFontMetrics();
    g.setColor(ImageLoader.palette[24]);
    g.drawString(as[0], 20, 20);
    g.drawString(as[1], 20, 37);
    g.setColor(ImageLoader.palette[19]);
    for (int i = 0; i < s1.length; i++)
      g.drawString(s1[i], 110 - f.stringWidth(s1[i]), 65 + i * 22);
    super.paint(g);
  }
  
  public void forwardToParent(Component c) {
    if (c == ab1) {
      String s = decodeString("");
      for (int i = 0; i < s1.length; i++) {
        s = s + s1[i] + "" + tf2[i].getText() + decodeString("");
        tf2[i].setCaretPosition(0);
      }
      s = TextCodec.toLatinText(s);
      app.sendMessage('\u0001', s);
      app.sendMessage(']', s);
      setVisible(false);
    }
  }
  
  void applyStyle() {
    setBackground(ImageLoader.palette[16]);
    ab1.setStateImages(ImageLoader.sliderMid);
    ab1.setTextColor(ImageLoader.palette[27]);
  }
  
  public void setBounds(int x, int y, int w, int h) {
    ab1.setBounds((w - 130) / 2, h - 25, 130, 22);
    super.setBounds(x, y, w, h);
  }
  
  void initFields() {
    tf2 = new TextField[s1.length];
    for (int i = 0; i < s1.length; i++) {
      add(tf2[i] = new TextField());
      tf2[i].setBounds(120, 50 + i * 22, 150, 20);
      tf2[i].addTextListener(this);
      tf2[i].setBackground(Color.white);
    }
    add(ab1 = new ImageArrayButton(decodeString("")));
    ab1.setEnabled(false);
    setBorderRaised(true);
  }
  
  // Enables the button once every field except the last one has text.
  public void textValueChanged(TextEvent te) {
    for (int i = 0; i < tf2.length - 1; i++) {
      if (tf2[i].getText().length() == 0)
        return;
    }
    ab1.setEnabled(true);
  }
  
  public void showValue(String s) {
    tf2[0].setText(s);
    setVisible(true);
  }
  
  // XOR-decodes an obfuscated string literal.
  private static String decodeString(String s) {
    char[] ca = s.toCharArray();
    for (int i = 0, len = ca.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 23;
          break;
        case 1:
          key = 41;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 72;
          break;
      }
      ca[i] = (char) (ca[i] ^ key);
    }
    return new String(ca);
  }
  
}
