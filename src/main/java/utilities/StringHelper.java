/*
 * Joins already-serialized JSON strings into one JSON array text without parsing them.
 */
package utilities;

import java.util.List;

public class StringHelper {
    public static String jsonListToJsonArray(List<String> jsonStrings) {
        String result = "[";
        for (int i = 0; i < jsonStrings.size(); i++) {
            result += jsonStrings.get(i) + ",";
        }
        // An empty list skips the trim and yields "[]".
        if (jsonStrings.size() > 0) result = result.substring(0, result.length() -1);  //截掉最后一个逗号
        return result + "]";
    }
}
