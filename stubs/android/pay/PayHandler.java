package android.pay;

/**
 * Stand-in for the billing SDK's pay handler (not rebuilt here). It answers unpaid: no purchase
 * result (c() is 0) and never blocks the game. Only a test's own call may set a result.
 */
public class PayHandler {
    /** Result status: 0 none, 1 paid, 2 failed. */
    public int status;
    /** The item index the result is for. */
    public int item = -1;

    /** Whether the pay flow blocks the game's updates. */
    public boolean a() {
        return false;
    }

    /** Whether the pay flow takes the touches. */
    public boolean b() {
        return false;
    }

    public int c() {
        return status;
    }

    public int d() {
        return item;
    }
}
