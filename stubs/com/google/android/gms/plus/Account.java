/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Account (reached as
 * Plus.AccountApi). clearDefaultAccount forgets the account chosen for a client: from then on
 * People.getCurrentPerson answers null for it.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class Account {
    private static final Map<GoogleApiClient, Boolean> CLEARED =
            Collections.synchronizedMap(new WeakHashMap<GoogleApiClient, Boolean>());

    Account() {
    }

    public void clearDefaultAccount(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
        CLEARED.put(client, Boolean.TRUE);
    }

    static boolean isCleared(GoogleApiClient client) {
        return CLEARED.containsKey(client);
    }
}
