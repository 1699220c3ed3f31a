/*
 * Closes the dialog given at construction whenever a view this listener is set on is clicked.
 */
package ads.splash;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener
{
    public final Dialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }

    public DismissClickListener(Activity activity, Dialog dialogRef)
    {
        dialog = dialogRef;
    }
}
