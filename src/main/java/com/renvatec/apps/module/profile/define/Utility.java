/*
 * Mirrors a profile user's seven fields to and from CacheData under fixed keys. cacheUser writes
 * each field from a UserModel, loadDataFromCache copies the stored values back into a model the
 * caller passes in, and clearDataFromCache deletes all seven keys. isSavedUserModel decides
 * whether a saved user exists by checking the cached user name alone.
 */
package com.renvatec.apps.module.profile.define;

import android.content.Context;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.profile.model.UserModel;

public final class Utility {
    /**
     * These keys are shared by all the methods below. A new field needs a key here and a line in
     * cacheUser, loadDataFromCache and clearDataFromCache, or it will not survive a save and
     * reload.
     */
    private static final String USER_ID = "PROFILE_USER_ID";
    private static final String USER_NAME = "PROFILE_USER_NAME";
    private static final String AVATAR_URL = "PROFILE_AVATAR_URL";
    private static final String REAL_AVATAR_URL = "PROFILE_REAL_AVATAR_URL";
    private static final String ADDRESS = "PROFILE_ADDRESS";
    private static final String BIRTH_DAY = "PROFILE_BIRTH_DAY";
    private static final String EMAIL = "PROFILE_EMAIL";

    public static void cacheUser(Context context, UserModel userModel) {
        CacheData.addKey(context, USER_ID, userModel.getUserId());
        CacheData.addKey(context, USER_NAME, userModel.getUserName());
        CacheData.addKey(context, BIRTH_DAY, userModel.getBirthday());
        CacheData.addKey(context, ADDRESS, userModel.getAddress());
        CacheData.addKey(context, EMAIL, userModel.getEmail());
        CacheData.addKey(context, AVATAR_URL, userModel.getAvatarUrl());
        CacheData.addKey(context, REAL_AVATAR_URL, userModel.getRealAvatarUrl());

    }

    /**
     * Fills the given model in place rather than returning a new one, so the caller must pass a
     * non-null instance.
     */
    public static void loadDataFromCache(Context context, UserModel userModel) {
        userModel.setUserId(CacheData.getValuesByKey(context, USER_ID));
        userModel.setUserName(CacheData.getValuesByKey(context, USER_NAME));
        userModel.setAddress(CacheData.getValuesByKey(context, ADDRESS));
        userModel.setBirthday(CacheData.getValuesByKey(context, BIRTH_DAY));
        userModel.setEmail(CacheData.getValuesByKey(context, EMAIL));
        userModel.setAvatarUrl(CacheData.getValuesByKey(context, AVATAR_URL));
        userModel.setRealAvatarUrl(CacheData.getValuesByKey(context, REAL_AVATAR_URL));
    }

    public static void clearDataFromCache(Context context) {
        CacheData.deleteKey(context, USER_ID);
        CacheData.deleteKey(context, USER_NAME);
        CacheData.deleteKey(context, ADDRESS);
        CacheData.deleteKey(context, EMAIL);
        CacheData.deleteKey(context, BIRTH_DAY);
        CacheData.deleteKey(context, AVATAR_URL);
        CacheData.deleteKey(context, REAL_AVATAR_URL);
    }

    /**
     * Only the user name is checked. A cache that holds other profile keys but an empty name
     * counts as no saved user.
     */
    public static boolean isSavedUserModel(Context context) {
        String userName = CacheData.getValuesByKey(context, USER_NAME);
        return CheckValidate.isNotEmpty(userName);
    }
}
