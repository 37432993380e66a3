/*
 * Holds one fixed integer resource id, paymentDialogId, for other code.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int paymentDialogId = 2131296720;
}
