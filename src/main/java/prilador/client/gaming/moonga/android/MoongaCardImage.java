/*
 * ImageView that shows a card's small image as its background and paints an "x<count>" label over
 * it when the count exceeds one. setCard stores the card and looks it up again by id through
 * CardManager; refreshCardImageDisplay is the RefreshCardImage callback that redraws it. The
 * largeAllowed flag is passed to every image lookup. It is read only when an image is fetched, so
 * changing it has no effect until the next setCard or refresh.
 */
package prilador.client.gaming.moonga.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.RefreshCardImage;

public class MoongaCardImage extends ImageView implements RefreshCardImage {

    /**
     * Stack count shown on the card. The default 1 draws no label.
     */
    private int number = 1;
    private boolean largeAllowed = false;
    protected Card card = null;

    public MoongaCardImage(Context context) {
        super(context);
        setClickable(true);
    }

    public MoongaCardImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number > 1) {
            drawCardNumer(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Centers the text horizontally and puts its baseline at 4/5 of the height. For a 100x150 view
     * with text 40 px wide, x = 30 and baseline = 120. The text size is a fixed 30 px.
     */
    private void drawCardNumer(Canvas canvas) {
        Paint mPaint = new Paint();
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(30);
        canvas.drawText("x" + number, (getMeasuredWidth() - mPaint
                .measureText("x" + number)) / 2, getMeasuredHeight() * 4 / 5,
                mPaint);
    }

    public void setSmallCardImage(Card card) {
        // Passes itself as the RefreshCardImage receiver along with the current largeAllowed flag.
        this.setBackgroundDrawable(card.getSmallCardImage(this, getLargeAllowed()));
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public int getNumber() {
        return (number);
    }

    /**
     * Scales both axes by the same factor with filtering, so 200x300 at 0.5 yields 100x150.
     */
    public Bitmap buildSpeicalSizeBitmap(Bitmap bitmap, float scale) {
        int orignW = bitmap.getWidth();
        int orignH = bitmap.getHeight();
        float scaleWidth = scale;
        float scaleHeight = scale;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, orignW, orignH, matrix, true);
    }

    @Override
    public void refreshCardImageDisplay(Integer cardId) {
        this.setBackgroundDrawable(CardManager.getCard(cardId).getSmallCardImage(this, getLargeAllowed()));
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        // Resolves the image from the card's id via CardManager rather than from the passed
        // object.
        refreshCardImageDisplay(card.getId());
        invalidate();
    }

    public boolean getLargeAllowed() {
        return largeAllowed;
    }

    public void setLargeAllowed(boolean largeAllowed) {
        this.largeAllowed = largeAllowed;
    }
}
