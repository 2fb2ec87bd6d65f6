/*
 * Downloads coin-pack prices for the device's country and stores them, with a currency symbol, as
 * display prices on four Product constants. execute chooses the country path and the symbol;
 * parseResponse reads one value per product item id. The symbol is written by execute and read by
 * parseResponse, so both must run on the same instance in that order.
 */
package prilador.client.gaming.moonga.android.api.functions;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.util.ApplicationProperties;
import prilador.client.android.util.Device;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.products.Product;

public class GetPrices extends MoongaFunction
{
	
	private static final String TAG = "GetPrices";
	private static final String FUNCTION = "Moonga/prices/";
	
	/**
	 * Euro by default; replaced only for US and UK devices.
	 */
	private String symbol = " €";
	
	
	public GetPrices() 
	{
		super(ApplicationProperties.getInstance().getStringProperty("pricesAddress"), FUNCTION, TAG);
	}
	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{
		try
		{
			
			// "US" selects "us" and " $", "GB" selects "uk" and " £", and any other code keeps
			// "fr" and euro. A null code makes compareTo throw, which is logged below.
			String countryCode = Device.getCurrentCountryCode();
			String country = "fr";
			if(countryCode.compareTo(Locale.US.getCountry())==0)
			{
				country = "us";
				symbol = " $";
			}//if
			else if(countryCode.compareTo(Locale.UK.getCountry())==0)
			{
				country = "uk";
				symbol = " £";
			}//if

			/* Prepare the HTTP get method */
			HttpGet method = new HttpGet(getUrl() + country);
			
			/* Do the request*/
			execute(method, functionResult);
				
		}//try
		catch(Exception exception)
		{
			Log.e(TAG, "Exception during price list download execution", exception);
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{
		
		// Each price is the raw value plus the symbol, so "0.99" on a US device becomes "0.99 $".
		// A missing value gives "null" followed by the symbol.
		Product.SILVER_COIN_100.setDisplayUnitPrice(moongaResponse.getNextParameter(Product.SILVER_COIN_100.getItemId()) + symbol);
		Product.SILVER_COIN_525.setDisplayUnitPrice(moongaResponse.getNextParameter(Product.SILVER_COIN_525.getItemId()) + symbol);
		Product.SILVER_COIN_1110.setDisplayUnitPrice(moongaResponse.getNextParameter(Product.SILVER_COIN_1110.getItemId()) + symbol);
		Product.SILVER_COIN_2320.setDisplayUnitPrice(moongaResponse.getNextParameter(Product.SILVER_COIN_2320.getItemId()) + symbol);
		
		return new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetPrices.parseResponse");

	}//parseResponse

	
}//GetPrices
