/*
 * Booster pack product that adds no state or behavior to Product.
 */
package prilador.client.gaming.moonga.android.products;

public class Booster extends Product
{
	
	public Booster(String name, String itemId, int unitPrice, String description)
	{
		super(name, itemId, unitPrice, description);
	}
}
