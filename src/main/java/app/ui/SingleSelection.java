/*
 * Tracks one selected ToggleButton, unchecking the previous one when a different non-null button
 * is chosen; getSelected reports the current choice.
 */
package app.ui;

public class SingleSelection {
    ToggleButton selected = null;

    public void setSelected(ToggleButton b) {
        if(this.selected != null && b != null && this.selected != b) {
            this.selected.setChecked(false);
        }

        if(b != null) {
            this.selected = b;
            if(BaseButton.guard == 0) {
                return;
            }
        }

        this.selected = null;
    }

    public ToggleButton getSelected() {
        return this.selected;
    }
}
