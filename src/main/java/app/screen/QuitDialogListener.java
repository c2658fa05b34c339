/*
 * Exits the game when the quit dialog's confirm button is clicked, whatever button index it
 * receives.
 */
package app.screen;

import android.content.DialogInterface;
import app.game.GameMain;

final class QuitDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        GameMain.exitGame();
    }
}
