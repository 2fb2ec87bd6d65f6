/*
 * Draws a shop product card on a canvas: a title, a scaled product image near the top-left, one or
 * more detail lines, and a price line. The setters store the title, price, detail and bitmap, and
 * onDraw reads them back in a fixed order. Unless the title equals "SilverCoins", each draw
 * replaces the detail with a string resource and the price with "100", and adds a silver coin icon
 * beside the price.
 */
package prilador.client.gaming.moonga.android.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.Dimensions;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.R;

public class ProductView extends View {
    /**
     * Margin unit, fixed once when the class loads: one thirty-sixth of the screen width, so a
     * 720-pixel screen gives 20.
     */
    public static final int SPACE = Device.getScreenWidth() / 36;
    private String title = "";
    private String price = "";
    private String detail = "";
    private Paint titlePaint = null;
    private Paint pricePaint = null;
    private Paint detailPaint = null;
    private Bitmap productBitmap = null;

    public ProductView(Context context) {
        super(context);
        init();
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the three paints once per view. The title uses a bold face loaded from a font asset,
     * and the price and detail use the normal face, with the detail at a smaller size.
     */
    private void init() {
        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(FontStyle.getKoriganBoldStyle(getContext(), "fonts/koriganitcstd_bold.otf"));
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(Dimensions.shopTextTitle);
        titlePaint.setStyle(Paint.Style.FILL);
        pricePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pricePaint.setTypeface(FontStyle.getNormalStyle(getContext(), MoongaActivity.getNormalFonts()));
        pricePaint.setColor(Color.BLACK);
        pricePaint.setTextSize(Dimensions.shopTextTitle);
        detailPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        detailPaint.setTypeface(FontStyle.getNormalStyle(getContext(), MoongaActivity.getNormalFonts()));
        detailPaint.setColor(Color.BLACK);
        detailPaint.setTextSize(Dimensions.shopTextDetail);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitle(canvas);
        drawOptionImage(canvas);
        drawOptionDetail(canvas);
        drawPrice(canvas);
    }

    private void drawTitle(Canvas canvas) {
        int x = getMeasuredWidth() / 2 - (int) titlePaint.measureText(title);
        // With width 720, SPACE 20 and a title measuring 200, x is 160 and the text starts at
        // 360+80-20=420. The baseline is 20 plus 660*452/8/266/2 using integer steps (298320,
        // 37290, 140, 70), which gives 90.
        canvas.drawText(title, (getMeasuredWidth() / 2 + x / 2) - SPACE, SPACE + (getMeasuredWidth() - 3 * SPACE) * 452 / 8 / 266 / 2, titlePaint);
    }

    private void drawOptionImage(Canvas canvas) {
        // The requested size is half the width left after three margins, with height scaled by
        // 452/266 and halved; 660 gives 330 by 560.
        Bitmap bitmap = AndroidResources.buildSpecialSizeBitmap(productBitmap, (getMeasuredWidth() - 3 * SPACE) / 2, (getMeasuredWidth() - 3 * SPACE) * 452 / 2 / 266);
        canvas.drawBitmap(bitmap, SPACE, SPACE, null);
    }

    private void drawOptionDetail(Canvas canvas) {
        if (!title.equals("SilverCoins")) {
            // The detail is overwritten on every draw, so setDetail only shows when the title is
            // "SilverCoins".
            detail = AndroidResources.getString(getResources(), R.string.text_shopcontent);

        }
        Rect rect = new Rect();
        // Line height comes from the bounds of the first character only, so detail needs at least
        // one character here.
        detailPaint.getTextBounds(detail, 0, 1, rect);
        int height = rect.height();
        String[] detailsStrings = detail.split("\n");
        for (int i = 0; i < detailsStrings.length; i++) {
            int x = getMeasuredWidth() / 2 - (int) detailPaint.measureText(detailsStrings[i]);
            // Line i sits height plus half a SPACE lower per line, starting below 2*SPACE plus the
            // title offset.
            canvas.drawText(detailsStrings[i], (getMeasuredWidth() / 2 + x / 2) - SPACE, 2 * SPACE + (getMeasuredWidth() - 3 * SPACE) * 452 / 8/ 266 + (int) (height + 0.5 * SPACE) * i, detailPaint);
        }
    }

    private void drawPrice(Canvas canvas) {
        String priceString = "";
        Rect rect = new Rect();
        // Height is measured on the price label with detailPaint, although the line is drawn with
        // pricePaint.
        detailPaint.getTextBounds(AndroidResources.getString(getResources(), R.string.price), 0, 1, rect);
        int height = rect.height();
        Bitmap silverCoin = null;
        if (!title.equals("SilverCoins")) {
            price = "100";
            Bitmap orgBitmap = AndroidResources.getBitMap(getResources(), R.drawable.silver_coins);
            // The coin is square with side 1.5*(SPACE+height); SPACE 20 and height 14 give 51.
            silverCoin = AndroidResources.buildSpecialSizeBitmap(orgBitmap, (int) (1.5 * (SPACE + height)), (int) (1.5 * (SPACE + height)));
        }
        priceString = AndroidResources.getString(getResources(), R.string.price) + ": " + price;
        int x = getMeasuredWidth() / 2 - (int) detailPaint.measureText(priceString);
        if (silverCoin != null) {
            // With a coin, x also subtracts the price text and coin widths, and the coin is placed
            // just past the whole price string.
            x = getMeasuredWidth() / 2 - (int) detailPaint.measureText(price) - silverCoin.getWidth();
            canvas.drawBitmap(silverCoin, (getMeasuredWidth() / 2 + x / 2) + detailPaint.measureText(priceString), (getMeasuredWidth() - 3 * SPACE) * 452 * 3 / 8/ 266 + SPACE, null);
        }
        // The baseline sits three eighths of the scaled image height down, plus three margins.
        canvas.drawText(priceString, getMeasuredWidth() / 2 + x / 2 - 3 * SPACE, 2 * SPACE + (getMeasuredWidth() - 3 * SPACE) * 452 * 3 / 8/ 266 + SPACE, pricePaint);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Bitmap getProductBitmapp() {
        return productBitmap;
    }

    public void setProductBitmap(Bitmap optionBitmap) {
        this.productBitmap = optionBitmap;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
