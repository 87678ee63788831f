package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Passes the close button of a Frame or Dialog to its host.
public class DialogCloser extends WindowAdapter {
    WindowHost host;

    public DialogCloser(WindowHost host) {
        this.host = host;
    }

    public void windowClosing(WindowEvent e) {
        this.host.resetWindow(e.getWindow().getName());
    }
}
