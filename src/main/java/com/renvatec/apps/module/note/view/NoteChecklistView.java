/*
 * Builds one checklist row of the note editor: a checkbox, a text field, a delete button that is
 * shown only while the field has focus, and a drag handle. Row state moves in and out as JSON with
 * "checked" and "content" through setText and getText. Enter or Next, the delete button, and
 * backspace on empty text become add or delete requests to actionNoteRequestListener. Check
 * changes and drag-handle touches go to updateOrderNoteElement, together with the element set by
 * setElement. Text inserted with an image marker is reverted and passed to receiverListener as a
 * MediaModel.
 */
package com.renvatec.apps.module.note.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.media.model.MediaModel;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.define.FontUtils;
import com.renvatec.apps.module.note.listener.OnKeyboardListener;
import com.renvatec.apps.module.note.listener.OnNoteRequestListener;
import com.renvatec.apps.module.note.listener.OnUpdateOrderNoteElement;
import com.renvatec.apps.note.R;

import org.json.JSONObject;

public class NoteChecklistView extends BaseGUI implements OnNoteRequestListener.OnActionNoteRequestListener, View.OnClickListener {

	private EditText editText;
	private CheckBox checkBox;
	private ImageView deletedImage;
	private OnNoteRequestListener.OnActionNoteRequestListener actionNoteRequestListener;
	private OnUpdateOrderNoteElement updateOrderNoteElement;

	private OnKeyboardListener listener;

	private OnReceiverListener receiverListener;
	private LinearLayout backgroundLayout;
	private ImageView moveButton;
	private NoteElement element;

	public EditText getEditText() {
		return editText;
	}

	/**
	 * Reports the text field's focus, not the row container's.
	 */
	public boolean hasFocus() {
		return editText.hasFocus();
	}

	public NoteChecklistView(Activity activity, OnNoteRequestListener.OnActionNoteRequestListener actionNoteRequestListener) {
		super(activity, R.layout.note_checklist);
		this.actionNoteRequestListener = actionNoteRequestListener;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setComponent() {
		// setEvent and changeTheme below use these views, so the lookups must come first.
		editText = (EditText) findViewById(R.id.nc_edittext);
		checkBox = (CheckBox) findViewById(R.id.nc_checkbox);
		deletedImage = (ImageView) findViewById(R.id.nc_deleted_button);

		moveButton = (ImageView) findViewById(R.id.nc_move_button);
		backgroundLayout = (LinearLayout) findViewById(R.id.nc_background);
		deletedImage.setColorFilter(Color.RED);
		deletedImage.setOnClickListener(this);

		setEvent();
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontUtils.getFontSize(mActivity, FontUtils.TYPE_FONT_NORMAL));
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontUtils.getFontSize(mActivity, FontUtils.TYPE_FONT_NORMAL));
		changeTheme();
	}

	public void changeTheme() {

		// A nonzero cached "text_color" colours the text and the drag handle. Zero counts as unset
		// and falls back to the theme.
		int color = CacheData.getValuesIntByKey(mActivity, "text_color");

		if (color != 0) {
			editText.setTextColor(color);
			moveButton.setColorFilter(color);
		} else {

			// The handle's filter is cleared first, so a colour from an earlier cached setting
			// does not stay in the light theme, which changes the image instead.
			moveButton.setColorFilter(0);

			int theme = ThemeUtil.getCurrentTheme(mActivity);
			if (theme == ThemeUtil.THEME_DARK) {
				editText.setTextColor(mActivity.getResources().getColor(R.color.color_level_2));
				moveButton.setColorFilter(Color.WHITE);
			} else {
				editText.setTextColor(Color.BLACK);
				moveButton.setImageResource(R.drawable.ic_checkbox_move);
			}
		}
	}

	public void setUpdateOrderNoteElement(OnUpdateOrderNoteElement updateOrderNoteElement) {
		this.updateOrderNoteElement = updateOrderNoteElement;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// Methods and listeners that use these fields must not be called after this.
		super.onDestroy();
		editText = null;
		checkBox = null;
		actionNoteRequestListener = null;
		deletedImage = null;
		listener = null;
	}

	private void setEvent() {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus also tells the keyboard listener, if one is set.
				if (hasFocus) {
					deletedImage.setVisibility(View.VISIBLE);
					if (hasFocus && listener != null)
						listener.onShowKeyboardListener();
				} else {
					deletedImage.setVisibility(View.GONE);
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			// beforeTextChanged snapshots the full text here, so onTextChanged can restore the
			// field as it was before the insertion.
			private String beforeStr = "";

			// Inserted image markers are reverted and handed on as media instead of text
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Inserts shorter than the marker are skipped. Typing one character gives count 1,
				// which is less than 5, so normal typing never reaches the parsing.
				if (count < ":IMG:".length())
					return;
				try {
					// Only the newly inserted slice is examined. For example, pasting
					// ":IMG:/a.jpg" at start 3 yields that slice, and the path becomes "/a.jpg"
					// once every marker is removed.
					String text = s.toString().substring(start, start + count);
					Debug.d(NoteEditText.class.getName(), text);
					if (CheckValidate.isNotEmpty(text) && text.startsWith(":IMG:")) {
						// Restoring the old text re-enters this watcher, with start 0 and the
						// whole old text as the inserted slice.
						editText.setText(beforeStr);
						// The cursor goes back to where the insertion began, which lies within the
						// restored text.
						editText.setSelection(start);

						String photoPath = text.replace(":IMG:", "");
						MediaModel mediaModel = new MediaModel(mActivity, null);
						mediaModel.setPhotoPath(photoPath);

						if (receiverListener != null)
							receiverListener.onReceiver(MediaModel.class.getName(), mediaModel);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeStr = editText.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		editText.setHorizontallyScrolling(false);
		editText.setMaxLines(Integer.MAX_VALUE);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Next or an Enter key-down both ask for a new row. Returning true consumes the
				// event, so no newline is typed into the field.
				if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					onActionAddNoteListener();
					return true;
				} else
					return false;
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace in an empty field asks for this row to be deleted. Returning false
				// lets the key event continue as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && editText.getText().toString().length() == 0) {
					onActionDeleteNoteListener();
				}
				return false;
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked rows are struck through and faded to half opacity; unchecking undoes
				// both. The order listener is notified on every change, including changes made by
				// setChecked in setText.
				if (arg1) {
					editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						backgroundLayout.setAlpha(0.5f);
				} else {
					editText.setPaintFlags(editText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						backgroundLayout.setAlpha(1f);
				}
				if (updateOrderNoteElement != null) {
					updateOrderNoteElement.onUpdateOrderNoteElement();
				}
			}
		});

		moveButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the handle are passed on together with this row's element; returning
				// false leaves the event unconsumed.
				if (updateOrderNoteElement != null) {
					updateOrderNoteElement.onTouchEventCheckbox(element, event);
				}
				return false;
			}
		});
	}

	/**
	 * Both keys are read before any view changes, so empty, malformed or incomplete JSON leaves
	 * the row as it was.
	 */
	public void setText(String txt) {
		if (!CheckValidate.isEmpty(txt)) {
			try {
				JSONObject json = new JSONObject(txt);
				boolean c = json.getBoolean("checked");
				String content = json.getString("content");
				checkBox.setChecked(c);
				editText.setText(content);

				// setChecked fires the change listener only when the state flips, so the
				// strike-through and fade are applied here as well for a box that was already
				// checked.
				if (c) {
					editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						backgroundLayout.setAlpha(0.5f);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Produces, for example, {"checked":true,"content":"Milk"}, the same shape that setText reads;
	 * it returns "" only if building the JSON fails.
	 */
	public String getText() {
		String str = "";
		try {
			JSONObject json = new JSONObject();
			json.put("checked", checkBox.isChecked());
			json.put("content", editText.getText().toString());
			str = json.toString();
		} catch (Exception e) {
		}
		return str;
	}

	public String getOnlyText() {
		return editText.getText().toString();
	}

	/**
	 * The cursor is placed at the end of the text before the keyboard is requested.
	 */
	public void requestFocus() {
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		showKeyboard();
	}
	/**
	 * Hides the soft keyboard only; focus stays on the text field.
	 */
	public void requestUnFocus() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editText != null)
			imm.showSoftInput(editText, 0);
	}

	@Override
	public void onActionDeleteNoteListener() {
		if (actionNoteRequestListener != null)
			actionNoteRequestListener.onActionDeleteNoteListener();
	}

	@Override
	public void onActionAddNoteListener() {
		if (actionNoteRequestListener != null)
			actionNoteRequestListener.onActionAddNoteListener();
	}

	@Override
	public void onClick(View v) {
		if (deletedImage.equals(v)) {
			onActionDeleteNoteListener();
		}
	}

	/**
	 * When allowed, the background is opaque black or white depending on the theme; otherwise it
	 * is transparent.
	 */
	public void enableBackground(boolean allow) {
		if (allow) {
			int theme = ThemeUtil.getCurrentTheme(mActivity);
			if (theme == ThemeUtil.THEME_DARK) {
				backgroundLayout.setBackgroundResource(R.color.color_black_1);
			} else
				backgroundLayout.setBackgroundResource(android.R.color.white);
		} else {
			backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setElement(NoteElement element) {
		this.element = element;
	}

	public void setListener(OnKeyboardListener listener) {
		this.listener = listener;
	}
	public void setReceiverListener(OnReceiverListener receiverListener) {
		this.receiverListener = receiverListener;
	}
}
