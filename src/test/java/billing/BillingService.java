package billing;

/**
 * Test code only: a billing service that confirms every charge. PaidGatesTest puts the test
 * classes ahead of the game's on the emulator's class path, so this one stands in for the stub.
 */
public final class BillingService {

    private BillingService() {
    }

    public static boolean charge(String gcode, String feeId, String count, int price) {
        return true;
    }
}
