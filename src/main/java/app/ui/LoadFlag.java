package app.ui;

// Shared switch that lets the owner abort a running page load.
public class LoadFlag {
    public boolean flag = true;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
