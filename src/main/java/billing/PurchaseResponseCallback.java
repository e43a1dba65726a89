package billing;

/**
 * Receives the outcome of one billing flow.
 */
public interface PurchaseResponseCallback {
    /**
     * When PurchaseFlowListener calls this, it runs on a worker thread.
     */
    void onResponse(PurchaseResponse purchaseResponse);
}
