/*
 * Shows a title-less dialog with a title, a message and one or two buttons, and sends each button
 * tap to a DialogBoxInterface callback before closing. Each call to show builds a new dialog and
 * stores it in the static field. As a result, close() reaches only the latest dialog, while each
 * dialog's own buttons close that dialog through the private close(DialogBox).
 */
package prilador.client.android.gui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilador.client.gaming.moonga.android.R;

public class DialogBox extends Dialog{
    
    /**
     * Holds only the most recently shown dialog; close() acts on that one, while each dialog's
     * buttons close their own dialog.
     */
    private static DialogBox dialog=null;
    
    public DialogBox(Context context) {
        super(context,R.style.Dialog_NoTitle);
    }
    
    /**
     * Only show uses this form, which sets the content view; the public constructor sets none.
     */
    private DialogBox(Context context, int LayoutResID){
        super(context,R.style.Dialog_NoTitle);
        setContentView(LayoutResID);
    }
    
    public static void show(Context context,String title,String message,String btnLeft,String btnRight,final DialogBoxInterface method){
        dialog = new DialogBox(context,R.layout.dialog_box);
        // Captured so that the listeners close the dialog they belong to, even after a later show
        // call replaces the static field.
        final DialogBox shown = dialog;
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((Button)dialog.findViewById(R.id.dialog_btn_left)).setText(btnLeft);
        // A null right label hides the right button, leaving a one-button dialog whose only
        // callback is onLeftClick.
        if(btnRight!=null){
            ((Button)dialog.findViewById(R.id.dialog_btn_right)).setText(btnRight);
            dialog.findViewById(R.id.dialog_btn_right).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // A null method is allowed; the buttons then just close the dialog. The
                    // callback runs before the dialog closes.
                    if(method!=null){
                        method.onRightClick();
                    }
                    close(shown);
                }
            });
        }else{
            dialog.findViewById(R.id.dialog_btn_right).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.dialog_btn_left).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(method!=null){
                    method.onLeftClick();
                }
                close(shown);
            }
        });
        // Touches outside the dialog do not dismiss it, so a button press or close() is needed to
        // end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    public static void close(){
        if(dialog!=null){
            dialog.cancel();
            dialog = null;
        }
    }
    
    private static void close(DialogBox box){
        box.cancel();
        // Clears the field only if it still points at this box, so closing an older dialog leaves
        // the newer one reachable by close().
        if(dialog==box){
            dialog = null;
        }
    }
    
    public interface DialogBoxInterface{
        public void onLeftClick();
        public void onRightClick();
    }
}
