// Stand-in for Google Play services' sign-in screen (the account chooser that the sign-in intent
// opens): it lists the accounts of the stand-in server (stubs/server); tapping one returns it as
// the result, Back cancels.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String ACCOUNTS_URL = "https://www.googleapis.com/stubs/accounts";

    private final List<GoogleSignInAccount> accounts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, accounts.get(position)));
            finish();
        });
        setContentView(list);
        new LoadAccounts().execute();
    }

    private class LoadAccounts extends AsyncTask<Void, Void, List<GoogleSignInAccount>> {

        @Override
        protected List<GoogleSignInAccount> doInBackground(Void... none) {
            List<GoogleSignInAccount> found = new ArrayList<>();
            try (InputStream in = new URL(ACCOUNTS_URL).openStream()) {
                JSONArray array = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("accounts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject a = array.getJSONObject(i);
                    found.add(new GoogleSignInAccount(a.getString("id"), a.getString("email"), a.getString("name"), a.optString("photo", null)));
                }
            } catch (Exception e) {
                // Any failure, even one entry lacking id, email or name, drops the whole list,
                // leaving only Back.
                e.printStackTrace();
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<GoogleSignInAccount> found) {
            accounts.addAll(found);
            for (GoogleSignInAccount account : found) {
                adapter.add(account.getDisplayName() + "\n" + account.getEmail());
            }
        }
    }
}
