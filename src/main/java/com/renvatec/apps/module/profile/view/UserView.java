/*
 * Shows the user's name, email and avatar in a profile header. When setComponent runs with
 * internet available, it requests profile JSON from URL_PROFILE and passes itself as the callback.
 * downloadSuccess stores the fields in CacheData and then calls showProfile. When offline,
 * showProfile reads the same cache keys directly. A click opens SettingActivity only while the
 * default user name is shown, so the cache keys written in downloadSuccess and read in showProfile
 * must stay identical.
 */
package com.renvatec.apps.module.profile.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.PicassoUtil;
import com.renvatec.apps.framework.utility.UtilNetwork;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.apps.note.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * This class is used to show information about the user profile
 * includes name, email, avatar
 */
public class UserView extends BaseGUI implements View.OnClickListener, IUrlDownload {
    private static String URL_PROFILE = "https://app.example/sync/get_profile";
    private CircleImageView mProfileAvatarImage;
    private TextView mProfileUserName;
    private TextView mProfileEmail;


    public UserView(Activity activity) {
        super(activity, R.layout.profile_user_view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing mProfileUserName is what lets showProfile recognise a download that finishes
        // after destruction and return early.
        mProfileAvatarImage = null;
        mProfileEmail = null;
        mProfileUserName = null;
    }


    @Override
    protected void setComponent() {
        mProfileAvatarImage = (CircleImageView) findViewById(R.id.profile_avatar_image);
        mProfileUserName = (TextView) findViewById(R.id.profile_username);
        mProfileEmail = (TextView) findViewById(R.id.profile_email);
        mProfileAvatarImage.setOnClickListener(this);
        mProfileUserName.setOnClickListener(this);
        // Online, the views are filled later from downloadSuccess. Offline, they are filled at
        // once from whatever the cache already holds.
        if (UtilNetwork.checkInternet(mActivity)) {
            Debug.d(UserView.class.getName(), "get profile from server");
            UrlDownloadContentHelper.download(mActivity, this, URL_PROFILE);
        } else {
            showProfile();
        }
    }

    public void showProfile() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A download that ends after onDestroy finds no views left to fill
                if (mProfileUserName == null) {
                    return;
                }
                // These keys must match the ones written in downloadSuccess and deleted in its
                // catch block.
                String username = CacheData.getValuesByKey(mActivity, "kgdun");
                String email = CacheData.getValuesByKey(mActivity, "kgde");
                String thumbnail = CacheData.getValuesByKey(mActivity, "kgdpu");
                // With no cached name, the default name text is shown, the email is hidden and the
                // fallback icon is used. That default text is also what onClick compares against.
                if (CheckValidate.isEmpty(username)) {
                    mProfileUserName.setText(R.string.profile_user_name_default);
                    mProfileEmail.setVisibility(View.GONE);
                    mProfileAvatarImage.setImageResource(R.drawable.ic_google_driver);
                } else {
                    mProfileUserName.setText(username);
                    if (CheckValidate.isNotEmpty(email)) {
                        mProfileEmail.setText(email);
                        mProfileEmail.setVisibility(View.VISIBLE);
                    } else {
                        mProfileEmail.setVisibility(View.GONE);
                    }
                    // A null or empty thumbnail skips the load, so the avatar keeps whatever image
                    // it already shows.
                    loadProfileAvatar(thumbnail);
                }
            }
        });
    }


    private void loadProfileAvatar(final String thumbnail) {
        if (thumbnail != null && !thumbnail.isEmpty()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error drawable replaces the avatar when the image load fails.
                    PicassoUtil.picasso(mActivity, thumbnail)
                            .error(R.drawable.ic_google_driver)
                            .into(mProfileAvatarImage);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // The view's text equal to the default string resource is the only sign used here that no
        // profile is loaded.
        String defaultUserName = mActivity.getResources().getString(R.string.profile_user_name_default);
        String currentUserName = mProfileUserName.getText().toString();
        if (defaultUserName.equals(currentUserName)) {
            Intent intent = new Intent(mActivity, SettingActivity.class);
            mActivity.startActivity(intent);
        }
    }


    @Override
    public void downloadSuccess(String url, String result) {
        Debug.d(UserView.class.getName(), result);
        // A null or empty result changes nothing: no cache writes and no showProfile call.
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // All JSON reads happen before the first cache write. A missing or mistyped field
                // makes org.json throw, so the catch runs before any value from this response is
                // stored.
                String username = jsonObject.getString("name");
                String email = jsonObject.getString("email");
                String thumbnail = jsonObject.getString("thumbnail");
                int isAllowReceiveNotes = jsonObject.getInt("allow_receive_notes");
                CacheData.addKey(mActivity, "kcgd", "connected");
                CacheData.addKey(mActivity, "kgdun", username);
                CacheData.addKey(mActivity, "kgde", email);
                CacheData.addKey(mActivity, "kgdpu", thumbnail);

                // Any other value turns it off; a missing key means off, as in the settings.
                if (isAllowReceiveNotes == 1) {
                    CacheData.addKey(mActivity, "allow_receive_notes", "on");
                } else {
                    CacheData.deleteKey(mActivity, "allow_receive_notes");
                }

                showProfile();
            } catch (Exception e) {
                // Clears the same five keys written above, so showProfile falls back to the
                // default name, no email and the default icon.
                CacheData.deleteKey(mActivity, "kcgd");
                CacheData.deleteKey(mActivity, "kgdun");
                CacheData.deleteKey(mActivity, "kgdpu");
                CacheData.deleteKey(mActivity, "kgde");
                CacheData.deleteKey(mActivity, "allow_receive_notes");
                showProfile();
            }
        }
    }

    @Override
    public void downloadFail(String url) {
        // Only logs. showProfile is not called, so the views keep what the layout was inflated
        // with.
        Debug.d(UserView.class.getName(), "download failed >> " + url);
    }

    @Override
    public List<NameValuePair> getNameValuePair(String key) {
        return null;
    }

    @Override
    public boolean allowCache() {
        return false;
    }
}
