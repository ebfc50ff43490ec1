/*
 * Callbacks the paint settings panel fires on Clear or Done.
 */
package com.renvatec.apps.module.paint.listener;

public interface OnModeListener {
	public void onClear();
	public void onChangedSetting();
}
