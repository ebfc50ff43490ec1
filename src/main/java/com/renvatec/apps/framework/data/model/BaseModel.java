/*
 * Carries the Activity and container ViewGroup that modules receive through onStart and
 * onReceiver; both have setters, so either can be replaced after construction.
 */
package com.renvatec.apps.framework.data.model;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 
 * Model dùng chung
 *
 */
public class BaseModel {
	
	private Activity mActivity;
	private ViewGroup mContainerLayout;
	
	public BaseModel(Activity activity, ViewGroup containerLayout){
		this.mActivity = activity;
		this.mContainerLayout = containerLayout;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public ViewGroup getContainerLayout() {
		return mContainerLayout;
	}

	public void setContainerLayout(ViewGroup mContainerLayout) {
		this.mContainerLayout = mContainerLayout;
	}

}
