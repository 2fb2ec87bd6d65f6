/*
 * Follows a deck card's large picture through the zoom dialog. With downloads held, the first zoom
 * shows CardManager's unknown image; once released, the real picture shows and is kept as
 * large_en_102.jpg in the files directory. A second zoom shows the picture while downloads are
 * held again, so it comes from the kept file, and a deleted file is downloaded again by getImage.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import standin.host.Host;

public class CardImageTest extends AppTest {

    @Test
    public void aCardNeverSeenShowsThePlaceholderUntilItsPictureIsDownloadedOnceAndKept() throws Exception {
        MenuActivity activity = signIn();
        menu(3);
        View card = ((ViewGroup) activity.findViewById(R.id.deck_container)).getChildAt(1);

        CountDownLatch download = holdDownloads();
        card.performClick();
        assertTrue(Host.runUntil(() -> zoomed() == CardManager.getUnknownImage(), 5000));
        download.countDown();
        assertTrue(Host.runUntil(() -> zoomed() != null && zoomed() != CardManager.getUnknownImage(), 10000));
        assertTrue(new File(activity.getFilesDir(), "large_en_102.jpg").exists());
        // Back closes the zoom before the card is tapped again.
        dialog().onBackPressed();
        settle();

        download = holdDownloads();
        card.performClick();
        assertTrue(Host.runUntil(() -> zoomed() != null && zoomed() != CardManager.getUnknownImage(), 5000));
        // Releases the held task so no background call stays blocked for later steps.
        download.countDown();
        dialog().onBackPressed();
        settle();

        // A picture the server tells of anew is deleted, then downloaded again when next asked for.
        File kept = new File(activity.getFilesDir(), "large_en_102.jpg");
        CardManager.deleteLargeImageFile("102");
        assertFalse(kept.exists());
        CardManager.getImage(Card.CardImageSize.LARGE, Card.CardImageExtension.JPG, 102, id -> { });
        assertTrue(Host.runUntil(kept::exists, 10000));
    }

    /** Keeps the app's calls from now on waiting until the latch is counted down. */
    private static CountDownLatch holdDownloads() {
        CountDownLatch latch = new CountDownLatch(1);
        // Each AsyncTask started afterwards runs on the thread pool but first waits on the latch,
        // so one countDown releases every held task.
        ShadowPausedAsyncTask.overrideExecutor(task -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            task.run();
        }));
        return latch;
    }

    /** The picture the zoom shows, or null. */
    private static Drawable zoomed() {
        if (dialog() == null) {
            return null;
        }
        // The zoom content's first child is a Gallery whose selected view is the shown card's
        // ImageView; it can be null, which counts as no picture.
        View shown = ((Gallery) ((ViewGroup) dialog().findViewById(R.id.zoomcard_content)).getChildAt(0)).getSelectedView();
        return shown == null ? null : ((ImageView) shown).getDrawable();
    }
}
