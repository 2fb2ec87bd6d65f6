/*
 * Describes a sellable item by name, store item id, integer price, display price text and
 * description. It also holds the fixed catalog as static constants: four boosters built through
 * Booster and four silver-coin packs built through SilverCoin. The silver-coin constants read
 * their labels through Application.getAppContext() when the class is first initialized, so that
 * context must exist before any Product constant is used.
 */
package prilador.client.gaming.moonga.android.products;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.gaming.moonga.android.R;

public abstract class Product
{
	/**
	 * Each booster costs 100, a price the shop compares with the player's silver coins before
	 * buying.
	 */
	public static final Product LANNA = new Booster("Lanna", "com.moonga.lanna", 100, "");
	public static final Product REVOLT = new Booster("Revolt", "com.moonga.revolt", 100, "");
	public static final Product LYMRONIA = new Booster("Lymronia", "com.moonga.lymronia", 100, "");
	public static final Product ABETHIA = new Booster("Abethia", "com.moonga.abethia", 100, "");
	public static final Product SILVER_COIN_100 = new SilverCoin("moonga.android.silvercoins100", 1, "0.99 $", 100, AndroidResources.getString(Application.getAppContext().getResources(), R.string.text_100sc));
	public static final Product SILVER_COIN_525 = new SilverCoin("moonga.android.silvercoins525", 5, "4.99 $", 525, AndroidResources.getString(Application.getAppContext().getResources(), R.string.text_525sc));
	public static final Product SILVER_COIN_1110 = new SilverCoin("moonga.android.silvercoins1110", 10, "9.99 $", 1110, AndroidResources.getString(Application.getAppContext().getResources(), R.string.text_1110sc));
	public static final Product SILVER_COIN_2320 = new SilverCoin("moonga.android.silvercoins2320", 20, "19.99 $", 2320, AndroidResources.getString(Application.getAppContext().getResources(), R.string.text_2320sc));	
	
	private String name = "";
	private String itemId = "";
	private int unitPrice = 0;
	private String description = "";
	private String displayUnitPrice = "";
	
	public Product(String name, String itemId, int unitPrice, String description)
	{
		this.name = name;
		this.itemId = itemId;
		this.unitPrice = unitPrice;
		// The display text mirrors the number; for example, 100 gives "100".
		this.displayUnitPrice = Integer.toString(unitPrice);
		this.description = description;
	}	
	
	/**
	 * Lets the display text differ from unitPrice, for example a currency string.
	 */
	public Product(String name, String itemId, int unitPrice, String displayUnitPrice, String description)
	{
		this.name = name;
		this.itemId = itemId;
		this.unitPrice = unitPrice;
		this.displayUnitPrice = displayUnitPrice;
		this.description  = description;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getItemId()
	{
		return this.itemId;
	}
	
	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}
	
	public int getUnitPrice()
	{
		return this.unitPrice;
	}
	
	public String getDisplayUnitPrice()
	{
		return this.displayUnitPrice;
	}
	
	public void setDisplayUnitPrice(String displayUnitPrice)
	{
		this.displayUnitPrice = displayUnitPrice;
	}
	
	/**
	 * Leaves displayUnitPrice unchanged; the two values are set independently.
	 */
	public void setUnitPrice(int unitPrice)
	{
		this.unitPrice = unitPrice;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}	
}
