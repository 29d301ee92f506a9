/*
 * Keeps two app-wide dialogs in static fields, a message dialog and a horizontal progress-bar
 * dialog, so callers can show, update and dismiss them without holding references. Each setter
 * reuses its dialog while one exists, and each dismiss method nulls the field so the next setter
 * builds a new one.
 */
package com.velbeto.firetube.utilities;

import android.app.ProgressDialog;
import android.content.Context;

import unnamed.AppLog;

public class ProgressUtility
{
    public static ProgressDialog progressDialog;
    public static ProgressDialog progressBarDialog;

    public static void dismissProgress()
    {
        try
        {
            if (isProgressShown())
            {
                // If dismiss throws, the field is not cleared; the exception is only printed.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void dismissProgressBar()
    {
        if (isProgressBarShown())
        {
            progressBarDialog.dismiss();
            progressBarDialog = null;
        }
    }

    public static boolean isProgressBarShown()
    {
        // True only when a dialog exists and is showing.
        return !(progressBarDialog == null || !progressBarDialog.isShowing());
    }

    public static boolean isProgressShown()
    {
        return !(progressDialog == null || !progressDialog.isShowing());
    }

    public static void setProgress(Context context, String message)
    {
        setProgress(context, message, false);
    }

    public static void setProgress(final Context context, String message, boolean isCancelable)
    {
        // A new dialog is built only when none is showing, tied to the given context; otherwise
        // the open one just takes the new message and cancel flag.
        if (progressDialog == null || !progressDialog.isShowing())
        {
            progressDialog = new ProgressDialog(context);

            progressDialog.setTitle("");
            progressDialog.setCancelable(isCancelable);
            progressDialog.setMessage(message);

            try
            {
                progressDialog.show();
            }
            catch (Exception e)
            {
                AppLog.error(e.toString());
            }
        }
        else
        {
            progressDialog.setTitle("");
            progressDialog.setCancelable(isCancelable);
            progressDialog.setMessage(message);
        }
    }

    /*
    setProgressBar - To update a ProgressDialog File Download Progress Bar

    @param context Context - Context used to create the dialog
    @param progress int - The progress value to set the Progress Bar
    @param total int - The total value
    @param message String - The message to display on the ProgressBar
    @return void - returns nothing
    */
    public static void setProgressBar(final Context context, int progress, int total, String message)
    {
        if (progressBarDialog == null)
        {
            progressBarDialog = new ProgressDialog(context);
            progressBarDialog.setCancelable(false);
            progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Max and message are set only at creation; later calls change the progress alone, so
            // a new total needs dismissProgressBar first.
            progressBarDialog.setMax(total);
            progressBarDialog.setProgress(progress);
            // A null number format hides the numeric progress/max label under the bar.
            progressBarDialog.setProgressNumberFormat(null);
            progressBarDialog.setMessage(message);
            progressBarDialog.show();
        }

        progressBarDialog.setProgress(progress);
    }
}
