package app.ui;

// Style codes around highlighted text (see ItemList.drawTag); each is followed by a '\u0001' colour code.
public interface Markers {
    String START = "\u0002\u0001"; // bold on
    String END = "\u0002\u0002"; // bold off
    String separator = START;
}
