/*
 * Buys a booster pack with credits and loads the returned cards into the shared new-booster list.
 * execute sends the product id as a URL query parameter and the device UDID plus byCredits=1 as
 * form fields, then passes the request to the inherited execute(request, callback). parseResponse
 * treats the SHOW_SET marker as success: it clears the PlayBox singleton's new-booster list,
 * refills it from the reply and returns the product id in the status. Without the marker it
 * returns KO and leaves the list untouched.
 */
package prilador.client.gaming.moonga.android.api.functions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.integration.PlatformProvider;

public class BuyBooster extends MoongaFunction {
	private static final String TAG = "BuyBooster";
	
	/*
	 * Fields used for execution
	 */
	private static final String FUNCTION = "transactions/transaction.giveBooster.php?";
	private static final String UDID = "verifUDID";
	private static final String BY_CREDITS = "byCredits";
	private static final String BY_CREDITS_VALUE = "1";
	public static final String PRODUCT_ID = "productId";
    
	/*
	 * Fields used for parsing
	 */
	private static final String SHOW_SET = "SHOW_SET";
	private String productId = "";
	private Context context = null;

	public BuyBooster(Context context, String productId) {
		super(FUNCTION, TAG);
		this.productId = productId;
		this.context = context;
	}

	public void execute(MoongaFunctionResult managerCallback) {
		try {
			// The product id goes in the query string, not the form body; for example, productId
			// 42 appends productId=42 to the URL.
			String url = getUrl() + PRODUCT_ID + "=" + productId;
			HttpPost post = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(UDID, PlatformProvider.getInstance(context).getTierPlatform().getUdid(context)));
			nameValuePairs.add(new BasicNameValuePair(BY_CREDITS, BY_CREDITS_VALUE));
			
			for (NameValuePair valuePair : nameValuePairs) {
				Log.i(TAG, "Parameter: " + valuePair.getName() + " = " + valuePair.getValue());
			}
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			execute(post, managerCallback);
			
		} catch (Exception e) {
			Log.e(TAG, "Exception during booster buying", e);
		}
	}

	
	public MoongaStatus parseResponse(MoongaResponse moongaResponse) {
		if (moongaResponse.has(SHOW_SET)) {
			PlayBox.getInstance().getNewBooster().clear();
			// A booster holds four cards
			for (int i=0;i<4;i++) {
				try {
					// Each pass reads the next SHOW_SET value. A non-numeric or missing value
					// makes parseInt throw NumberFormatException, which is logged and skipped, so
					// the list can end up holding fewer than four cards.
					PlayBox.getInstance().getNewBooster().add(CardManager.getCard(Integer.parseInt(moongaResponse.getNextParameter(SHOW_SET))));
				} catch (NumberFormatException e) {
					Log.e(TAG, "Exception during new card id parsing", e);
				}
			}
			
			MoongaStatus ret = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "BuyBooster.parseResponse");
			ret.addParameter(PRODUCT_ID, productId);
			
			return ret;
		} else {
			return new MoongaStatus(MoongaStatus.StatusCode.KO, "BuyBooster.parseResponse");
		}
	}
}
