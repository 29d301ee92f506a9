/*
 * Wraps Google Sign-In for the main activity. The caller builds the API client first, which
 * registers the activity for connection callbacks and asks for email and profile scopes. signIn
 * shows a progress indicator and launches the sign-in intent for a result. handleSignInResult
 * records the returned account and its email. signOut, once the sign-out call succeeds,
 * disconnects the client and switches the activity to its sign-in screen.
 */
package com.velbeto.firetube.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;

public class GoogleAuth {

	private static final String TAG = "GoogleAuth";
	/**
	 * Request code passed to startActivityForResult so the returned sign-in result can be matched
	 * to this request.
	 */
	private static final int RC_SIGN_IN = 9001;

	private MainActivity activity;

	private GoogleApiClient mGoogleApiClient;
	private String accountEmail;
	private ProgressDialog mProgressDialog;
	private TextView mStatusTextView;
	private GoogleSignInAccount mAccount;

	/**
	 * The context must actually be a MainActivity; any other Context makes this cast throw
	 * ClassCastException.
	 */
	public GoogleAuth(Context context) {
		activity = (MainActivity) context;
	}


	/**
	 * Must run before signIn, signOut or getClient, since until then mGoogleApiClient is null.
	 */
	public void buildGoogleApiClient() {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
				.requestProfile().build();
		this.mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(activity).addOnConnectionFailedListener(activity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
	}


	public GoogleSignInAccount getAccount(){
		return mAccount;
	}

	public GoogleApiClient getClient(){
		return mGoogleApiClient;
	}

	/**
	 * Returns true for any successful result, even when it carries no account; in that case
	 * mAccount becomes null and accountEmail keeps its earlier value. A null or failed result
	 * returns false and leaves the stored account unchanged.
	 */
	public boolean handleSignInResult(GoogleSignInResult result) {
		if (result != null) {
			Log.d(TAG, "handleSignInResult:" + result.isSuccess());
			if (result.isSuccess()) {
				mAccount = result.getSignInAccount();
				if (mAccount!=null) {
					accountEmail = mAccount.getEmail();
				}
				return true;
			} else {
				return false;
			}
		}
		else {
			return false;
		}
	}


	public void signIn() {

		ProgressUtility.setProgress(activity, activity.getString(R.string.signing_in), true);

		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		activity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Does nothing when the client is not connected. A failed sign-out status is also ignored,
	 * leaving the client connected and the screen unchanged.
	 */
	public void signOut() {
		if (mGoogleApiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							if (status.isSuccess()) {
								mGoogleApiClient.disconnect();
								Log.i("Google+", "Google+ signed out !");
								activity.showScreen("signin");
							}
						}
					});
		}
	}
}
