package unnamed;

/**
 * Describes as "Name{a=b, c}". The head holds the class name in name, the empty first entry in
 * value and the last entry in next; each entry's next is the following entry.
 */
public final class DescriptionBuilder {
    public final int kind;
    public DescriptionBuilder next;
    public Object value;
    public String name;

    public DescriptionBuilder(String className, int kind) {
        this.kind = kind;
        this.name = className;
        this.next = new DescriptionBuilder(4, false);
        this.value = this.next;
    }

    /** The flag is not used. */
    public DescriptionBuilder(int kind, boolean flag) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        String separator = "";
        for (DescriptionBuilder entry = ((DescriptionBuilder) value).next; entry != null; entry = entry.next) {
            text.append(separator);
            separator = ", ";
            if (entry.name != null) {
                text.append(entry.name).append('=');
            }
            text.append(entry.value);
        }
        return text.append('}').toString();
    }
}
