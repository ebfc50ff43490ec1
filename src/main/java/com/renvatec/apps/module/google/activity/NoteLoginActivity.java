/*
 * Signs the user in to or out of the sync server through its web pages in a WebView, rather than
 * through a Google client. The "status" extra decides whether onCreate loads the login page or the
 * logout page; both URLs are first resolved through UrlDownloadContentHelper.getServerUrl. During
 * login, navigating to a URL outside the login, logout and register pages triggers a profile
 * fetch. downloadSuccess then caches name, email and thumbnail, updates the profile, and handOn
 * casts the sign-in to GoogleModule's listeners. When the logout page finishes loading, the cached
 * user data is cleared, the sign-out is cast and the screen closes.
 */
package com.renvatec.apps.module.google.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.module.base.IModule;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.UtilNetwork;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.profile.ProfileModule;
import com.renvatec.apps.module.profile.model.ProfileModel;
import com.renvatec.apps.note.MainActivity;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class NoteLoginActivity extends AppCompatActivity implements IUrlDownload {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static String URL_PROFILE = "https://sync-server.example/sync/get_profile";

    private WebView mWebview;
    /**
     * Both page URLs are replaced in onCreate by getServerUrl before use, so onPageFinished
     * compares against the resolved logout URL.
     */
    private String mURL = "https://sync-server.example/login";
    private String mURL_Logout = "https://sync-server.example/sync/logout";

    int status = GoogleModel.REQUEST_LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_login);
        try {
            status = getIntent().getIntExtra("status", GoogleModel.REQUEST_LOGIN);
        } catch (Exception e) {
        }
        Debug.d(NoteLoginActivity.class.getName(), "status : " + status);
        mURL = UrlDownloadContentHelper.getServerUrl(this, mURL);
        mURL_Logout = UrlDownloadContentHelper.getServerUrl(this, mURL_Logout);
        mWebview = findViewById(R.id.web_view);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Persists the WebView's cookies after each page load.
                CookieSyncManager.getInstance().sync();
                // Requires an exact match, ignoring case, with the resolved logout URL; a page
                // that redirects elsewhere does not trigger the sign-out.
                if (url.equalsIgnoreCase(mURL_Logout)) {
                    clearUserInfo();
                    handOn(GoogleModel.REQUEST_LOGOUT);
                    finish();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.d(NoteLoginActivity.class.getName(),url);
                // Leaving the login pages means the user is signed in, so fetch the profile
                if (!url.contains("login") && !url.contains("logout") && !url.contains("register") && status==GoogleModel.REQUEST_LOGIN){
                    UrlDownloadContentHelper.download(NoteLoginActivity.this, NoteLoginActivity.this,URL_PROFILE);
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }


        });


        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Without a connection the screen finishes without loading a page or casting anything.
        if (UtilNetwork.checkInternet(this)) {
            if (status == GoogleModel.REQUEST_LOGIN)
                mWebview.loadUrl(mURL);
            else mWebview.loadUrl(mURL_Logout);
        } else {
            finish();
        }
    }

    /**
     * Clears only the four profile keys and leaves google_id and google_id_hash in place, then
     * clears the profile through ProfileModule.
     */
    private void clearUserInfo() {
        CacheData.deleteKey(this, "kcgd");
        CacheData.deleteKey(this, "kgdun");
        CacheData.deleteKey(this, "kgdpu");
        CacheData.deleteKey(this, "kgde");
        ProfileModel profileModel = new ProfileModel(this, null);
        profileModel.setRequestCode(ProfileModel.REQUEST_CLEAR_PROFILE);
        ModMgr.getInstance().startModule(null, ProfileModule.class, profileModel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void downloadSuccess(String urlStr, String content) {
        // Null or empty content clears the user info, and so does JSON missing any of the three
        // fields, because getString throws. For example, a response without "thumbnail" ends in
        // clearUserInfo. REQUEST_LOGIN is cast in every case.
        if (content != null && !content.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String name = jsonObject.getString("name");
                String email = jsonObject.getString("email");
                String image = jsonObject.getString("thumbnail");
                CacheData.addKey(this, "kcgd", "connected");
                CacheData.addKey(this, "kgdun", name);
                CacheData.addKey(this, "kgde", email);
                CacheData.addKey(this, "kgdpu", image);
                ProfileModel profileModel = new ProfileModel(this, null);
                profileModel.setRequestCode(ProfileModel.REQUEST_UPDATE_PROFILE);
                ModMgr.getInstance().startModule(null, ProfileModule.class, profileModel);
            } catch (Exception e) {
                clearUserInfo();
            }
        }else
            clearUserInfo();

        handOn(GoogleModel.REQUEST_LOGIN);
        finish();
    }

    /**
     * Hands the sign-in (2) or sign-out (3) on to GoogleModule's listeners, such as the settings'
     * account row, on the UI thread.
     */
    private void handOn(final int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IModule module = ModMgr.getInstance().getModule(GoogleModule.class);
                // When getModule returns null nothing is cast, but the caller still finishes.
                if (module != null) {
                    GoogleModel googleModel = new GoogleModel(NoteLoginActivity.this, null);
                    googleModel.setRequestCode(requestCode);
                    module.uniqueCast(googleModel);
                }
            }
        });
    }

    @Override
    public void downloadFail(String urlStr) {
        finish();
    }


    @Override
    public boolean allowCache() {
        return false;
    }

    @Override
    public List<NameValuePair> getNameValuePair(String url) {
        // Every request from this screen, including the profile fetch, is sent with no parameters.
        return new ArrayList<NameValuePair>();
    }

}
