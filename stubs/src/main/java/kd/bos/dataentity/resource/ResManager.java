// Stand-in for the platform's resource manager: gives the default text, formatted only when args are given.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resKey, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
