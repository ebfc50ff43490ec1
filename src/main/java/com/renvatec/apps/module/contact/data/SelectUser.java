package com.renvatec.apps.module.contact.data;

import android.graphics.Bitmap;

/**
 * One phone entry of a contact, as listed by the contact picker.
 */
public class SelectUser {
	private String id;
	private String name;
	private String phone;
	private String email;
	/**
	 * Photo thumbnail URI as text, null when the contact has none.
	 */
	private String thumbStr;
	/**
	 * Photo thumbnail loaded from thumbStr, null when missing or unreadable.
	 */
	private Bitmap thumb;
	private boolean isCheckedBox;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getThumbStr() {
		return thumbStr;
	}

	public void setThumbStr(String thumbStr) {
		this.thumbStr = thumbStr;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public void setCheckedBox(boolean isCheckedBox) {
		this.isCheckedBox = isCheckedBox;
	}
}
