package tags;

/**
 * The kinds of tag TagItem understands, by the name before the argument list: "tid('tid', field,
 * value)" is Tid; any other name is None (not kept).
 */
public enum TagType {
    None, Tid;

    public static TagType fromName(String name) {
        if (name == null) {
            return None;
        }
        int paren = name.indexOf('(');
        String key = (paren == -1 ? name : name.substring(0, paren)).trim();
        if (key.equals("tid")) {
            return Tid;
        }
        return None;
    }
}
