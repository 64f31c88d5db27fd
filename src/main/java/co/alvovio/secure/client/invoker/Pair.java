package co.alvovio.secure.client.invoker;

/**
 * One query parameter: a name and its string value.
 */
public class Pair {
    private final String name;
    private final String value;

    /**
     * Neither part is checked or encoded here. Null is stored as given.
     */
    public Pair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
