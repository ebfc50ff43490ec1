/*
 * Checks a drawn pattern by comparing its SHA-1 string with the one stored under KEY_PATTERN_LOCK,
 * and sends a user who forgot the pattern to ResetLoginActivity.
 */
package com.renvatec.apps.module.patternlock.view;

import android.content.Intent;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.patternlock.define.Constant;
import com.renvatec.apps.module.profile.activity.ResetLoginActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Asks for the stored pattern; the library finishes with RESULT_OK only when isPatternCorrect
 * accepts the drawn one.
 */
public class ConfirmPatternActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity {
    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        String saved = CacheData.getValuesByKey(this, Constant.KEY_PATTERN_LOCK);
        // An empty stored value rejects every drawing, whatever its digest.
        return saved.length() > 0 && saved.equals(PatternUtils.patternToSha1String(pattern));
    }

    @Override
    protected void onForgotPassword() {
        // The reset screen starts first, and then the library's onForgotPassword runs its own
        // handling.
        startActivity(new Intent(this, ResetLoginActivity.class));
        super.onForgotPassword();
    }
}
