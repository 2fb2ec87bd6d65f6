/*
 * Feeds the shop gallery one ProductView per product, reusing the view the gallery passes back
 * when it is a ProductView. Both lists are swapped wholesale by their setters and read by
 * position, so they must be set before the gallery asks for views.
 */
package prilador.client.gaming.moonga.android.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.util.Device;
import prilador.client.gaming.moonga.android.products.Product;

/**
 * The shop gallery's pages: one ProductView a product, with the bitmap of the same position.
 */
class ProductViewAdapter extends BaseAdapter
{
	private Context context = null;
	private List<Bitmap> productBitmaps = new ArrayList<Bitmap>();
	private List<Product> products = new ArrayList<Product>();

	ProductViewAdapter(Context context)
	{
		this.context = context;
	}

	void setProductBitmaps(List<Bitmap> productBitmaps)
	{
		this.productBitmaps = productBitmaps;
	}

	void setProducts(List<Product> products)
	{
		this.products = products;
	}

	public int getCount()
	{
		// Only the products set the count, so the bitmap list needs an entry at each product
		// position.
		return products.size();
	}

	public Object getItem(int position)
	{
		return products.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ProductView productView = (convertView instanceof ProductView) ? (ProductView) convertView : new ProductView(context);
		Product product = products.get(position);
		productView.setTitle(product.getName());
		productView.setPrice(product.getDisplayUnitPrice());
		productView.setDetail(product.getDescription());
		productView.setProductBitmap(productBitmaps.get(position));
		// Each page spans the screen width at a 532:452 shape; a 1080-pixel-wide screen gives 1080
		// by 917 after integer division.
		productView.setLayoutParams(new Gallery.LayoutParams(Device.getScreenWidth(), Device.getScreenWidth() * 452 / 532));
		return productView;
	}
}
