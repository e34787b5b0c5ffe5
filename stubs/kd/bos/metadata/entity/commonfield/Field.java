/* Stand-in for the platform's field design metadata: key, caption, type and whether it must be filled. */
package kd.bos.metadata.entity.commonfield;

public class Field<T> {

    private final String key;
    private final String name;
    private final String type;
    private final boolean mustInput;

    public Field(String key, String name, String type, boolean mustInput) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.mustInput = mustInput;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
