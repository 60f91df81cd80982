package arsc.core.res.data;

/**
 * Stand-in for an ARSC reader's resource entry: one entry of a package in resources.arsc, with its
 * type name, resource id and key name, as read by ArscDecoder.
 */
public class ResourceEntry {

    private final Type type;
    private final Id resId;
    private final String name;

    public ResourceEntry(String typeName, int id, String name) {
        this.type = new Type(typeName);
        this.resId = new Id(id);
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public Id getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public static class Type {

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isString() {
            return "string".equals(name);
        }
    }

    public static class Id {

        public final int id;

        Id(int id) {
            this.id = id;
        }
    }
}
