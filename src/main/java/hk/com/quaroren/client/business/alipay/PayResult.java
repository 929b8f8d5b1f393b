/*
 * Splits the payment SDK's result string on ";" and keeps the resultStatus and result values. Each
 * value is taken from between "key={" and the item's last "}"; missing items leave a field null.
 */
package hk.com.quaroren.client.business.alipay;

/**
 * Result of an Alipay payment, parsed from the SDK string "resultStatus={9000};result={...};memo={...}".
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            // Tested first because "resultStatus" also starts with "result"; in the other order it
            // would fall into the result branch and overwrite result with "".
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            }
        }
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // Returns "" when "key={" is absent or no "}" follows it; e.g. "resultStatus={9000}"
        // yields "9000".
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
