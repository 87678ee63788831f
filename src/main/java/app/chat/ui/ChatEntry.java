package app.chat.ui;

class ChatEntry {
    int id;
    String name;
    int value;

    ChatEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    // adds n to the score
    void setValue(int n) {
        value += n;
    }
}
