/*
 * Keeps two process-wide dialogs in static fields: an indeterminate spinner driven by setProgress
 * and dismissProgress, and a horizontal bar driven by setProgressBar and dismissProgressBar. Each
 * setter reuses its dialog while it exists and otherwise creates and shows one; dismissing clears
 * the field so the next call builds a fresh dialog.
 */
package com.velbeto.firetube.utilities;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressBarController {
    private static ProgressDialog progressIndicator;
    private static ProgressDialog progressDialog;

    public static void setProgress(Context context, String message, boolean cancelable) {
        // When the spinner is already showing, only its message changes and it becomes cancelable
        // regardless of the cancelable argument, which applies only to a newly shown dialog.
        if(progressIndicator != null && progressIndicator.isShowing()) {
            progressIndicator.setTitle("");
            progressIndicator.setCancelable(true);
            progressIndicator.setMessage(message);
        }else{
            progressIndicator = ProgressDialog.show(context, "", message, false, cancelable, null);
        }
    }

    public static void setProgress(Context context, String message) {
        if(progressIndicator != null && progressIndicator.isShowing()) {
            progressIndicator.setTitle("");
            progressIndicator.setMessage(message);
            progressIndicator.setCancelable(true);
        }else{
            progressIndicator = ProgressDialog.show(context, "", message);
        }
    }

    public static void setProgressBar(Context context, int progress, int max, String msg) {
        // max and msg take effect only when the bar is first created; later calls update just the
        // progress value.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(max);
            progressDialog.setProgress(progress);
            // A null number format hides the current/max numbers beside the bar.
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
        progressDialog.setProgress(progress);
    }

    public static void dismissProgress() {
        if(isProgressShown()) {
            progressIndicator.dismiss();
            progressIndicator = null;
        }
    }

    public static void dismissProgressBar() {
        if(isProgressBarShown()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static boolean isProgressShown() {
        return progressIndicator != null && progressIndicator.isShowing();
    }

    public static boolean isProgressBarShown() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
