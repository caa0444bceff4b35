/*
 * Offers the paid upgrade. When launched with the "launchedFrom" extra equal to "prefsPage", it
 * starts the store purchase flow at once. Otherwise it shows a yes/no dialog whose buttons are
 * handled by listener objects built with this activity. The purchase result comes back through
 * onActivityResult, which gives StoreManager the first chance to handle it and then always closes
 * the activity.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.mediaplayer.R;

public class DisplayDialogActivity
        extends Activity
{


    /**
     * Shows purchase dialog with message and buttons for Yes/No option
     *
     * @param activity
     * @param okListener
     * @param noListener
     */
    public static void showGoProDialog(Activity activity,
                                       DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener noListener)
    {
        // The method is static so any activity can show the same dialog, and the caller's
        // listeners decide what each button does.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        View title = activity.getLayoutInflater().inflate(R.layout.title_view, null);
        alert.setCustomTitle(title);

        // Because the dialog is not cancelable, back or an outside touch won't dismiss it, so the
        // user must pick one of the two buttons.
        alert.setMessage(R.string.go_pro_dialog_text)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.start_purchase),
                        okListener)
                .setNegativeButton(activity.getString(R.string.no),
                        noListener);

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    @Override
    protected
    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The superclass sees the result only when StoreManager reports it did not handle it.
        // finish runs in either case.
        if (! StoreManager.getInstance((Context) this).onActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title window feature must be requested before setContentView, which runs further
        // down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if ((intent != null) &&
            (intent.getExtras() != null)
           )
        {
            String launchedFrom = intent.getExtras().getString("launchedFrom");

            // Only the exact value "prefsPage" skips the confirmation dialog. A missing extra or
            // any other value falls through to it.
            if ((launchedFrom != null) &&
                (launchedFrom.equals("prefsPage"))
               )

            {
                boolean rc = StoreManager
                        .getInstance(getApplicationContext())
                        .startPurchase(this);
                // If the purchase could not start, the activity closes at once. Otherwise it stays
                // open to receive the result in onActivityResult.
                if (!rc)
                {
                    //something went wrong, finish the activity
                    finish();
                }

                // The return keeps the dialog layout and the confirmation dialog from appearing on
                // the direct purchase path.
                return;
            }
            // else pop up the shop "are you sure" dialog
        }

        // The layout is set first, and the dialog is then shown over this activity.
        setContentView(R.layout.display_dialog);
        showGoProDialog(this,
                new DisplayDialogOkListener(this),
                new DisplayDialogCancelListener(this)
        );

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.onActivityStop(this);
    }

}
