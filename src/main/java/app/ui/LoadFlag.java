package app.ui;

// Shared switch that lets the owner abort a running page load.
public class LoadFlag {
    /**
     * Starts true, so a load runs until setRunning(false) is called.
     */
    public boolean running = true;

    public void setRunning(boolean running) {
        this.running = running;
    }
}
