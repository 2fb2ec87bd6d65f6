/*
 * Keeps at most one progress dialog in a static field. show does nothing while one exists,
 * updateProgress changes the current dialog's message and bar, and close dismisses it and clears
 * the field. All three are synchronized on the class, so their checks and changes of the field do
 * not interleave across threads.
 */
package prilador.client.android.gui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import prilador.client.gaming.moonga.android.R;

public class ProgressBox extends Dialog {
    
    private static ProgressBox progressBox=null;
    
    public ProgressBox(Context context, int LayoutResID){
        super(context,R.style.Dialog_NoTitle);
        setContentView(LayoutResID);
    }
    
    public synchronized static void show(Context context,int LayoutResID,String title,String messages,boolean isCancelable){
        // A second show while a box is up is ignored, even with a different layout or different
        // text.
        if(progressBox==null){
            progressBox = new ProgressBox(context,LayoutResID);
            TextView message = (TextView)progressBox.findViewById(R.id.progress_message);
            TextView messageTitle = (TextView)progressBox.findViewById(R.id.progress_title);
            progressBox.setCancelable(isCancelable);
            // A box the user cancels with the back key is cleared as close() clears it.
            progressBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface box) {
                    // Compared with the field so that a cancel from a box already replaced or
                    // cleared does not close the current one.
                    if(box==progressBox){
                        close();
                    }
                }
            });
            messageTitle.setText(title);
            message.setText(messages);
            progressBox.show();
        }
    }
    
    public synchronized static void updateProgress(int progress,String messages) {
        // Does nothing when no box is showing. The layout must contain the progress_message and
        // progress_progressbar views.
        if(progressBox!=null){
            TextView message = (TextView)progressBox.findViewById(R.id.progress_message);
            ProgressBar progressBar = (ProgressBar)progressBox.findViewById(R.id.progress_progressbar);
            message.setText(messages);
            progressBar.setProgress(progress);
        }
    }
    
    public synchronized static void close(){
        if(progressBox!=null){
            progressBox.dismiss();
            progressBox = null;
        }
    }
}
