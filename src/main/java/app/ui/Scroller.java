package app.ui;

import java.awt.Scrollbar;

// A scrollbar whose minimum stays at 0. Since JDK 1.2 a maximum set below the minimum lowers the minimum, so the
// value went negative and the lists drew their rows below their top; here the maximum is kept at 1 at least, as the
// JDK that the code was written for did.
public class Scroller extends Scrollbar {
    public Scroller(int orientation) {
        super(orientation);
    }

    public void setMaximum(int max) {
        super.setMaximum(Math.max(max, 1));
    }
}
