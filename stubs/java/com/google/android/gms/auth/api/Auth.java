// Stand-in for Google Play services' Auth entry points (the Play services app can't run here):
// the sign-in intent opens the stand-in account chooser (signin.internal.SignInHubActivity), whose
// result carries the chosen account or, when cancelled, none.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /**
     * Play services' status code of a sign-in the user cancelled.
     */
    static final int SIGN_IN_CANCELLED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = data == null ? null
                    : (GoogleSignInAccount) data.getSerializableExtra(SignInHubActivity.EXTRA_ACCOUNT);
            return new GoogleSignInResult(account, new Status(account == null ? SIGN_IN_CANCELLED : 0));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Nothing is signed out here and the status is always success, unlike Play services.
            return new PendingResult<>(new Status(0));
        }
    };

    private Auth() {
    }
}
