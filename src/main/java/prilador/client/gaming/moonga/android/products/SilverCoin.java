package prilador.client.gaming.moonga.android.products;

/**
 * A pack of silver coins, bought through in-app billing. The item id is the billing product id.
 */
public class SilverCoin extends Product
{
	private final int coins;

	public SilverCoin(String itemId, int unitPrice, String displayUnitPrice, int coins, String description)
	{
		super("SilverCoins", itemId, unitPrice, displayUnitPrice, description);
		this.coins = coins;
	}

	public int getCoins()
	{
		return this.coins;
	}
}
