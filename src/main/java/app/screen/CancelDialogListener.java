/*
 * Implements the dialog click callback with an empty body, so the button it is attached to only
 * closes the dialog.
 */
package app.screen;

import android.content.DialogInterface;

/**
 * Cancel handler of the menu dialogs: the dialog closes itself, so nothing more happens.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
