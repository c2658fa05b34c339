/*
 * Dialog click listener that, whatever button index arrives, enters the save slot held in
 * CountdownScreen.selectedSlot.
 */
package app.deck;

import android.content.DialogInterface;

/**
 * Confirm handler of the save-slot question: starts a fresh run in CountdownScreen.selectedSlot.
 */
final class ConfirmHandler implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CountdownScreen.enterSlot(CountdownScreen.selectedSlot);
    }
}
