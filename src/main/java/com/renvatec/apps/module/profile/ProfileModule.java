/*
 * Runs profile and password flows for a host activity. onCreate reads a ProfileModel's request
 * code and either shows the profile in a UserView placed in the model's container, or starts
 * LoginActivity or ResetLoginActivity for a result. Every launch uses activity request code 100.
 * onActivityResult maps that result to STATUS_SUCCESS or STATUS_FAIL on the kept model and
 * broadcasts it, without finishing the module. A UserModel arriving through onReceiver refreshes
 * the shown profile.
 */
package com.renvatec.apps.module.profile;

import android.app.Activity;
import android.content.Intent;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.profile.activity.LoginActivity;
import com.renvatec.apps.module.profile.activity.ResetLoginActivity;
import com.renvatec.apps.module.profile.model.ProfileModel;
import com.renvatec.apps.module.profile.model.UserModel;
import com.renvatec.apps.module.profile.view.UserView;

public class ProfileModule extends BaseMod {
    private UserView userView;
    private ProfileModel profileModel;
    public ProfileModule(String name) {
        super(name);
    }

    @Override
    protected void onCreate(BaseModel model) {
        // The model must be a non-null ProfileModel: a null throws on getRequestCode and another
        // type throws on the cast.
        profileModel = (ProfileModel) model;
        switch (profileModel.getRequestCode()) {
        case ProfileModel.REQUEST_SHOW_PROFILE:
        case ProfileModel.REQUEST_CLEAR_PROFILE:
        case ProfileModel.REQUEST_UPDATE_PROFILE:
            // The view is built and attached once and reused by later calls; show, clear and
            // update all just redraw the profile.
            if(userView == null) {
                userView = new UserView(profileModel.getActivity());
                userView.addParent(profileModel.getContainerLayout());
            }
            onShowProfile();
            break;
            case ProfileModel.REQUEST_LOGIN:
                String pass = CacheData.getValuesByKey(profileModel.getActivity(), LoginActivity.KEY_PASSWORD);
                if(CheckValidate.isEmpty(pass)) {
                    // No password saved yet, so ask for a new one instead
                    Intent intent = new Intent(profileModel.getActivity(), LoginActivity.class);
                    // The request code is switched before it goes into the intent, so
                    // LoginActivity opens in new-password mode; the model keeps the new code
                    // afterwards.
                    profileModel.setRequestCode(ProfileModel.REQUEST_NEW_PASSWORD);
                    // LoginActivity reads this extra to pick its visible fields and its check.
                    intent.putExtra(LoginActivity.REQUEST_LOCK, profileModel.getRequestCode());
                    profileModel.getActivity().startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(profileModel.getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.REQUEST_LOCK, profileModel.getRequestCode());
                    profileModel.getActivity().startActivityForResult(intent, 100);
                }
                break;
            case ProfileModel.REQUEST_NEW_PASSWORD:
                Intent intent = new Intent(profileModel.getActivity(), LoginActivity.class);
                intent.putExtra(LoginActivity.REQUEST_LOCK, profileModel.getRequestCode());
                profileModel.getActivity().startActivityForResult(intent, 100);
                break;
            case ProfileModel.REQUEST_CHANGE_PASSWORD:
                Intent changePwdIntent = new Intent(profileModel.getActivity(), LoginActivity.class);
                changePwdIntent.putExtra(LoginActivity.REQUEST_LOCK, profileModel.getRequestCode());
                profileModel.getActivity().startActivityForResult(changePwdIntent, 100);
                break;
            case ProfileModel.REQUEST_RESET_PASSWORD:
                // The reset screen gets no extra; it chooses its step from its own checkbox.
                Intent forgetPwdIntent = new Intent(profileModel.getActivity(), ResetLoginActivity.class);
                profileModel.getActivity().startActivityForResult(forgetPwdIntent, 100);
                break;
        default:
        }
    }

    @Override
    protected void onDestroy() {
        if(userView != null) {
            userView.onDestroy();
        }
        profileModel = null;
    }

    private void onShowProfile() {
        // Does nothing until onCreate has built the view for one of the profile request codes.
        if(userView != null) {
            userView.showProfile();
        }
    }

    @Override
    public void onReceiver(String from, BaseModel model) {
        // Other model types are ignored.
        if(model instanceof UserModel) {
            onShowProfile();
        }
    }

    @Override
    public void onResume() {
        if(userView != null) {
            userView.addParent(userView.getParent());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 100 is handled. The status is set before uniqueCast so receivers see it, and a
        // back press or cancel counts as STATUS_FAIL.
        switch (requestCode) {
        case 100:
            if(resultCode == Activity.RESULT_OK) {
                profileModel.setStatus(ProfileModel.STATUS_SUCCESS);
                uniqueCast(profileModel);
            } else {
                profileModel.setStatus(ProfileModel.STATUS_FAIL);
                uniqueCast(profileModel);
            }
            break;
        default:
            break;
        }
    }
}
