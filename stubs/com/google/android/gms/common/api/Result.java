/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Result (the Play services
 * client library is not served here). The outcome of an API call: it carries a Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
