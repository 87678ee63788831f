package app.chat.ui;

/**
 * A participant with an id, a name and a running score that starts at 0.
 */
class ChatEntry {
    int id;
    String name;
    int score;

    ChatEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    // adds n to the score
    void addToScore(int n) {
        score += n;
    }
}
