/*
 * Builds a label for an ad network. For VAST markup, it pulls the adnw attribute from an Extension
 * tag whose type is apc, in either attribute order, and returns a label such as VAST(Net1).
 * Otherwise, or when nothing matches, it returns adFormat unchanged.
 */
package jp.obnotia.vamp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class VAMPQaLogHelper {

    private VAMPQaLogHelper() {
        // do nothing
    }

    public static String getAdnwName(String adFormat, String markup) {
        String adnwName = adFormat;
        if (adFormat.equals("VAST") && markup != null) {
            String regex = "<Extension .*type=\"apc\" .*adnw=\"([a-zA-Z0-9]+)\".*>|"
                    + "<Extension .*adnw=\"([a-zA-Z0-9]+)\" .*type=\"apc\".*>";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(markup);
            while (matcher.find()) {
                // Only one alternative of the pattern matches, so the other group is null. Its
                // length() call throws, and the catch skips it.
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    try {
                        String group = matcher.group(i);
                        if (group.length() > 0) {
                            adnwName = String.format("%s(%s)", adFormat, group);
                            return adnwName;
                        }
                    } catch (Exception e) {
                        // 一致しなかったグループ(null)は無視する
                    }
                }
            }
        }
        return adnwName;
    }
}
