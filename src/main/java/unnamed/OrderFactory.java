/*
 * Builds a new ChargeInfo from the fixed unit price and number plus the caller's ids. The message
 * count is derived from the price.
 */
package unnamed;

/**
 * Makes the order for an item when PurchaseDialog has none saved (SaveStore) or the saved one is
 * paid: charge messages of 2 yuan each up to the price ("2元/条", GameUtil text 6), sent to the
 * number PurchaseDialog shows charge numbers under, with the item's ids as the content. No free
 * message, and no daily offer (enabled stays false).
 */
public final class OrderFactory {

    private static final int UNIT_PRICE = 2;
    private static final String CHARGE_NUMBER = "10658008";

    public static ChargeInfo create(String gameId, String channelId, String partnerCode,
            String productCode, int price) {
        ChargeInfo order = new ChargeInfo();
        order.unitPrice = UNIT_PRICE;
        // Integer division: a price of 10 gives 5 messages, and a price of 7 gives 3.
        order.chargeCount = price / UNIT_PRICE;
        order.chargeNumber = CHARGE_NUMBER;
        // The four ids are joined with no separator, in the order game, channel, partner, product.
        order.chargeContent = gameId + channelId + partnerCode + productCode;
        return order;
    }
}
