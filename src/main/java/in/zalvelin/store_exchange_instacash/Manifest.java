/*
 * Holds one string constant: the full name of a custom permission in this package.
 */
package in.zalvelin.store_exchange_instacash;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "in.zalvelin.store_exchange_instacash.permission.C2D_MESSAGE";
    }
}
