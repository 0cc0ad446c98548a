// Stand-in for Check of the maker's core library (top.ellenor.core), which is not published: only the member this library calls.
package top.ellenor.core.tools;

import java.util.Map;

public class Check {
    /**
     * map不为null且不为空
     */
    public static boolean isValid(Map map) {
        return map != null && !map.isEmpty();
    }
}
