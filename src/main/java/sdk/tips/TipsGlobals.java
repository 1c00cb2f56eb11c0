/*
 * Process-wide mutable flag that starts false until some code sets it.
 */
package sdk.tips;

public class TipsGlobals {
    public static boolean enabled = false;
}
