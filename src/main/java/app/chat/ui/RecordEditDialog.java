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
  ServerLink link;
  String titles[] = {decodeString(""), decodeString("")};
  String fieldLabels[] = {decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString("")};
  TextField[] fields;
  ImageArrayButton sendButton;
  
  public RecordEditDialog(ServerLink _link, String name) {
    link = _link;
    initFields();
    fields[0].setText(name);
    applyStyle();
  }
  
  public void paint(Graphics g) {
    g.setColor(ImageLoader.palette[17]);
    g.drawRect(5, 5, width - 10, height - 18);
    g.fillRect(7, 7, width - 13, 38);
    g.setFont(ImageLoader.fonts[2]);
    FontMetrics f = g.getFontMetrics();
    g.setColor(ImageLoader.palette[24]);
    g.drawString(titles[0], 20, 20);
    g.drawString(titles[1], 20, 37);
    g.setColor(ImageLoader.palette[19]);
    for (int i = 0; i < fieldLabels.length; i++)
      g.drawString(fieldLabels[i], 110 - f.stringWidth(fieldLabels[i]), 65 + i * 22);
    super.paint(g);
  }
  
  public void forwardToParent(Component c) {
    if (c == sendButton) {
      String s = decodeString("");
      for (int i = 0; i < fieldLabels.length; i++) {
        s = s + fieldLabels[i] + "" + fields[i].getText() + decodeString("");
        fields[i].setCaretPosition(0);
      }
      s = TextCodec.toLatinText(s);
      link.sendMessage('\u0001', s);
      link.sendMessage(']', s);
      setVisible(false);
    }
  }
  
  void applyStyle() {
    setBackground(ImageLoader.palette[16]);
    sendButton.setStateImages(ImageLoader.sliderMid);
    sendButton.setTextColor(ImageLoader.palette[27]);
  }
  
  public void setBounds(int x, int y, int w, int h) {
    sendButton.setBounds((w - 130) / 2, h - 25, 130, 22);
    super.setBounds(x, y, w, h);
  }
  
  void initFields() {
    fields = new TextField[fieldLabels.length];
    for (int i = 0; i < fieldLabels.length; i++) {
      add(fields[i] = new TextField());
      fields[i].setBounds(120, 50 + i * 22, 150, 20);
      fields[i].addTextListener(this);
      fields[i].setBackground(Color.white);
    }
    add(sendButton = new ImageArrayButton(decodeString("")));
    sendButton.setEnabled(false);
    setBorderRaised(true);
  }
  
  // Enables the button once every field except the last one has text.
  public void textValueChanged(TextEvent te) {
    for (int i = 0; i < fields.length - 1; i++) {
      if (fields[i].getText().length() == 0)
        return;
    }
    sendButton.setEnabled(true);
  }
  
  public void showValue(String s) {
    fields[0].setText(s);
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
