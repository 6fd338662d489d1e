/*
 * Builds and shows the app's three dialogs: a connection-failure notice, a mandatory update prompt
 * that opens the shop link from an ApiLevel, and a city prompt that feeds the entered text to
 * SearchManager. Each method shows its dialog on the given activity at once and returns. The real
 * work happens later, in the button listeners.
 */
package com.weltarix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.weltarix.android.R;
import com.weltarix.android.api.SearchManager;
import com.weltarix.android.listener.OnSearchListener;
import com.weltarix.android.models.ApiLevel;

public class AlertBuilder {

    /**
     * Has a single OK button with no listener, so tapping it only closes the dialog.
     */
    public static void noInternetConnection(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.couldNotConnectToServer)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    /**
     * A mandatory update: the dialog can't be dismissed, and its button opens the shop link.
     */
    public static void showUpdateDialog(final Activity activity, final ApiLevel apiLevel) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update)
                .setMessage(R.string.updateMandatory)
                .setCancelable(false)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the ApiLevel's shop link to whatever app handles ACTION_VIEW for
                        // that URI.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apiLevel.getShopLink())));
                    }
                })
                .show();
    }

    /**
     * Asks for a city until one is given, then hands it to the search.
     */
    public static void showLocationRequest(final Activity activity, final OnSearchListener listener) {
        // Each dialog gets a fresh EditText, which the OK listener reads through the closure.
        final EditText cityText = new EditText(activity);
        cityText.setHint(R.string.locationHint);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.pleaseEnterLocation)
                .setView(cityText)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so that an entry of only spaces counts as empty.
                        String city = cityText.getText().toString().trim();
                        if (city.equals("")) {
                            // An empty entry opens a new prompt. Since the dialog can't be
                            // cancelled, the user can only leave by giving a city.
                            showLocationRequest(activity, listener);
                        } else {
                            // Passes the trimmed city and the caller's listener on to
                            // SearchManager, which then owns the rest of the search.
                            SearchManager.getEventSearchParamsForString(activity, city, listener);
                        }
                    }
                })
                .show();
    }
}
