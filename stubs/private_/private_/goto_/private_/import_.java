package private_.private_.goto_.private_;

import arsc.core.res.data.ResourceEntry;

/**
 * Stand-in for the ARSC reader's resource entry under a scrambled name; hands on to
 * arsc.core.res.data.ResourceEntry.
 */
public class import_ {

    private final ResourceEntry entry;

    public import_(ResourceEntry entry) {
        this.entry = entry;
    }

    /** getType */
    public Type double__4() {
        return new Type(entry.getType());
    }

    /** getResId */
    public Id private__5() {
        return new Id(entry.getResId().id);
    }

    /** getName */
    public String goto__4() {
        return entry.getName();
    }

    public static class Type {

        private final ResourceEntry.Type type;

        Type(ResourceEntry.Type type) {
            this.type = type;
        }

        /** getName */
        public String private__5() {
            return type.getName();
        }
    }

    public static class Id {

        public final int import__3;

        Id(int id) {
            this.import__3 = id;
        }
    }
}
