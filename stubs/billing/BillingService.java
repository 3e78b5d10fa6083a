/*
 * Stand-in for the operator's billing service, which cannot be had here. PayForm asks it to
 * charge a purchase; it refuses every charge, so nothing is ever paid through it.
 */
package billing;

public final class BillingService {

    private BillingService() {
    }

    /** Asks for a charge of price (in fen) for the fee; true only when the charge went through. */
    public static boolean charge(String gcode, String feeId, String count, int price) {
        System.out.println("billing: no billing service here, charge of " + price + " for fee " + feeId + " refused");
        return false;
    }
}
