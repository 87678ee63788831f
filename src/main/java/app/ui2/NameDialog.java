package app.ui2;

import app.ui.BufferedPanel;
import app.ui.Counter;
import app.ui.ImageArrayButton;
import app.ui.RestrictedTextField;
import app.ui.TextCodec;
import java.awt.Component;

/**
 * Small dialog for entering a name.
 * Depending on the mode, the entered name is sent to
 * the server or applied to the profile.
 */
class NameDialog extends BufferedPanel {

ChatPanel owner;
ImageArrayButton okButton, cancelButton;
/**
 * Text field containing the entered name.
 */
RestrictedTextField nameField;
/**
 * Label to the left of the <i>nameField</i> text field.
 */
Counter nameLabel;
/**
 * Header text at the top of this window; its text
 * depends on the mode.
 */
Counter headerLabel;

final static int MODE_FIND = 0;
final static int MODE_ADD_FRIEND = 1;

//default to the find mode
/**
 * Function mode of this window.
 * It selects the texts of the header and the OK button
 * and what is done with the entered name.
 */
int mode = MODE_FIND;

public NameDialog(ChatPanel owner) {
this.owner = owner;
buildControls();
}

/**
* Handles the buttons of this dialog.
* Cancel just closes the window. Otherwise the entered
* name is used according to <i> mode </i>.
*/
public void forwardToParent(Component ref) {
	if (ref == cancelButton) {
		setVisible(false);
		if (!ImageLoader.paused) {
			return;
		}
	}

	// read the entered name
	String s = nameField.getText();

	// Make sure a name was entered.
	if (s.length() > 0) {
		// without a connection only connect; the name is not used then
		if (owner.settingsPanel.activationStage == 0)
		{
			  owner.connect();
		}
		else if (mode == MODE_FIND) {
		    String message;
		    message = new StringBuffer().append(
		   		TextCodec.toHex (s.length() + 1))
		   	      .append(TextCodec.toLatinText(s))
			      .append('\0')
			    .toString();

			// send the name, preceded by its encoded length, to the server
			 owner.network.broadcastCode('V', message, -2);
			if (ImageLoader.paused) {
			  owner.friendsPanel.submitInput(s);
			}
		} else {
			this.owner.friendsPanel.submitInput(s);
		}
		setVisible(false);
	}
}

/**
 * Applies the colors and images from the Resources
 * storage to this window.
 */
void applyTheme() {
	super.setBackground(ImageLoader.palette[16]);
	okButton.setStateImages(ImageLoader.sliderMid);
	okButton.setTextColor(ImageLoader.palette[27]);
	cancelButton.setStateImages(ImageLoader.sliderMid);
	cancelButton.setTextColor(ImageLoader.palette[27]);
	nameLabel.setTextColor(ImageLoader.palette[19]);
	headerLabel.setTextColor(ImageLoader.palette[19]);
}

void buildControls() {
	super.setBorderRaised(true);
	add(okButton = new ImageArrayButton());
	okButton.setBounds(25, 57, 75, 24);
	
	add(cancelButton = new ImageArrayButton(decode("")));
	cancelButton.setBounds(100, 57, 75, 24);
	
	add(nameField = new RestrictedTextField(false));
	nameField.setBounds(55, 29, 135, 22);
	
	nameLabel = new Counter(decode(""));
	super.add(nameLabel);
	nameLabel.setBounds(10, 30, 60, 22);
	nameLabel.setFont(ImageLoader.fonts[2]);

	add(headerLabel = new Counter(0x02));
	headerLabel.setBounds(10, 3, 180, 22);
	headerLabel.setFont(ImageLoader.fonts[2]);	
}

/**
* Sets the internal <i> mode </i> to the given value,
* updates the texts of the header and the OK button,
* shows this dialog and focuses the name field.
*/
void setMode(int i) {
	mode = i;

	String s = (mode == MODE_FIND ? decode("")
		: decode(""));
	headerLabel.setText(s);

	s = (mode == MODE_FIND ? decode("")
		: decode(""));
	okButton.setText(s);

	setVisible(true);

	nameField.requestFocus();
}

private static String decode(String s) {
char[] chars = s.toCharArray();
for (int i = 0, I = chars.length; i < I; i++) {
    int key;
    switch (i % 5) {
        case 0:
            key = 86;
            break;
        case 1:
            key = 19;
            break;
        case 2:
            key = 119;
            break;
        case 3:
            key = 56;
            break;
        default:
            key = 21;
            break;
    }
    chars[i] ^= key;
}
return new String(chars);
}

}
