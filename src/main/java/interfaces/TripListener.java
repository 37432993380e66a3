package interfaces;

/**
 * Told by BaseActivity when the CLIENT_DECLINE or CLIENT_APPROVED broadcast arrives.
 */
public interface TripListener {
    void onTripDeclined();

    void onTripApproved();
}
