/*
 * A text field that can mask its input, caps its text at maxLength characters and, with
 * numericOnly set, strips every non-digit with a beep. Each text change runs enforceRules and then
 * restores the caret. setText also truncates and skips any update that leaves the text unchanged.
 * Escape clears the field, and Enter hands the field to the parent BufferedPanel's
 * forwardToParent.
 */
package app.ui;

import java.awt.Color;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public final class RestrictedTextField extends TextField implements TextListener, ActionListener, KeyListener {
   /**
    * Limit used by setText and enforceRules; setText ignores it when it is 0 or less.
    */
   public int maxLength = 16;
   public boolean numericOnly = false;

   /**
    * b true shows each typed character as '*'.
    */
   public RestrictedTextField(boolean b) {
      this.numericOnly = false;
      if(b) {
         this.setEchoChar('*');
      }

      this.setFont(TextCodec.getFont(0, 0, 1));
      this.addTextListener(this);
      this.addActionListener(this);
      this.addKeyListener(this);
      this.setBackground(Color.white);
      this.setForeground(Color.black);
   }

   public void keyTyped(KeyEvent e) {
   }

   public void keyPressed(KeyEvent e) {
      // 27 is the Escape key code; it empties the field.
      if(e.getKeyCode() == 27) {
         this.setText(null);
      }

   }

   void notifyParent() {
      if(this.getParent() != null) {
         // Any exception, including a parent that is not a BufferedPanel, is swallowed, so Enter
         // then does nothing.
         try {
            ((BufferedPanel)this.getParent()).forwardToParent(this);
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * AWT fires this when Enter is pressed in the field.
    */
   public void actionPerformed(ActionEvent ev) {
      this.notifyParent();
   }

   public void keyReleased(KeyEvent e) {
   }

   public void enforceRules() {
      String text = this.getText();
      if(this.numericOnly) {
         // Deletes each non-digit in place without advancing i, so the next character slides into
         // the checked slot: "1a2" becomes "12" with one beep.
         int i = 0;
         while(i < text.length()) {
            if(text.charAt(i) >= 48 && text.charAt(i) <= 57) {
               ++i;
            } else {
               text = new StringBuffer().append(text.substring(0, i)).append(text.substring(i + 1)).toString();
               Toolkit.getDefaultToolkit().beep();
            }
         }
      }

      // Truncation goes through setText, which cuts to maxLength again; with the default 16 a
      // 17-character paste loses its last character.
      if(text.length() > this.maxLength) {
         this.setText(text.substring(0, this.maxLength));
         if(BaseButton.guard == 0) {
            return;
         }
      }

      // Writes back the digit-only text; setText's equality check makes this a no-op when nothing
      // was removed.
      if(this.numericOnly) {
         this.setText(text);
      }

   }

   public void textValueChanged(TextEvent e) {
      // The caret is saved first because rewriting the text can move it; restoring it may fail,
      // which is ignored.
      int pos = this.getCaretPosition();
      this.enforceRules();

      try {
         this.setCaretPosition(pos);
      } catch (Exception ignored) {
      }

   }

   public void setText(String str) {
      if(str != null) {
         // Skipping identical text keeps enforceRules from rewriting a field it has already fixed.
         if(str.equals(this.getText())) {
            return;
         }

         // A null str skips both checks and reaches TextField.setText unchanged.
         if(this.maxLength > 0 && str.length() > this.maxLength) {
            str = str.substring(0, this.maxLength);
         }
      }

      super.setText(str);
   }
}
