/*
 * Collects a message and button specs, then builds and shows a non-cancellable AlertDialog on the
 * activity's UI thread. Each button is kept as an Object array of label, slot and listener, and
 * show reads these back in the order they were added. Android views must be touched on the UI
 * thread, so show can be called from any thread.
 */
package com.ui.overlay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import com.mr.anhei.small.ad.Diablo3_Small_ad;
import java.util.Vector;

/**
 * A modal Android dialog on the game's activity: a message and up to three buttons, which 0
 * (positive), 1 (neutral) or 2 (negative).
 */
public class MessageDialog {
   String message;
   Vector buttons = new Vector();

   public void setMessage(String message) {
      this.message = message;
   }

   public void addButton(String label, int which, DialogInterface.OnClickListener listener) {
      // show casts positions 0, 1 and 2 back to label, Integer and listener, so this order must
      // stay the same.
      this.buttons.addElement(new Object[]{label, Integer.valueOf(which), listener});
   }

   /** Shows the dialog on the UI thread. */
   public void show() {
      // The instance is read once into a final local so the Runnable can use it; it must already
      // be set when show is called.
      final Diablo3_Small_ad activity = Diablo3_Small_ad.instance;
      activity.runOnUiThread(new Runnable() {
         public void run() {
            // Not cancellable, so the back key or an outside touch does not close it; only a
            // button does.
            AlertDialog.Builder b = new AlertDialog.Builder(activity).setMessage(MessageDialog.this.message).setCancelable(false);
            for(int i = 0; i < MessageDialog.this.buttons.size(); ++i) {
               Object[] o = (Object[])MessageDialog.this.buttons.elementAt(i);
               DialogInterface.OnClickListener l = (DialogInterface.OnClickListener)o[2];
               // Any slot other than 0 or 1 becomes the negative button. AlertDialog keeps one
               // button per slot, so a later button in the same slot replaces an earlier one.
               switch(((Integer)o[1]).intValue()) {
               case 0:
                  b.setPositiveButton((String)o[0], l);
                  break;
               case 1:
                  b.setNeutralButton((String)o[0], l);
                  break;
               default:
                  b.setNegativeButton((String)o[0], l);
               }
            }

            b.show();
         }
      });
   }
}
