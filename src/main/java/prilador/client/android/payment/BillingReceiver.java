package prilador.client.android.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Market's billing broadcasts on to BillingService, with their action and extras.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent command = new Intent(intent);
        command.setClass(context, BillingService.class);
        context.startService(command);
    }
}
