/*
 * Asks a server for the newest app version code on a background thread, compares it with the
 * installed versionCode and, if the server's is higher, asks the user whether to update. getLatest
 * starts a GetLatestAppVersionTask, whose doInBackground stores the server value in the
 * latestVersion field and returns a status string. onPostExecute then runs on the UI thread, reads
 * that field and uses the stored context to show a yes/no dialog. A yes opens a second dialog that
 * picks a download source and starts a view intent. Since the context shows dialogs and starts
 * activities, it needs to be an Activity context.
 */
package com.velbeto.firetube.utilities.php_apis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.velbeto.firetube.R;
import com.velbeto.firetube.utilities.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class gets Latest app version from web Server
 * Then checks that latest version against current version
 * And gives prompt if available
 */
public class GetLatestAppVersion {

    private final static String LOG_TAG = StoreNameAndRetrievePlaylists.class.getSimpleName();
    private final static String GETLATESTVERSIONPHP = "http://app-server.example/firetube/androidPHP/get_latest_version.php";
    private final static String TAG_RESULT = "result";
    private final static String TAG_EMAIL = "email";
    private final static String TAG_TOOLTIP = "tooltip";
    private final static String TAG_PLAYLIST_ID = "playlistID";
    private final static String TAG_NAME = "name";
    private Context context;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
     * runs afterwards on the UI thread. It holds a usable value only when the task returned
     * "latest".
     */
    private int latestVersion;

    public GetLatestAppVersion(Context context) {
        this.context = context;
    }

    public void getLatest() {
        // A new task is made on each call because an AsyncTask instance can be executed only once.
        new GetLatestAppVersionTask().execute();
    }

    /**
     * Async task in background gets the latest app version
     * Returns if there is a latest or not.
     * And runs and allows user to open Appstore or web browser to update
     * depending on whether the Amazon Appstore is available
     */
    class GetLatestAppVersionTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            // Only "latest" leads to the version check. A "results" return (JSON error) or
            // "runtime" return ends the task with no prompt.
            if ("latest".equals(result)) {
                // If the package lookup fails, installedVersion stays 0, so any positive server
                // version will trigger the prompt.
                int installedVersion = 0;
                try {
                    installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {

                }

                // For example, installed 12 and server 13 shows the prompt, while 13 and 13 shows
                // nothing.
                if(installedVersion < latestVersion){
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.update_available))
                            .setMessage(context.getString(R.string.update_available_message))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The order of this array sets the indexes that the click
                                    // handler checks: 0 is Amazon and 1 is Google Drive.
                                    final CharSequence[] items = {context.getString(R.string.amazon),context.getString(R.string.google_drive)};

                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                    builder.setTitle(context.getString(R.string.select_download_source));

                                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int item) {
                                            if(item == 0) {
                                                try {
                                                    // The amzn scheme is handled by the Amazon Appstore
                                                    // app. When no activity can handle it, startActivity
                                                    // throws ActivityNotFoundException and the browser
                                                    // fallback below runs instead.
                                                    Intent goToAppstore = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?asin=YOUR_ASIN"));
                                                    context.startActivity(goToAppstore);
                                                } catch (ActivityNotFoundException anf) {
                                                    String url = "http://www.amazon.com/Example-App/dp/YOUR_ASIN";
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse(url));
                                                    context.startActivity(i);
                                                }
                                            } else if (item == 1) {
                                                String url = "https://drive.google.com/file/d/YOUR_FILE_ID/view?usp=sharing";
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(url));
                                                context.startActivity(i);
                                            }
                                        }
                                    });
                                    builder.show();
                                }
                            })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // Nothing is done here, so the dialog just closes and no update is
                        // started.
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel
                        }
                    })
                    .show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // This default is returned when JSON parsing fails, and onPostExecute then shows
            // nothing.
            String result = "results";
            try {
                //No Params to pass in here
                List<NameValuePair> NameValuePairParams = new ArrayList<NameValuePair>();
                //Make HTTP Request
                JSONParser jParser = new JSONParser();
                // The parameter list is empty, so the POST carries no form fields.
                JSONObject json = jParser.makeHttpRequest(GETLATESTVERSIONPHP, "POST", NameValuePairParams);
                // A null json would throw NullPointerException here. The RuntimeException branch
                // catches it and turns it into "runtime".
                Log.i("json return 1", json.toString());
                // getInt throws JSONException when "latest" is absent or not a number. In that
                // case result stays "results" and latestVersion is left unchanged.
                latestVersion = json.getInt("latest");
                result = "latest";

            } catch(JSONException e) {
                e.printStackTrace();
            } catch(RuntimeException e) {
                e.printStackTrace();
                result = "runtime";
            }
            return result;
        }
    }
}
