/*
 * Shared, stateless dialog button listener that cancels whichever dialog was clicked, so one
 * instance serves every dialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelOnClickListener
implements DialogInterface.OnClickListener {
    public static final CancelOnClickListener instance = new CancelOnClickListener();

    private CancelOnClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
    }
}
