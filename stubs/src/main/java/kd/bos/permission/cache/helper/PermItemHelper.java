// Stand-in for the platform's permission item cache: names by id from a small in-memory table
// that the host (here, the tests) fills.
package kd.bos.permission.cache.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermItemHelper {

    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    public static void putPermItemName(String permItemId, String name) {
        NAMES.put(permItemId, name);
    }

    public static String getPermItemNameById(String permItemId) {
        return NAMES.get(permItemId);
    }
}
