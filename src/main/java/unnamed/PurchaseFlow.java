/*
 * Runs a capped purchase: trySend opens a payment dialog for one cost type, and onResult records
 * the outcome. pendingIndex and payState are static, so all instances share one purchase in
 * progress. trySend must come before onResult, which uses the index trySend stored. payState 0
 * means waiting, 1 means success or cap reached, and 2 means failure; hasSoftKeys and hasMenu
 * report the last two.
 */
package unnamed;

/**
 * Payment and purchase flow state machine.
 */
public abstract class PurchaseFlow extends SmsChargeMenu implements PurchaseCallback {
    private static int pendingIndex;
    private static int payState = 0;

    @Override
    public final boolean hasSoftKeys() { return payState == 1; }

    @Override
    public final boolean hasMenu() { return payState == 2; }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            System.out.println("支付成功啦");
            int idx = pendingIndex;
            // Success counts one more send for the stored type and saves it, then clears the index
            // to -1.
            sentCounts[idx]++;
            saveState();
            pendingIndex = -1;
            payState = 1;
        } else {
            System.out.println("没有支付");
            payState = 2;
        }
    }

    public abstract String getTitle2();
    public abstract String getSubtitle2();
    public abstract String getDescription();
    public abstract PurchaseItem getPurchaseItem();
    public abstract int getPrice(int index);
    public abstract String getName();
    @Override
    public final boolean trySend(int costType) {
        // A maxCounts entry of 0 means no cap. Example: a cap of 3 with 3 already sent refuses the
        // purchase and sets payState to 1.
        boolean canBuy = (maxCounts[costType] == 0 || sentCounts[costType] < maxCounts[costType]);
        if (canBuy) {
            pendingIndex = costType;
            payState = 0;
            PurchaseDialog dialog = new PurchaseDialog(
                getMidlet(),
                getPurchaseItem(),
                getName(),
                getTitle2(),
                getCode(costType),
                getSubtitle2(),
                getPrice(costType),
                getFreeText(costType),
                getChargeText(costType),
                getDescription());
            PurchaseRegistry.find(getMidlet()).register((PurchaseItem) dialog);
            dialog.setResultListener(this);
            // Both branches return false; the outcome arrives later through onResult.
            return false;
        }
        payState = 1;
        return false;
    }

    public abstract String getCode(int index);
    public abstract String getFreeText(int index);
    public abstract String getChargeText(int index);
}
