/*
 * Signs the user in to or out of the sync server using the Google account connected through the
 * base activity's client. The "status" intent extra picks the mode in onCreate. onConnected then
 * works on the UI thread: on login it requests the login URL; on logout it clears the default Plus
 * account, wipes the cached user data and requests the logout URL. UrlDownloadContentHelper calls
 * back through IUrlDownload. getNameValuePair supplies the login parameters and caches the account
 * id and its hash. downloadSuccess caches the profile and asks ProfileModule to update, and either
 * outcome finishes the screen.
 */
package com.renvatec.apps.module.google.activity;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.Utility;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.profile.ProfileModule;
import com.renvatec.apps.module.profile.model.ProfileModel;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoogleAccountActiivty extends BaseGoogleDriverActivity implements IUrlDownload {
    private static final String TAG = GoogleAccountActiivty.class.getName();
    /**
     * Defaults to REQUEST_LOGIN, so in onConnected any value other than REQUEST_LOGOUT takes the
     * login path.
     */
    private int status = GoogleModel.REQUEST_LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getIntent().getIntExtra("status", GoogleModel.REQUEST_LOGIN);
        if (status == GoogleModel.REQUEST_LOGIN) {
            setProgressBarMessage(R.string.msg_login);
        } else
            setProgressBarMessage(R.string.msg_logout);
    }

    @Override
    protected void initGoogleDriverAccount() {
        // Builds the same client as the base class; the override only adds a debug line.
        if (mGoogleApiClient == null) {
            Debug.d(TAG, "initGoogleDriverAccount() ... ");
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Logout needs a connected client to clear the default Plus account, and it
            // disconnects right after. This works because the logout response never touches the
            // client again in downloadSuccess.
            if (status == GoogleModel.REQUEST_LOGOUT) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                        }
                        // The cached data is cleared before the logout request, so it stays
                        // cleared even when the request fails; downloadFail only finishes the
                        // screen.
                        clearUserInfo();
                        UrlDownloadContentHelper.download(GoogleAccountActiivty.this, GoogleAccountActiivty.this, GoogleAccountActiivty.URL_LOGOUT);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The login parameters are read from the connected client inside
                        // getNameValuePair, so the download has to be started while the client is
                        // still connected; finish nulls it.
                        UrlDownloadContentHelper.download(GoogleAccountActiivty.this, GoogleAccountActiivty.this, GoogleAccountActiivty.URL_LOGIN);
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears six keys, including google_id and google_id_hash, then asks ProfileModule to clear
     * the profile via REQUEST_CLEAR_PROFILE.
     */
    private void clearUserInfo() {
        CacheData.deleteKey(this, "kcgd");
        CacheData.deleteKey(this, "kgdun");
        CacheData.deleteKey(this, "kgdpu");
        CacheData.deleteKey(this, "kgde");
        CacheData.deleteKey(this, "google_id");
        CacheData.deleteKey(this, "google_id_hash");
        ProfileModel profileModel = new ProfileModel(this, null);
        profileModel.setRequestCode(ProfileModel.REQUEST_CLEAR_PROFILE);
        ModMgr.getInstance().startModule(null, ProfileModule.class, profileModel);
    }

    private static final String URL_LOGIN = "https://sync-server.example/sync/login";
    private static final String URL_LOGOUT = "https://sync-server.example/sync/logout";

    @Override
    public void downloadSuccess(String url, String jsonObj) {
        Debug.d(GoogleAccountActiivty.class.getName(), jsonObj);
        // Only the login response stores profile data; the logout response goes straight to
        // finish.
        if (url.equalsIgnoreCase(URL_LOGIN)) {

            CacheData.addKey(this, "kcgd", "connected");
            CacheData.addKey(this, "kgdun", Plus.PeopleApi
                    .getCurrentPerson(mGoogleApiClient).getDisplayName());
            // The Plus nickname is stored under "kgde", the same key that NoteLoginActivity fills
            // with the server's email.
            CacheData.addKey(this, "kgde", Plus.PeopleApi
                    .getCurrentPerson(mGoogleApiClient).getNickname());
            CacheData.addKey(this, "kgdpu", Plus.PeopleApi
                    .getCurrentPerson(mGoogleApiClient).getImage().getUrl());
            ProfileModel profileModel = new ProfileModel(this, null);
            profileModel.setRequestCode(ProfileModel.REQUEST_UPDATE_PROFILE);
            ModMgr.getInstance().startModule(null, ProfileModule.class, profileModel);

        }
        finish();
    }

    @Override
    public void downloadFail(String url) {
        finish();
    }

    @Override
    public boolean allowCache() {
        return false;
    }

    @Override
    public List<NameValuePair> getNameValuePair(String url) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the login request carries parameters; the logout request gets an empty list.
        if (url.equalsIgnoreCase(URL_LOGIN)) {

            String id = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId();
            String fullname = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient)
                    .getDisplayName();
            String nickname = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getNickname();
            String thumbnail = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient)
                    .getImage().getUrl();
            Debug.d(GoogleAccountActiivty.class.getName(), "id : " + id);
            Debug.d(GoogleAccountActiivty.class.getName(), "fullname : " + fullname);
            Debug.d(GoogleAccountActiivty.class.getName(), "nickname : " + nickname);
            Debug.d(GoogleAccountActiivty.class.getName(), "thumbnail : " + thumbnail);

            params.add(new BasicNameValuePair("id", id));
            Debug.d(GoogleAccountActiivty.class.getName(), "id >> " + id);

            // Caching the id and its hash happens as a side effect of building the request
            // parameters, before the server has answered.
            CacheData.addKey(this, "google_id", id);
            CacheData.addKey(this, "google_id_hash",
                    Utility.getSecurity(this, id));
            // pwd comes from the same Utility.getSecurity call as google_id_hash, so the server
            // receives exactly the value cached above.
            String pwd = Utility.getSecurity(this, id);
            params.add(new BasicNameValuePair("pwd", pwd));

            params.add(new BasicNameValuePair("fullname", fullname));
            params.add(new BasicNameValuePair("nickname", nickname));
            params.add(new BasicNameValuePair("thumbnail", thumbnail));
        }

        return params;
    }
}
