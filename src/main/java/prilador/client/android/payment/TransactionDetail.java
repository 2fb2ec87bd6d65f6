package prilador.client.android.payment;

/**
 * One order of a purchase state change sent by the Market.
 */
public class TransactionDetail {
    private final String notificationId;

    public TransactionDetail(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }
}
