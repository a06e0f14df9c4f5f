/*
 * Stand-in for the app store's billing service (not served here). It takes no payment, so every
 * purchase answers unpaid.
 */
package standin;

public final class Billing {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private Billing() {
    }

    public static void purchase(String product, PurchaseListener listener) {
        listener.onPurchaseResult(false);
    }
}
