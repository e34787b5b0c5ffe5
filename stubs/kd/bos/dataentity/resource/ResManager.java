/* Stand-in for the platform's text resources: gives the default text with its arguments filled in. */
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    /** Fills {0}, {1}… or %s placeholders in order with the arguments. */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            String value = String.valueOf(args[i]);
            if (result.contains("{" + i + "}")) {
                result = result.replace("{" + i + "}", value);
            } else if (result.contains("%s")) {
                result = result.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(value));
            }
        }
        return result;
    }
}
