/*
 * Fixed build settings as compile-time constants, copied into each class that reads them.
 */
package app.pay.config;

public final class PayConfig {
    public static final boolean DEBUG = false;
    public static final String ACTIONS_PACKAGE = "io.elements.pay.actions";
    public static final String BUILD_TYPE = "release";
}
