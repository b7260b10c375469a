/*
 * Parses tag entries from a JSON object's semicolon-separated "name" string. parseAll keeps each
 * segment whose TagType is not None and fills its parts from the quoted arguments inside its
 * parentheses. handleTid then treats a three-part item whose first part is "tid" as a field and
 * value to record in the StatsStore obtained from ConfigManager's context.
 */
package tags;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import config.ConfigManager;
import stats.StatsStore;

public class TagItem {
    public TagType type;
    public String name;
    public String[] parts;

    public TagItem(String name) {
        this.name = name;
    }

    public TagItem(String name, TagType type) {
        this.name = name;
        this.type = type;
    }

    public static List<TagItem> parseAll(JSONObject object) {
        List<TagItem> result = new ArrayList<>();
        if (object == null) {
            return result;
        }
        // A missing or empty name leads to a null result from splitNames, so the method returns an
        // empty list.
        String name = object.optString("name", "");
        String[] names = splitNames(name);
        if (names == null) {
            return result;
        }

        for (int i = 0; i < names.length; i++) {
            // Segments that TagType does not recognise are dropped. parts stays null for a kept
            // segment that has no valid parentheses.
            TagType type = TagType.fromName(names[i]);
            if (type != TagType.None) {
                TagItem item = new TagItem(names[i], type);
                item.parts = parseParams(names[i]);
                result.add(item);
            }
        }
        return result;
    }

    public static String[] splitNames(String name) {
        return !TextUtils.isEmpty(name) ? name.split(";") : null;
    }

    /**
     * Splits the quoted, comma-separated arguments between the outer parentheses.
     */
    public static String[] parseParams(String name) {
        List<String> result = new ArrayList<>();
        int startIndex = name.indexOf('(');
        int endIndex = name.lastIndexOf(')');
        // A missing parenthesis, or a closing one before the opening one as in "a)b(", yields
        // null. An input like "f()" passes and produces one empty part.
        if (startIndex == -1 || endIndex == -1 || endIndex <= startIndex) {
            return null;
        }
        String params = name.substring(startIndex + 1, endIndex);
        // Example: for "tid('tid', 'user', 'x')", params is "'tid', 'user', 'x'". Splitting gives
        // "'tid", "user" and "x'", and quote stripping gives tid, user and x. The -1 limit keeps
        // trailing empty entries.
        String[] paramsArray = params.split("' *, *'", -1);
        for (String param : paramsArray) {
            String paramTrimmed = param.trim();
            // Removes every single and double quote, including quotes inside a value, not just the
            // surrounding ones.
            String paramNoSingleQuote = paramTrimmed.replaceAll("'", "");
            String paramNoDoubleQuote = paramNoSingleQuote.replaceAll("\"", "");
            result.add(paramNoDoubleQuote);
        }
        return result.toArray(new String[0]);
    }

    public static void handleTid(TagItem item) {
        final String name = "tid";
        String[] parts = item.getParts();
        // Exactly three parts are required, in the order name, field and value, as produced by
        // parseParams.
        if (parts.length != 3) {
            return;
        }
        String actual = parts[0];
        if (TextUtils.equals(name, actual)) {
            StatsStore store = StatsStore.getInstance(ConfigManager.getInstance().getContext());
            String field = parts[1];
            String value = parts[2];
            // A record is only written when both the field and the value are non-empty.
            if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty(value)) {
                store.record(field, value);
            }
        }
    }

    public TagType getType() {
        return type;
    }

    public String getName() {
        return name;
    }


    public String[] getParts() {
        return parts;
    }
}
