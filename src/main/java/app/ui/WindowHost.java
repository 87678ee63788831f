package app.ui;

// Owner of a window that is told when one of its windows is closed.
public interface WindowHost {
    void resetWindow(String windowName);
}
