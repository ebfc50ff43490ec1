/*
 * Model for the paint module that passes the activity and container layout to the base model and
 * carries an optional photo path.
 */
package com.renvatec.apps.module.paint.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class PaintModel extends BaseModel {

	private String photoPath;

	public PaintModel(Activity activity, ViewGroup containerLayout) {
		super(activity, containerLayout);
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

}
