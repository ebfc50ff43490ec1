/*
 * Groups the one-method callbacks for an Activity's resume, pause and activity-result events;
 * IModule implements all three.
 */
package com.renvatec.apps.framework.listener;

import android.content.Intent;

public interface OnActivityStatusListener {

	public interface OnResumeListener {
		void onResume();
	}

	public interface OnPauseListener {
		void onPause();
	}

	public interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

}
