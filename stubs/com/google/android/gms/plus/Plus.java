/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Plus (Google+ sign-in; the
 * client library and the Play services app are not available here). The signed-in account is
 * the one set on this machine (see People).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }
}
