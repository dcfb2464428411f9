/*
 * Has a single method, so an implementation can be written as a lambda.
 */
package unnamed;

/**
 * Told by PurchaseDialog, when it is left, whether the order was paid.
 */
public interface PurchaseCallback {

    public void onResult(boolean paid);
}
