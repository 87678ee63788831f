/*
 * Holds one text entry made of a name, a date and a body, plus flags and a one-character kind
 * code. getValue exposes the three texts as columns 0 to 2, and containsText searches all three.
 */
package app.ui2;

class TextRecord {

    String name;
    String date;
    String body;
    boolean read = false;
    boolean marked = false;
    int id = 0;
    char kind = 0;

    public TextRecord() {
    }

    public TextRecord(String username, String dateText, String bodyText) {
        name = username;
        body = bodyText;
        date = dateText;
    }

    void markStatus() {
        kind = 'S';
    }

    boolean isActive() {
        // Only kinds '1' and '5' count as active; every other kind, including the default 0, does
        // not.
        return kind == '1' || kind == '5';
    }

    boolean isEnabled() {
        if (kind == 'N')
            return false;
        return true;
    }

    /**
     * Column indexes are 0 for the name, 1 for the body and 2 for the date; any other index gives
     * "".
     */
    String getValue(int index) {
        switch (index) {
            default:
                return "";
            case 2:
                return date;
            case 1:
                return body;
            case 0:
                return name;
        }
    }

    /**
     * Expects all three texts to be set; the no-argument constructor leaves them null.
     */
    boolean containsText(String text) {
        if (body.indexOf(text) >= 0)
            return true;
        if (name.indexOf(text) >= 0)
            return true;
        if (date.indexOf(text) >= 0)
            return true;
        return false;
    }
}
