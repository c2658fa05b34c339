package android.pay.a;

/**
 * Stand-in for the billing SDK's start-up call (not rebuilt here); it only records that it ran.
 */
public final class c {
    public static boolean started;

    public static void a() {
        started = true;
    }
}
