/*
 * Marks the user as paid on the backend by POSTing the email, with progress shown while the
 * request runs. On a server result of 1 it sets MainActivity.premium and shows a purchase toast;
 * all other outcomes only dismiss progress.
 */
package com.velbeto.firetube.utilities.php_apis;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.utilities.JSONParser;
import com.velbeto.firetube.utilities.ProgressUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUser extends AsyncTask<String, String, String> {

    // Strings required for JSON
    public static final String TAG_RESULT = "result";
    public static final String TAG_PAID = "paid";
    public static final String TAG_EMAIL = "email";

    //PHP Site
    public static final String STOREUSERPAIDPHP = "https://backend.example/firetube/androidPHP/store_user_paid.php";

    public final String email;
    public final Context context;

    public UpgradeUser(Context context, String email) {

        this.context = context;
        this.email = email;

    }

    @Override
    public void onPreExecute() {

        ProgressUtility.setProgress(context, context.getString(R.string.progress_saving));

    }

    @Override
    public String doInBackground(String... arg0) {

        int result;

        try {

            JSONParser jParser = new JSONParser();

            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair(TAG_EMAIL, email));

            JSONObject json = jParser.makeHttpRequest(STOREUSERPAIDPHP, "POST", params);

            // A result of 1 means the backend stored the payment; any other value returns
            // "storeUserError".
            result = json.getInt(TAG_RESULT);

            if (result == 1) {

                // The paid field is optional: only an explicit 1 sets premium here, and a null or
                // missing value skips the check without failing.
                if (!json.isNull(TAG_PAID)) {
                    if (json.getInt(TAG_PAID) == 1) {
                        MainActivity.premium = true;
                    }
                }

                return "update";

            } else {
                return "storeUserError";
            }

        } catch (JSONException e) {
            // Neither failure word is matched in onPostExecute, so a failed upgrade gives the user
            // no message.
            return "results";
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "runtime";
        }
    }

    @Override
    public void onPostExecute(String result) {

        ProgressUtility.dismissProgress();

        // On "update", premium is set true again whatever the paid field held, so the paid check
        // does not limit the outcome.
        if ("update".equals(result)) {

            String messageString = context.getString(R.string.purchase_successful);
            MainActivity.premium = true;
            Toast.makeText(context, messageString, Toast.LENGTH_SHORT).show();

        }

    }

}
