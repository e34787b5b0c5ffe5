/* Stand-in for the platform's design metadata of a combo field's item: its value. */
package kd.bos.metadata.entity.commonfield;

public class ComboItem {

    private final String value;

    public ComboItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
