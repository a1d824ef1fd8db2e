package app.model.text;

public class TextHolder {
    public String text;

    public TextHolder(String input) {
        text = input;
    }
}
