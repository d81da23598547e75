// Stand-in for Google Play services: an API handle passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
