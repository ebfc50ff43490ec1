/*
 * CacheData keys for pattern-lock state; the password reset screen deletes all four.
 */
package com.renvatec.apps.module.patternlock.define;

public interface Constant {
    String KEY_NUM_FAILED_ATTEMPTS = "patternlock_knfa";
    String KEY_PATTERN = "patternlock_pattern";
    String KEY_PATTERN_LOCK = "patternlock_kpl";
    String KEY_STAGE = "patternlock_stage";
}
