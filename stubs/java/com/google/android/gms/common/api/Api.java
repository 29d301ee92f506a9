// Stand-in for Google Play services' Api (com.google.android.gms.common.api): an API that a
// GoogleApiClient is built with. Google Play services can't run here (no Play services app).
package com.google.android.gms.common.api;

public final class Api<O> {
}
