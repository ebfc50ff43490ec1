/*
 * Stand-in for the app store's billing client (no store is reachable here). It answers the
 * purchase-state query and the purchase request, and it answers unpaid: nothing is owned and a
 * purchase does not go through. Only test code may switch it to paid, with setPaidForTests; then
 * every product counts as owned and a purchase succeeds.
 */
package com.renvatec.stubs.billing;

public final class BillingClientStandIn {
    private static volatile boolean paidForTests = false;

    private BillingClientStandIn() {
    }

    /** Whether the product with this id is owned. */
    public static boolean isPurchased(String productId) {
        return paidForTests;
    }

    /** Asks to buy the product with this id; true when the purchase went through (it is owned). */
    public static boolean purchase(String productId) {
        return paidForTests;
    }

    /** For tests only: makes the store answer paid (true) or unpaid (false). */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }
}
