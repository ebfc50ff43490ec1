package com.renvatec.apps.module.patternlock.view;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.patternlock.define.Constant;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Lets the user draw a new pattern twice; the library calls onSetPattern once both drawings match,
 * then finishes with RESULT_OK.
 */
public class SetPatternActivity extends me.zhanghai.android.patternlock.SetPatternActivity {
    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        CacheData.addKey(this, Constant.KEY_PATTERN_LOCK, PatternUtils.patternToSha1String(pattern));
    }
}
