// Part of the test stand-in for the game server that can't be had: builds the tab-separated
// text replies (one key and its values per line).
package standin.server;

final class Out {
    private final StringBuilder text = new StringBuilder();

    /** One line: fields joined by TAB; tabs and line breaks inside a field become spaces. */
    Out line(Object... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                text.append('\t');
            }
            text.append(String.valueOf(fields[i]).replace('\t', ' ').replace('\r', ' ').replace('\n', ' '));
        }
        text.append('\n');
        return this;
    }

    /** A line holding a key followed by the given ints. */
    Out ints(String key, int... values) {
        Object[] fields = new Object[values.length + 1];
        fields[0] = key;
        for (int i = 0; i < values.length; i++) {
            fields[i + 1] = values[i];
        }
        return line(fields);
    }

    boolean isEmpty() {
        return text.length() == 0;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
