package com.quaranor.slideshow.maker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Helpers the screens share: the network check, a short info toast and the EEA ads consent.
 */
public class QuaranorClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void ShowInfoToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks on the given activity for personalised or non-personalised ads and stores the answer;
     * the screen's ads follow it on its next resume.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        new AlertDialog.Builder(activity, R.style.AlertDialog)
                .setTitle("Ads")
                .setMessage("Should the ads you see be personalised to your interests?")
                .setCancelable(false)
                .setPositiveButton("Personalised ads", (dialog, which) -> SaveConsent(false))
                .setNegativeButton("Non-personalised ads", (dialog, which) -> SaveConsent(true))
                .show();
    }

    private static void SaveConsent(boolean nonPersonalised) {
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalised);
    }
}
