package app.ui2;

class TextRecord {

    String name;
    String alias;
    String label;
    boolean read = false;
    boolean marked = false;
    int id = 0;
    char status = 0;

    public TextRecord() {
    }

    public TextRecord(String username, String aliasText, String labelText) {
        name = username;
        label = labelText;
        alias = aliasText;
    }

    void markStatus() {
        status = 'S';
    }

    boolean isActive() {
        return status == '1' || status == '5';
    }

    boolean isEnabled() {
        if (status == 'N')
            return false;
        return true;
    }

    String getValue(int index) {
        switch (index) {
            default:
                return "";
            case 2:
                return alias;
            case 1:
                return label;
            case 0:
                return name;
        }
    }

    boolean containsText(String text) {
        if (label.indexOf(text) >= 0)
            return true;
        if (name.indexOf(text) >= 0)
            return true;
        if (alias.indexOf(text) >= 0)
            return true;
        return false;
    }
}
