package app.ui2;

import app.text.ServerLink;
import app.ui.AppWindow;
import app.ui.BaseButton;
import app.ui.BufferedPanel;
import app.ui.ImageArrayButton;
import app.ui.ImageButton;
import app.ui.ImageView;
import app.ui.Counter;
import app.ui.DialogCloser;
import app.ui.RestrictedTextField;
import app.ui.SingleSelection;
import app.ui.TextCodec;
import app.ui.ToggleButton;
import app.ui.ToggleImageArrayButton;
import crypto.StringCodec;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class PhoneSettingsPanel
    extends AppWindow
    implements ItemListener, TextListener {

    ChatPanel host;
    ToggleImageArrayButton[] tabButtons;
    BufferedPanel[] tabPanels;
    final int TAB_FIRST = 0, TAB_SECOND = 1, TAB_THIRD = 2, TAB_FOURTH = 3,

        TAB_FIFTH = 4;
    int selectedTab = TAB_FIRST;
    BufferedPanel phonePanel, countPanel, dialogPanel;
    Dialog dialog;
    ImageButton increaseButton, decreaseButton;
    Choice skinChoice, colorChoice;
    ImageView previewCanvas;
    Counter countField, statusLabel, hintLabel, passwordLabel,
        confirmPasswordLabel,
        emailLabel, codeLabel, codeHintLabel, codeStatusLabel,
        dialogTitleLabel, dialogCodeLabel, dialogMessageLabel,
        extraLabel, otherLabel;
    RestrictedTextField passwordField, confirmPasswordField,
        codeField, emailField, numberField, dialogCodeField;
    ImageArrayButton saveButton, applyButton, closeButton, helpButton,
        activateButton, changeCodeButton, enterCodeButton, webFunctionButton,
        dialogOkButton, dialogCancelButton;
    ToggleButton sendSmsCheckbox, cookieCheckbox, secureCheckbox,
        enableCheckbox, profileCheckbox, autoFillCheckbox,
        rememberCheckbox, hideCheckbox, notifyCheckbox,
        dataCheckbox, sendEmailCheckbox, logCheckbox, advancedCheckbox,
        marketingCheckbox, numberVerifiedCheckbox, shareCheckbox,
        syncCheckbox;
    boolean sendSmsEnabled = true, cookieEnabled = false,
        secureEnabled = true, activationEnabled = false,
        profileEnabled = false, autoFillEnabled = false,
        rememberEnabled = false, hideEnabled = false,
        notifyEnabled = true, dataEnabled = false,
        sendEmailEnabled = false, logEnabled = false,
        advancedEnabled = false, marketingEnabled = true,
        numberVerifiedFlag = false, shareEnabled = false,
        syncEnabled = false;
    private String lastStateKey = "";
    int activationStage = -1;
    final String DEFAULT_TEXT = decodeText("");
    String emailValue = "", codeValue = "";
    boolean activated = false;
    int quantity = 3, colorIndex = 0;

    boolean validateAndSave(boolean commit) {
        boolean paused = ImageLoader.paused;
        setStatusText(null);
        if (commit && this.enableCheckbox.isChecked()) {
            boolean valid = false;
            check: {
                if (this.passwordField.getText()
                    .equals("")) {
                    markInvalid(this.passwordLabel);
                    this.passwordField.requestFocus();
                    if (!paused) break check;
                }
                if (!this.passwordField.getText()
                    .equals(this.confirmPasswordField
                        .getText())) {
                    markInvalid(this.confirmPasswordLabel);
                    this.confirmPasswordField.requestFocus();
                    if (!paused) break check;
                }
                if (this.emailField.getText()
                    .indexOf(64) < 1
                    || this.emailField.getText()
                    .indexOf(64) > this.emailField
                    .getText().length() - 2) {
                    markInvalid(this.emailLabel);
                    this.emailField.requestFocus();
                    if (!paused) break check;
                }
                if (this.codeField.getText()
                    .length() > 0
                    && this.codeField.getText()
                    .length() < 9) {
                    markInvalid(this.codeLabel);
                    this.codeField.requestFocus();
                    if (paused) valid = true;
                } else {
                    valid = true;
                }
            }
            if (!valid) {
                this.tabButtons[TAB_FIFTH]
                    .setChecked(true);
                forwardToParent(this.tabButtons[TAB_FIFTH]);
                return valid;
            }
        }
        if (this.host.useTheme) {
            styleContainer(this.phonePanel);
        }
        if (commit) {
            String number = this.numberField.getText();
            if (this.numberVerifiedCheckbox.isChecked()
                && number.length() == 0) {
                this.numberVerifiedCheckbox.setChecked(false);
            }
            this.numberVerifiedFlag = this.numberVerifiedCheckbox
                .isChecked();
            if (this.numberVerifiedFlag) {
                setStatusText(decodeText(""));
                Image image = this.host.applet
                    .downloadImage(ImageLoader.skinBase + number
                        + decodeText(""));
                if (image != null) {
                    ImageLoader.addSkin(number, number, image, null);
                    this.skinChoice.add(number);
                    this.skinChoice.select(this.skinChoice
                        .getItemCount() - 1);
                    if (paused) setStatusText(decodeText(""));
                } else {
                    setStatusText(decodeText(""));
                }
            }
            if (this.host.currentIndex != this.skinChoice
                .getSelectedIndex()) {
                this.host.setRegion(this.skinChoice
                    .getSelectedIndex());
            }
            ServerLink link = this.host.network
                .findById(-2);
            if (link == null) {
                this.host
                    .showInfo(decodeText(""), true);
            }
            this.sendSmsEnabled = this.sendSmsCheckbox.isChecked();
            this.cookieEnabled = this.cookieCheckbox.isChecked();
            this.secureEnabled = this.secureCheckbox.isChecked();
            this.logEnabled = this.logCheckbox.isChecked();
            this.marketingEnabled = this.marketingCheckbox
                .isChecked();
            if (this.enableCheckbox.isChecked()
                && !this.host.phoneNumber
                .equals(this.passwordField.getText())) {
                this.activationEnabled = this.enableCheckbox
                    .isChecked();
                this.host.phoneNumber = this.passwordField
                    .getText();
                if (link != null) {
                    link.sendMessage('\b',
                        "" + '\0'
                        + ChatPanel.codec
                            .encode(
                                link.data,
                                this.host.phoneNumber));
                }
                if (this.activationStage == 0) {
                    this.activationStage = 1;
                }
            }
            if (this.colorIndex != this.colorChoice
                .getSelectedIndex()) {
                this.colorIndex = this.colorChoice
                    .getSelectedIndex();
                if (link != null) {
                    this.host.network
                        .broadcastCode('\u0002',
                            "" + ((char) (this.colorIndex + 1)),
                            -1);
                }
            }
            if (this.profileEnabled != this.profileCheckbox
                .isChecked()) {
                this.profileEnabled = this.profileCheckbox
                    .isChecked();
                // while paused the first pass runs before the bound check
                boolean skipCheck = paused;
                for (int i = 0; skipCheck || i < this.host.sessions
                    .size(); i++) {
                    skipCheck = false;
                    ((ChatSession) this.host.sessions
                        .elementAt(i)).textView
                        .refresh();
                }
            }
            if (this.hideCheckbox.isChecked() != this.hideEnabled) {
                this.hideEnabled = this.hideCheckbox
                    .isChecked();
                this.host.friendsPanel.repaint();
                boolean skipCheck = paused;
                for (int i = 0; skipCheck || i < this.host.sessions
                    .size(); i++) {
                    skipCheck = false;
                    ((ChatSession) this.host.sessions
                        .elementAt(i)).emoticonButton
                        .setVisible(!this.hideEnabled);
                }
            }
            if (this.dataCheckbox.isChecked() != this.dataEnabled
                || this.notifyCheckbox.isChecked() != this.notifyEnabled
                || this.shareCheckbox.isChecked() != this.shareEnabled
                || this.syncCheckbox.isChecked() != this.syncEnabled) {
                this.notifyEnabled = this.notifyCheckbox
                    .isChecked();
                this.dataEnabled = this.dataCheckbox.isChecked();
                this.syncEnabled = this.syncCheckbox.isChecked();
                this.shareEnabled = this.shareCheckbox
                    .isChecked();
                boolean skipCheck = paused;
                for (int i = 0; skipCheck || i < this.host.sessions
                    .size(); i++) {
                    skipCheck = false;
                    ChatSession session = (ChatSession) this.host.sessions
                        .elementAt(i);
                    session.textView.setOptions(!this.dataEnabled,
                        !this.shareEnabled, !this.syncEnabled);
                    session.showJoins = this.notifyEnabled;
                }
            }
            if (!this.emailValue.equals(this.emailField
                .getText())
                && link != null) {
                this.emailValue = this.emailField.getText();
                if (link != null) {
                    link
                        .sendMessage(
                            '\b',
                            ""
                            + '\u0003'
                            + TextCodec.toHex(this.emailValue
                                .length() + 1)
                            + this.emailValue
                            + '\0');
                }
            }
            if (!this.codeValue.equals(this.codeField
                .getText())) {
                String response = this.host.applet
                    .getHTMLPage(
                        decodeText("")
                        + this.host.getUserToken()
                        + decodeText("")
                        + this.codeField.getText(),
                        0);
                if ((response.length() != 0 && response.charAt(0) != '0')
                    || paused) {
                    this.codeValue = this.codeField.getText();
                    this.activated = response.charAt(0) == '2';
                }
                applyActivation(this.codeValue,
                    this.activated);
            }
            this.rememberEnabled = this.rememberCheckbox
                .isChecked();
            this.autoFillEnabled = this.autoFillCheckbox.isChecked();
            this.sendEmailEnabled = this.sendEmailCheckbox.isChecked();
            this.advancedEnabled = this.advancedCheckbox
                .isChecked();
            String stateKey = buildStateKey();
            if (!stateKey.equals(this.lastStateKey)
                && this.activationStage > 0) {
                this.lastStateKey = stateKey;
                if (link != null) {
                    link
                        .sendMessage(
                            '\b',
                            ""
                            + '\u0001'
                            + TextCodec.toHex(this.lastStateKey
                                .length() + 1)
                            + this.lastStateKey
                            + '\0');
                }
            }
            if (!paused) return true;
        }
        this.passwordField.setText(this.host.phoneNumber);
        this.confirmPasswordField.setText(this.host.phoneNumber);
        this.emailField.setText(this.emailValue);
        this.codeField.setText(this.codeValue);
        this.sendEmailCheckbox.setChecked(this.sendEmailEnabled);
        this.sendSmsCheckbox.setChecked(this.sendSmsEnabled);
        this.marketingCheckbox
            .setChecked(this.marketingEnabled);
        this.cookieCheckbox.setChecked(this.cookieEnabled);
        this.secureCheckbox.setChecked(this.secureEnabled);
        this.colorChoice.select(this.colorIndex);
        this.colorChoice
            .setForeground(TextCodec.palette[this.colorIndex]);
        this.profileCheckbox.setChecked(this.profileEnabled);
        this.autoFillCheckbox
            .setChecked(this.autoFillEnabled);
        this.rememberCheckbox.setChecked(this.rememberEnabled);
        this.logCheckbox.setChecked(this.logEnabled);
        this.advancedCheckbox
            .setChecked(this.advancedEnabled);
        this.countPanel.setVisible(this.advancedEnabled);
        this.countField
            .setText(String.valueOf(this.quantity));
        this.hideCheckbox.setChecked(this.hideEnabled);
        this.notifyCheckbox.setChecked(this.notifyEnabled);
        this.dataCheckbox.setChecked(this.dataEnabled);
        this.shareCheckbox.setChecked(this.shareEnabled);
        this.syncCheckbox.setChecked(this.syncEnabled);
        this.skinChoice
            .select(this.host.currentIndex);
        this.previewCanvas
            .setImage(ImageLoader
                .getPreviewIcon(this.host.currentIndex));
        this.numberVerifiedCheckbox
            .setChecked(this.numberVerifiedFlag);
        this.enableCheckbox.setChecked(this.activationEnabled);
        forwardToParent(this.enableCheckbox);
        forwardToParent(this.advancedCheckbox);
        applyActivation(this.codeValue, this.activated);
        return true;
    }

    String buildStateKey() {
        String result = "" + ((char) this.host.currentIndex)
            + ((char) this.colorIndex);
        String bitString = "";
        boolean[] bits = {this.sendSmsEnabled,
                this.cookieEnabled, this.secureEnabled,
                this.profileEnabled, this.autoFillEnabled,
                this.rememberEnabled, this.hideEnabled,
                this.notifyEnabled, this.dataEnabled,
                this.sendEmailEnabled, false, this.logEnabled,
                this.advancedEnabled, this.marketingEnabled,
                this.shareEnabled, this.syncEnabled};
        for (int i = 0; i < bits.length; i++) {
            bitString += bits[i] ? '1' : '0';
        }
        int packedBits = Integer.parseInt(bitString, 2);
        result += TextCodec.toHex(packedBits);
        result += (char) this.host.colorCode;
        result += (char) this.quantity;
        String keyValue = this.host.pageTree.listPageNames();
        result += (char) (keyValue.length() / 2) + keyValue;
        result = StringCodec.encode(result);
        return result;
    }

    void loadState(String state) {
        boolean paused = ImageLoader.paused;
        this.activated = state.charAt(0) != 0;
        String[] tokens = TextCodec.split(state.substring(4), '\0');
        if (tokens.length != 4) {
            System.out.println(decodeText(""));
            return;
        }
        this.emailValue = tokens[0];
        this.codeValue = tokens[1];
        if (tokens[2].length() > 0) {
            this.host.sequence = Long.parseLong(tokens[2]);
            if (paused) this.host.sequence = 1L;
        } else {
            this.host.sequence = 1L;
        }
        if (tokens[3].length() > 0) {
            tokens[3] = StringCodec.decode(tokens[3]);
            char skinIndex = tokens[3].charAt(0);
            if (skinIndex >= this.skinChoice.getItemCount()) {
                skinIndex = 0;
            }
            this.host.setRegion(skinIndex);
            this.colorIndex = tokens[3].charAt(1);
            if (this.colorIndex >= this.colorChoice.getItemCount()) {
                this.colorIndex = 0;
            }
            boolean[] bits = TextCodec
                .toBits(tokens[3].substring(2, 4));
            this.sendSmsEnabled = bits[0];
            this.cookieEnabled = bits[1];
            this.secureEnabled = bits[2];
            this.profileEnabled = bits[3];
            this.autoFillEnabled = bits[4];
            this.rememberEnabled = bits[5];
            this.hideEnabled = bits[6];
            this.notifyEnabled = bits[7];
            this.dataEnabled = bits[8];
            this.sendEmailEnabled = bits[9];
            this.logEnabled = bits[11];
            this.advancedEnabled = bits[12];
            this.marketingEnabled = bits[13];
            this.shareEnabled = bits[14];
            this.syncEnabled = bits[15];
            int length = tokens[3].length();
            if (length > 4) {
                this.host.colorCode = tokens[3]
                    .charAt(4);
            }
            if (length > 5) {
                this.quantity = tokens[3].charAt(5);
            }
            if (length > 6) {
                char keyLength = tokens[3].charAt(6);
                boolean skipCheck = paused;
                for (int i = 7; skipCheck || i < 7 + keyLength * 2; i += 2) {
                    skipCheck = false;
                    if (i > length) break;
                    this.host.pageTree
                        .copyById(TextCodec
                            .packBytes(tokens[3], i, 2));
                }
            }
        }
        validateAndSave(false);
    }

    void loadDefaultState() {
        loadState(decodeText(""));
    }

    void styleContainer(BufferedPanel container) {
        container.setBackground(ImageLoader.palette[22]);
        Component[] components = container.getComponents();
        boolean skipCheck = ImageLoader.paused;
        for (int i = 0; skipCheck || i < components.length; i++) {
            skipCheck = false;
            try {
                ((Counter) components[i]).setTextColor(ImageLoader.palette[24]);
                ((Counter) components[i]).setFillColor(ImageLoader.palette[22]);
            } catch (Exception e) {}
            try {
                ((ToggleButton) components[i]).setStateImages(ImageLoader.checkboxes);
                ((ToggleButton) components[i]).setIconOffset(0, 5);
                ((ToggleButton) components[i]).setTextColor(ImageLoader.palette[24]);
                ((ToggleButton) components[i]).setFillColor(ImageLoader.palette[22]);
                ((ToggleButton) components[i]).setLabelFont(TextCodec.getFont(0, 0, 0));
            } catch (Exception e) {}
            try {
                ((ImageArrayButton) components[i]).setStateImages(ImageLoader.sliderLeft);
                ((ImageArrayButton) components[i])
                    .setTextColor(ImageLoader.palette[27]);
            } catch (Exception e) {}
        }
    }

    void setStatusText(String text) {
        this.statusLabel.setText(text);
        this.statusLabel.repaint();
    }

    public PhoneSettingsPanel(ChatPanel host) {
        super(decodeText(""), false);
        this.host = host;
        setWindowBounds(70, 80, 410, 310);
        buildLayout();
        setControlsLocked(true);
    }

    public void itemStateChanged(ItemEvent event) {
        setStatusText(null);
        if (event.getSource()
            .equals(this.skinChoice)) {
            this.previewCanvas
                .setImage(ImageLoader
                    .getPreviewIcon(this.skinChoice
                        .getSelectedIndex()));
            this.numberVerifiedCheckbox.setChecked(false);
            if (!ImageLoader.paused) return;
        }
        if (event.getSource()
            .equals(this.colorChoice)) {
            this.colorChoice
                .setForeground(TextCodec.palette[this.colorChoice
                .getSelectedIndex()]);
        }
    }

    public void paint(Graphics g) {
        if (!isVisible()) return;
        ImageLoader.drawFrame(g, ImageLoader.cornerBottoms, 0, 24, width, height
            - 25);
        g.setColor(ImageLoader.palette[22]);
        g.fillRect(9, height - 42, width - 18, 33);
        g.setColor(ImageLoader.palette[25]);
        g.drawLine(29, height - 40, width - 29, height - 40);
        g.setColor(ImageLoader.palette[26]);
        g.drawLine(29, height - 39, width - 29, height - 39);
        super.paint(g);
    }

    void applyActivation(String code, boolean active) {
        boolean paused = ImageLoader.paused;
        check: {
            if (code == null) {
                active = false;
                if (!paused) break check;
            }
            if (!active && this.activated && this.codeValue.equals(code)) {
                active = true;
            }
        }
        this.activated = active;
        this.activateButton.setVisible(!active);
        this.changeCodeButton.setVisible(active);
        this.enterCodeButton.setVisible(active);
        this.codeField.setText(code);
        this.codeField.setVisible(!active);
        this.dialog.setVisible(false);
        if (active) {
            this.activateButton.setEnabled(code.length() == 9);
            this.codeStatusLabel
                .setText(decodeText("")
                    + code);
            this.codeHintLabel
                .setText(decodeText(""));
            repaint();
            if (!paused) return;
        }
        this.codeStatusLabel
            .setText(decodeText(""));
        this.codeHintLabel.setText(decodeText(""));
    }

    public void reset() {
        for (int i = 0; i < this.tabPanels.length; i++) {
            this.tabPanels[i].reset();
        }
        this.phonePanel.reset();
        this.dialog = null;
        super.reset();
    }

    void publishState() {
        if (this.activationStage > 0) {
            this.lastStateKey = buildStateKey();
            this.host.network.broadcastCode('\b',
                String.valueOf('\u0001')
                + TextCodec.toHex(this.lastStateKey.length() + 1)
                + this.lastStateKey
                + '\0', -2);
            if (!ImageLoader.paused) return;
        }
        this.host.requestSettings();
    }

    void buildCodeDialog() {
        boolean paused = ImageLoader.paused;
        this.dialog = new Dialog(getWindow(), decodeText(""), true);
        this.dialog.setName(decodeText(""));
        this.dialog.setSize(300, 140);
        this.dialog.setResizable(false);
        this.dialog.addWindowListener(new DialogCloser(this));
        this.dialogPanel = new BufferedPanel();
        this.dialogPanel.setParentPanel(this);
        this.dialogPanel.setSize(300, 120);
        this.dialogPanel.add(this.dialogTitleLabel = new Counter(decodeText(""), 2));
        this.dialogTitleLabel.setBounds(0, 10, 295, 20);
        this.dialogPanel.add(this.dialogCodeLabel = new Counter(decodeText(""), 1));
        this.dialogCodeLabel.setBounds(0, 35, 152, 20);
        this.dialogPanel.add(this.dialogMessageLabel = new Counter(2));
        this.dialogMessageLabel.setBounds(0, 35, 295, 20);
        this.dialogPanel.add(this.dialogCodeField = new RestrictedTextField(false));
        this.dialogCodeField.setBounds(155, 35, 90, 22);
        this.dialogCodeField.addTextListener(this);
        this.dialogCodeField.numericOnly = true;
        this.dialogCodeField.maxLength = 9;
        this.dialogPanel.add(this.dialogOkButton = new ImageArrayButton(decodeText("")));
        this.dialogOkButton.setBounds(75, 65, 70, 24);
        this.dialogPanel.add(this.dialogCancelButton = new ImageArrayButton(decodeText("")));
        this.dialogCancelButton.setBounds(145, 65, 70, 24);
        this.dialog.add(this.dialogPanel);
        if (BufferedPanel.panelGuard != 0) {
            ImageLoader.paused = !paused;
        }
    }

    public void forwardToParent(Component component) {
        boolean paused = ImageLoader.paused;
        if (component == this.saveButton) {
            if (validateAndSave(true)) {
                setWindowVisible(false);
            }
            if (!paused) return;
        }
        if (component == this.closeButton) {
            if (validateAndSave(false)) {
                setWindowVisible(false);
            }
            if (!paused) return;
        }
        if (component == this.applyButton) {
            validateAndSave(true);
            if (!paused) return;
        }
        if (component == this.tabButtons[0]) {
            selectTab(0);
            if (!paused) return;
        }
        if (component == this.tabButtons[1]) {
            selectTab(1);
            if (!paused) return;
        }
        if (component == this.tabButtons[2]) {
            selectTab(2);
            if (!paused) return;
        }
        if (component == this.tabButtons[3]) {
            selectTab(3);
            if (!paused) return;
        }
        if (component == this.tabButtons[4]) {
            selectTab(4);
            if (!paused) return;
        }
        if (component == this.enableCheckbox) {
            this.passwordField.setVisible(this.enableCheckbox.isChecked());
            this.phonePanel.setVisible(this.enableCheckbox.isChecked());
            if (!paused) return;
        }
        if (component == this.helpButton) {
            this.host.applet.openHelp(decodeText("") + this.selectedTab);
            if (!paused) return;
        }
        // the two checkbox pairs exclude each other
        if (component == this.rememberCheckbox) {
            this.autoFillCheckbox.setChecked(false);
            if (!paused) return;
        }
        if (component == this.autoFillCheckbox) {
            this.rememberCheckbox.setChecked(false);
            if (!paused) return;
        }
        if (component == this.cookieCheckbox) {
            this.secureCheckbox.setChecked(false);
            if (!paused) return;
        }
        if (component == this.secureCheckbox) {
            this.cookieCheckbox.setChecked(false);
            if (!paused) return;
        }
        if (component == this.advancedCheckbox) {
            this.countPanel.setVisible(this.advancedCheckbox.isChecked());
            if (!paused) return;
        }
        if (component == this.decreaseButton) {
            int value;
            if (this.quantity > 1) {
                this.quantity = value = this.quantity - 1;
            } else {
                value = 1;
            }
            this.countField.setTextRefresh("" + value, true);
            if (!paused) return;
        }
        if (component == this.increaseButton) {
            int value;
            if (this.quantity < 20) {
                this.quantity = value = this.quantity + 1;
            } else {
                value = 20;
            }
            this.countField.setTextRefresh("" + value, true);
            if (!paused) return;
        }
        if (component == this.activateButton) {
            if (!this.activated && validateAndSave(true)) {
                this.host.applet.openInfoPhoneActivateWindow(this.codeField.getText(),
                    StringCodec.encode(this.host.accountKey));
            }
            if (!paused) return;
        }
        if (component == this.webFunctionButton) {
            String[] args = {this.host.getUserToken()};
            this.host.applet.jsFunction(decodeText(""), args);
            if (!paused) return;
        }
        if (component != this.numberVerifiedCheckbox) {
            if (component == this.enterCodeButton) {
                showCodeDialog(true);
                if (!paused) return;
            }
            if (component == this.changeCodeButton) {
                showCodeDialog(false);
                if (!paused) return;
            }
            if (component == this.dialogOkButton) {
                applyActivation(this.dialogCodeField.getText(), false);
                if (!paused) return;
            }
            if (component == this.dialogCancelButton) {
                this.dialog.setVisible(false);
            }
        }
    }

    void applyTheme() {
        this.skinChoice.select(this.host.currentIndex);
        this.previewCanvas.setImage(ImageLoader.getPreviewIcon(this.host.currentIndex));
        setBackground(ImageLoader.palette[21]);
        setWindowIcon(ImageLoader.symbols[0]);
        this.numberVerifiedCheckbox.setIconOffset(10, 4);
        styleContainer(this.countPanel);
        styleContainer(this.phonePanel);
        styleContainer(this.dialogPanel);
        for (int i = 0; i < this.tabPanels.length; i++) {
            styleContainer(this.tabPanels[i]);
        }
        this.increaseButton.setStateImages(ImageLoader.toggles[0], ImageLoader.toggles[0],
            ImageLoader.toggles[0]);
        this.decreaseButton.setStateImages(ImageLoader.toggles[1], ImageLoader.toggles[1],
            ImageLoader.toggles[1]);
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            try {
                ((ToggleImageArrayButton) components[i]).setStateImages(ImageLoader.thumbsA,
                    ImageLoader.thumbsB);
                ((ToggleImageArrayButton) components[i]).setTextColor(ImageLoader.palette[23]);
            } catch (Exception e) {}
            try {
                ((ImageArrayButton) components[i]).setStateImages(ImageLoader.sliderMid);
                ((ImageArrayButton) components[i]).setTextColor(ImageLoader.palette[27]);
            } catch (Exception e) {}
        }
        this.helpButton.setStateImages(ImageLoader.sliderRight);
        this.tabPanels[this.selectedTab].repaint();
        repaint();
    }

    void selectTab(int tab) {
        for (int i = 0; i < this.tabPanels.length; i++) {
            this.tabPanels[i].setVisible(tab == i);
        }
        this.tabButtons[tab].setChecked(true);
        this.selectedTab = tab;
    }

    public void resetWindow(String command) {
        this.dialog.setVisible(false);
        if (!command.equals(decodeText(""))) {
            super.resetWindow(command);
        }
    }

    void fillSkinChoice() {
        boolean skipCheck = ImageLoader.paused;
        for (int i = 0; skipCheck || i < ImageLoader.skins.size(); i++) {
            skipCheck = false;
            this.skinChoice.add(((ThemeSet) ImageLoader.skins.elementAt(i)).title);
        }
        if (this.host.currentIndex < this.skinChoice.getItemCount()) {
            this.skinChoice.select(this.host.currentIndex);
        }
    }

    void markInvalid(Counter label) {
        if (this.host.useTheme) {
            styleContainer(this.phonePanel);
        }
        label.setTextColor(Color.red);
    }

    void setControlsLocked(boolean locked) {
        this.colorChoice.setEnabled(!locked);
        this.skinChoice.setEnabled(!locked);
        this.enableCheckbox.setEnabled(!locked);
    }

    private void buildLayout() {
        this.tabPanels = new BufferedPanel[5];
        for (int i = 0; i < this.tabPanels.length; i++) {
            this.tabPanels[i] = new BufferedPanel();
            this.tabPanels[i].setParentPanel(this);
        }
        this.phonePanel = new BufferedPanel();
        this.phonePanel.setParentPanel(this);
        SingleSelection tabGroup = new SingleSelection();
        this.tabButtons = new ToggleImageArrayButton[5];
        add(this.tabButtons[0] = new ToggleImageArrayButton(tabGroup, true));
        this.tabButtons[0].setBounds(10, 5, 65, 24);
        this.tabButtons[0].setText(decodeText(""));
        add(this.tabButtons[1] = new ToggleImageArrayButton(tabGroup, false));
        this.tabButtons[1].setBounds(75, 5, 65, 24);
        this.tabButtons[1].setText(decodeText(""));
        add(this.tabButtons[2] = new ToggleImageArrayButton(tabGroup, false));
        this.tabButtons[2].setBounds(140, 5, 65, 24);
        this.tabButtons[2].setText(decodeText(""));
        add(this.tabButtons[3] = new ToggleImageArrayButton(tabGroup, false));
        this.tabButtons[3].setBounds(205, 5, 65, 24);
        this.tabButtons[3].setText(decodeText(""));
        add(this.tabButtons[4] = new ToggleImageArrayButton(tabGroup, false));
        this.tabButtons[4].setBounds(270, 5, 65, 24);
        this.tabButtons[4].setText(decodeText(""));
        add(this.saveButton = new ImageArrayButton(decodeText("")));
        add(this.applyButton = new ImageArrayButton(decodeText("")));
        add(this.closeButton = new ImageArrayButton(decodeText("")));
        add(this.helpButton = new ImageArrayButton(""));
        this.helpButton.setBounds(370, 3, 25, 24);
        this.tabPanels[0].add(this.sendSmsCheckbox = new ToggleButton(null, true));
        this.sendSmsCheckbox.setBounds(20, 15, 330, 24);
        this.sendSmsCheckbox.setText(decodeText(""));
        this.tabPanels[0].add(this.sendEmailCheckbox = new ToggleButton(null, false));
        this.sendEmailCheckbox.setBounds(20, 40, 330, 24);
        this.sendEmailCheckbox.setText(decodeText(""));
        this.tabPanels[0].add(this.marketingCheckbox = new ToggleButton(null, true));
        this.marketingCheckbox.setBounds(20, 65, 330, 24);
        this.marketingCheckbox.setText(decodeText(""));
        BaseButton colorLabel;
        this.tabPanels[0].add(colorLabel = new Counter(decodeText("")));
        colorLabel.setBounds(20, 100, 100, 20);
        this.tabPanels[0].add(this.colorChoice = new Choice());
        for (int i = 0; i < TextCodec.labelTable.length - 2; i++) {
            this.colorChoice.add(TextCodec.labelTable[i]);
        }
        this.colorChoice.setBounds(100, 100, 150, 20);
        this.colorChoice.addItemListener(this);
        String system;
        try {
            system = System.getProperty(decodeText("")) + decodeText("")
                + System.getProperty(decodeText(""));
        } catch (Exception e) {
            system = decodeText("");
        }
        BaseButton systemLabel;
        this.tabPanels[0].add(systemLabel = new Counter(decodeText("") + system));
        systemLabel.setBounds(20, 160, 330, 20);
        BaseButton skinLabel;
        this.tabPanels[1].add(skinLabel = new Counter(decodeText("")));
        skinLabel.setBounds(20, 18, 100, 20);
        this.tabPanels[1].add(this.skinChoice = new Choice());
        this.skinChoice.setBounds(20, 40, 130, 20);
        this.skinChoice.addItemListener(this);
        this.tabPanels[1].add(this.previewCanvas = new ImageView());
        this.previewCanvas.setBounds(160, 20, 200, 140);
        this.numberVerifiedCheckbox = new ToggleButton(null, false);
        this.numberField = new RestrictedTextField(false);
        this.tabPanels[1].add(this.numberVerifiedCheckbox);
        this.numberVerifiedCheckbox.setVisible(false);
        this.tabPanels[1].add(this.statusLabel = new Counter(null, 2));
        this.statusLabel.setBounds(0, 165, 390, 20);
        this.tabPanels[2].add(this.profileCheckbox = new ToggleButton(decodeText(""), null, false));
        this.profileCheckbox.setBounds(20, 15, 330, 24);
        this.tabPanels[2].add(this.dataCheckbox = new ToggleButton(decodeText(""), null, false));
        this.dataCheckbox.setBounds(20, 40, 345, 24);
        this.tabPanels[2].add(this.notifyCheckbox = new ToggleButton(decodeText(""), null, true));
        this.notifyCheckbox.setBounds(20, 65, 330, 24);
        this.tabPanels[2].add(this.hideCheckbox = new ToggleButton(decodeText(""), null, false));
        this.hideCheckbox.setBounds(20, 90, 330, 24);
        this.tabPanels[2].add(this.shareCheckbox = new ToggleButton(decodeText(""), null, false));
        this.shareCheckbox.setBounds(20, 115, 330, 24);
        this.tabPanels[2].add(this.syncCheckbox = new ToggleButton(decodeText(""), null, false));
        this.syncCheckbox.setBounds(20, 140, 330, 24);
        this.tabPanels[3].add(this.cookieCheckbox = new ToggleButton(decodeText(""), null, false));
        this.cookieCheckbox.setBounds(20, 15, 330, 24);
        this.tabPanels[3].add(this.secureCheckbox = new ToggleButton(decodeText(""), null, true));
        this.secureCheckbox.setBounds(20, 40, 330, 24);
        this.tabPanels[3].add(this.rememberCheckbox = new ToggleButton(decodeText(""), null, false));
        this.rememberCheckbox.setBounds(20, 65, 330, 24);
        this.tabPanels[3].add(this.autoFillCheckbox = new ToggleButton(decodeText(""), null, false));
        this.autoFillCheckbox.setBounds(20, 90, 330, 24);
        this.tabPanels[3].add(this.logCheckbox = new ToggleButton(decodeText(""), null, false));
        this.logCheckbox.setBounds(20, 115, 330, 24);
        this.tabPanels[3].add(this.advancedCheckbox = new ToggleButton(decodeText(""), null, false));
        this.advancedCheckbox.setBounds(20, 140, 200, 24);
        this.countPanel = new BufferedPanel();
        this.countPanel.setParentPanel(this);
        this.countPanel.add(this.decreaseButton = new ImageButton());
        this.decreaseButton.setBounds(5, 6, 20, 24);
        this.countPanel.add(this.countField = new Counter(String.valueOf(this.quantity)));
        this.countField.setBounds(26, 1, 20, 16);
        this.countPanel.add(this.increaseButton = new ImageButton());
        this.increaseButton.setBounds(46, 6, 20, 24);
        this.countPanel.setBounds(230, 140, 66, 24);
        this.tabPanels[3].add(this.countPanel);
        this.tabPanels[4].add(this.enableCheckbox = new ToggleButton(decodeText(""), null, false));
        this.enableCheckbox.setBounds(20, 15, 330, 24);
        this.phonePanel.setBounds(20, 40, 345, 200);
        this.tabPanels[4].add(this.phonePanel);
        this.phonePanel.add(this.passwordField = new RestrictedTextField(true));
        this.passwordField.setBounds(190, 0, 150, 20);
        this.phonePanel.add(this.passwordLabel = new Counter(decodeText(""), 1));
        this.passwordLabel.setBounds(0, 0, 105, 20);
        this.phonePanel.add(this.confirmPasswordField = new RestrictedTextField(true));
        this.confirmPasswordField.setBounds(190, 24, 150, 20);
        this.phonePanel.add(this.confirmPasswordLabel = new Counter(decodeText(""), 1));
        this.confirmPasswordLabel.setBounds(0, 24, 105, 20);
        this.phonePanel.add(this.emailLabel = new Counter(decodeText(""), 1));
        this.emailLabel.setBounds(0, 50, 105, 20);
        this.phonePanel.add(this.emailField = new RestrictedTextField(false));
        this.emailField.maxLength = 60;
        this.emailField.setBounds(130, 50, 210, 20);
        this.phonePanel.add(this.codeLabel = new Counter(decodeText(""), 1));
        this.codeLabel.setBounds(0, 83, 105, 20);
        this.phonePanel.add(this.codeHintLabel = new Counter(decodeText(""), 1));
        this.codeHintLabel.setBounds(0, 98, 105, 20);
        this.phonePanel.add(this.codeStatusLabel = new Counter(decodeText(""), 1));
        this.codeStatusLabel.setBounds(110, 90, 80, 20);
        this.phonePanel.add(this.codeField = new RestrictedTextField(false));
        this.codeField.addTextListener(this);
        this.codeField.numericOnly = true;
        this.codeField.maxLength = 9;
        this.codeField.setBounds(190, 90, 82, 20);
        this.phonePanel.add(this.activateButton = new ImageArrayButton(decodeText("")));
        this.activateButton.setBounds(275, 88, 65, 24);
        this.phonePanel.add(this.changeCodeButton = new ImageArrayButton(decodeText("")));
        this.changeCodeButton.setBounds(275, 88, 65, 24);
        this.phonePanel.add(this.enterCodeButton = new ImageArrayButton(decodeText("")));
        this.enterCodeButton.setBounds(207, 88, 65, 24);
        BaseButton webLabel;
        this.phonePanel.add(webLabel = new Counter(decodeText(""), 1));
        webLabel.setBounds(0, 120, 105, 20);
        this.phonePanel.add(this.hintLabel = new Counter(decodeText("")));
        this.hintLabel.setBounds(180, 120, 95, 20);
        this.phonePanel.add(this.webFunctionButton = new ImageArrayButton(decodeText("")));
        this.webFunctionButton.setBounds(275, 118, 65, 24);
        for (int i = 0; i < this.tabPanels.length; i++) {
            add(this.tabPanels[i]);
        }
        buildCodeDialog();
    }

    public void textValueChanged(TextEvent event) {
        boolean paused = ImageLoader.paused;
        if (event.getSource() == this.numberField) {
            setStatusText(null);
            String text = this.numberField.getText();
            int dot = text.indexOf(46);
            if (dot > 0) {
                text = text.substring(0, dot);
            }
            this.numberField.setText(text);
            this.numberVerifiedCheckbox.setChecked(true);
            if (!paused) return;
        }
        if (this.activationStage != 0) {
            if (event.getSource() == this.dialogCodeField) {
                String text = this.dialogCodeField.getText();
                this.dialogOkButton.setEnabled(text.length() == 0 || text.length() == 9);
                if (!paused) return;
            }
            if (event.getSource() == this.codeField) {
                this.activateButton.setEnabled(this.codeField.getText().length() == 9);
            }
        }
    }

    public void setBounds(int x, int y, int w, int h) {
        Rectangle area = new Rectangle(9, 33, w - 18, h - 75);
        for (int i = 0; i < this.tabPanels.length; i++) {
            this.tabPanels[i].setBounds(area);
        }
        this.saveButton.setBounds(72, h - 35, 85, 24);
        this.applyButton.setBounds(162, h - 35, 85, 24);
        this.closeButton.setBounds(252, h - 35, 85, 24);
        super.setBounds(x, y, w, h);
    }

    void showCodeDialog(boolean showCode) {
        Rectangle bounds = getWindow()
            .getBounds();
        this.dialog
        .setLocation(bounds.x + (bounds.width - 250) / 2, bounds.y
            + (bounds.height - 130) / 2);
        this.dialogCodeField.setVisible(showCode);
        this.dialogCodeField.setText("");
        this.dialogCodeLabel
            .setVisible(showCode);
        this.dialogMessageLabel.setVisible(!showCode);
        if (showCode) {
            this.dialogTitleLabel.setText(decodeText(""));
            this.dialog.setTitle(decodeText(""));
            if (ImageLoader.paused) {
                this.dialogTitleLabel
                    .setText(decodeText(""));
                this.dialogMessageLabel
                    .setText(decodeText(""));
                this.dialog.setTitle(decodeText(""));
            }
        } else {
            this.dialogTitleLabel.setText(decodeText(""));
            this.dialogMessageLabel.setText(decodeText(""));
            this.dialog.setTitle(decodeText(""));
        }
        this.dialog.setVisible(true);
    }

    void setStage(int stage, int target) {
        boolean paused = ImageLoader.paused;
        this.enableCheckbox.setText(decodeText("")
            + this.host.statusMessage
            + decodeText(""));
        if (target == -1) target = -1;
        int lastItem;
        send: {
            if (stage >= 3) {
                this.colorIndex = lastItem = TextCodec.labelTable.length - 1;
                this.host.network
                    .broadcastCode('\u0002',
                        "" + ((char) (this.colorIndex + 1)),
                        target);
                if (!paused) break send;
            }
            if (stage == 2) {
                lastItem = this.colorIndex = TextCodec.labelTable.length - 2;
                this.host.network
                    .broadcastCode('\u0002',
                        "" + ((char) (this.colorIndex + 1)),
                        target);
                if (!paused) break send;
            }
            lastItem = TextCodec.labelTable.length - 3;
            if (this.colorIndex != 0) {
                if (this.colorIndex > lastItem) this.colorIndex = 0;
                this.host.network
                    .broadcastCode('\u0002',
                        "" + ((char) (this.colorIndex + 1)),
                        target);
            }
        }
        if (this.activationStage == stage) return;
        this.activationStage = stage;
        setControlsLocked(stage <= 0);
        this.colorChoice.removeAll();
        boolean skipCheck = paused;
        for (int i = 0; skipCheck || i <= lastItem; i++) {
            skipCheck = false;
            this.colorChoice
                .add(TextCodec.labelTable[i]);
        }
        if (this.colorIndex < this.colorChoice.getItemCount()) {
            this.colorChoice.select(this.colorIndex);
            if (paused) this.colorChoice.select(this.colorIndex = 0);
        } else {
            this.colorChoice.select(this.colorIndex = 0);
        }
        this.colorChoice
            .setForeground(TextCodec.palette[this.colorChoice
            .getSelectedIndex()]);
        if (stage > 0) {
            this.passwordField
                .setText(this.host.phoneNumber);
            this.confirmPasswordField
                .setText(this.host.phoneNumber);
            this.emailField.setText(this.emailValue);
            applyActivation(this.codeValue, this.activated);
            if (!paused) {
                this.webFunctionButton
                    .setEnabled(this.activationStage > 0);
                this.enableCheckbox
                    .setChecked(this.activationEnabled = stage > 0);
                forwardToParent(this.enableCheckbox);
                return;
            }
        }
        this.activated = false;
        this.passwordField.setText(null);
        this.confirmPasswordField.setText(null);
        this.emailField.setText(null);
        applyActivation(null, false);
        this.webFunctionButton
            .setEnabled(this.activationStage > 0);
        this.enableCheckbox
            .setChecked(this.activationEnabled = stage > 0);
        forwardToParent(this.enableCheckbox);
    }

    // XORs each character with a key that repeats every five characters
    private static String decodeText(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
