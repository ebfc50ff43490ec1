/*
 * Stand-in for Google Play services' com.google.android.gms.plus.People (reached as
 * Plus.PeopleApi). The current person is the account set on this machine: the Java system
 * properties "gms.account" (account name, e.g. an e-mail address; default: the user.name of this
 * machine), "gms.account.display_name" (default: the account name before any "@") and
 * "gms.account.image_url" (default: none). The person id is derived from the account name, so it
 * stays the same for the same account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.nio.charset.Charset;
import java.util.UUID;

public class People {
    public static final String ACCOUNT_PROPERTY = "gms.account";
    public static final String DISPLAY_NAME_PROPERTY = "gms.account.display_name";
    public static final String IMAGE_URL_PROPERTY = "gms.account.image_url";

    People() {
    }

    /** null when the client is not connected or its account was cleared, as in Play services. */
    public Person getCurrentPerson(GoogleApiClient client) {
        if (!client.isConnected() || Account.isCleared(client)) {
            return null;
        }
        String accountName = System.getProperty(ACCOUNT_PROPERTY, System.getProperty("user.name", "user"));
        int at = accountName.indexOf('@');
        String nickname = at > 0 ? accountName.substring(0, at) : accountName;
        String displayName = System.getProperty(DISPLAY_NAME_PROPERTY, nickname);
        String id = String.valueOf(UUID.nameUUIDFromBytes(accountName.getBytes(Charset.forName("UTF-8")))
                .getMostSignificantBits() & Long.MAX_VALUE);
        return new Person(id, displayName, nickname, System.getProperty(IMAGE_URL_PROPERTY));
    }
}
