/*
 * Holds one charge offer (free and charged numbers and texts, a count, a unit price and a prompt)
 * and formats it as labeled lines.
 */
package unnamed;

/**
 * Charge information record.
 */
public final class ChargeInfo {
    long timestamp;
    String freeNumber;
    String freeContent;
    String chargeNumber;
    String chargeContent;
    int chargeCount;
    int unitPrice;
    boolean enabled;
    String prompt;
    int pendingFlag;
    int sequence;

    public ChargeInfo() {
        // Text fields start empty rather than null, so toString prints blanks instead of the word
        // null.
        freeNumber = freeContent = chargeNumber = chargeContent = prompt = "";
        pendingFlag = 0;
        sequence = 0;
    }

    @Override
    public final String toString() {
        // Builds one labeled line per field, with a blank line after the prompt; timestamp,
        // enabled, pendingFlag and sequence are not printed.
        return (new StringBuffer()).append("免费号码:").append(freeNumber).append("\n").toString() +
               (new StringBuffer()).append("免费内容:").append(freeContent).append("\n").toString() +
               (new StringBuffer()).append("收费号码:").append(chargeNumber).append("\n").toString() +
               (new StringBuffer()).append("收费内容:").append(chargeContent).append("\n").toString() +
               (new StringBuffer()).append("收费条数:").append(chargeCount).append("\n").toString() +
               (new StringBuffer()).append("收费单价:").append(unitPrice).append("\n").toString() +
               (new StringBuffer()).append("收费提示语:").append(prompt).append("\n\n").toString();
    }
}
