// Stand-in for Google Play services' Result (sign-in and cast): a call's outcome with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
