package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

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
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class NoteEditText extends BaseGUI{

	private EditText editText;

	private OnKeyboardListener listener;
	private OnNoteRequestListener.OnActionNoteRequestListener actionNoteRequestListener;
	private OnReceiverListener receiverListener;

	public NoteEditText(Activity _mActivity, OnNoteRequestListener.OnActionNoteRequestListener _actionNoteRequestListener) {
		super(_mActivity, R.layout.note_edit_text);
		this.actionNoteRequestListener = _actionNoteRequestListener;
		changeTheme();
	}
	
	/**
	 * A nonzero cached "text_color" wins. Zero counts as unset and falls back to the dark theme
	 * color, or to black in any other theme. This reads editText, so setComponent must already
	 * have assigned it when the constructor calls this.
	 */
	public void changeTheme(){
		int text_color = CacheData.getValuesIntByKey(mActivity, "text_color");
		if(text_color != 0){
			editText.setTextColor(text_color);
		}else{
			int theme = ThemeUtil.getCurrentTheme(mActivity);
			// dark
			if(theme == ThemeUtil.THEME_DARK){
				editText.setTextColor(mActivity.getResources().getColor(R.color.color_level_2));
			}else{
				editText.setTextColor(Color.BLACK);
			}
		}
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		editText = null;
		listener = null;
	}

	@Override
	protected void setComponent() {
		editText = (EditText)findViewById(R.id.net_edit_text);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontUtils.getFontSize(mActivity, FontUtils.TYPE_FONT_NORMAL) );

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				Debug.d(NoteEditText.class.getName(),  "setComponent()..."+hasFocus);
				if (hasFocus){
					if(listener != null){
						Debug.d(NoteEditText.class.getName(),  "setComponent()2..."+hasFocus);
						listener.onShowKeyboardListener();
					}
				}
			}
		});
		
		editText.addTextChangedListener(new TextWatcher(){
			// Holds the whole field text as it was just before each change, so that a pasted photo
			// reference can be taken out again.
			private String beforeStr = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeStr = editText.getText().toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// a pasted photo reference is turned into an image element
				if(count >= (NoteImageView.PREFIX_COPY_PHOTO.length()) ){
					try{
						// The inserted text runs from start to start+count, so only insertions at
						// least as long as the prefix can hold a reference. Pasting
						// ":IMG:/sdcard/a.jpg" at offset 3 restores the previous text, puts the
						// cursor back at 3 and sends a MediaModel whose path is "/sdcard/a.jpg".
						String txt = s.toString().substring(start, start+count);
						Debug.d(NoteEditText.class.getName(),  txt);
						if(CheckValidate.isNotEmpty(txt)){
							if(txt.startsWith(NoteImageView.PREFIX_COPY_PHOTO)){
								editText.setText(beforeStr);
								editText.setSelection(start);
								String photoPath =txt.replace(NoteImageView.PREFIX_COPY_PHOTO, "");

								MediaModel mediaModel = new MediaModel(mActivity, null);
								mediaModel.setPhotoPath(photoPath);
								// Without a receiver listener, the pasted reference is still
								// removed from the text, but no image element is produced.
								if(receiverListener!= null){
									receiverListener.onReceiver(MediaModel.class.getName(), mediaModel);
								}
								
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
			
		});

		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete pressed on an already empty field asks the owner to remove this whole
				// element.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
					if(editText.getText().toString().length() == 0){
						if(actionNoteRequestListener != null){
							actionNoteRequestListener.onActionDeleteNoteListener();
						}
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it.
				return false;
			}
		});


	}

	public void setText(String txt){
		if(CheckValidate.isEmpty(txt)){
			editText.setText("");
		}else{

			// The stored text is plain, so < and & are escaped before it is read back as HTML.
			txt = TextUtils.htmlEncode(txt);
			String HTTPS = "https://" ;
			String HTTP = "http://" ;

			// split on spaces and line breaks, wrapping words that start with a scheme in links
			List<String> array = new ArrayList<String>();
			// temp collects the current word. isLink turns true once the word so far equals a
			// scheme exactly, ignoring case, so only words that begin with the scheme are linked.
			String temp = "";
			boolean isLink = false ;
			for(int i =0; i< txt.length(); i++){
				String c =txt.substring(i, i+1);
				if(c.equals("\n")
						||
						c.equals(" ")
						){

					// A space or newline ends the word, and that separator is kept right after it.
					if(isLink){
						isLink = false ;
						array.add("<a href=\""+temp+"\">"+temp+"</a>"+c);
						temp = "";
					}else{
						array.add(temp+c);
						temp = "";
					}

				}else{
					temp += c;
					if((temp.length() == HTTPS.length() &&temp.equalsIgnoreCase(HTTPS)) ||
							(temp.equalsIgnoreCase(HTTP) && temp.length() == HTTP.length())){
						isLink = true ;
						continue;
					}
				}
			}

			// The last word has no trailing separator, so it is added here.
			if(CheckValidate.isNotEmpty(temp)){
				if(isLink){
					array.add("<a href=\""+temp+"\">"+temp+"</a>");
				}else{
					array.add(temp);
				}
			}

			String s = "";
			for(int i =0; i<array.size(); i++){
				s+=array.get(i);
			}

			editText.setText(Html.fromHtml(s.replace("\n", "<br/>")));
			// LinkMovementMethod makes the anchors in the text respond to taps.
			editText.setMovementMethod(LinkMovementMethod.getInstance());
		}


	}
	
	public boolean isEmpty(){
		return CheckValidate.isEmpty(editText.getText().toString());
	}

	public boolean hasFocus(){
		if(editText.hasFocus()){
			return true;
		}
		return false;
	}
	
	/**
	 * Splits the paragraph at the cursor. The field keeps the text before the cursor, and the rest
	 * is returned with newlines as <br/>. For "abc\ndef" with the cursor at 5, the field keeps
	 * "abc\nd" and "ef" is returned. With an invalid cursor position, subSequence throws before
	 * the field changes, and an empty string is returned.
	 */
	public String getTextFromCursorPositionToEnd() {
		String s = "";
		try{
			int cursorPosition = editText.getSelectionStart();
			String enteredText = editText.getText().toString();
			CharSequence textAfterCursor = enteredText.subSequence(cursorPosition, enteredText.length());
			CharSequence textBeforeCursor = enteredText.subSequence(0, cursorPosition );
			String textBeforeCursorHtml = TextUtils.htmlEncode(textBeforeCursor.toString()).replace("\n", "<br/>");
			editText.setText(Html.fromHtml(textBeforeCursorHtml));
			Debug.d(NoteElement.class.getName(),  textBeforeCursorHtml);
			Debug.d(NoteElement.class.getName(),  textAfterCursor.toString());
			s = textAfterCursor.toString().replace("\n", "<br/>");
		}catch(Exception e){

		}
		return s;
	}

	/**
	 * Moves the cursor to the end of the text before showing the soft keyboard.
	 */
	public void requestFocus(){
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		showKeyboard();

	}

	/**
	 * Hides only the soft keyboard; nothing here clears the field's focus.
	 */
	public void requestUnFocus(){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	}

	private void showKeyboard(){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if(editText!= null){
			imm.showSoftInput(editText, 0);
		}
	}

	public String getText(){
		Debug.d(NoteEditText.class.getName(),  editText.getText().toString());
		return editText.getText().toString();
	}
	
	public void removeHint(){
		editText.setHint("");
		Debug.d(NoteEditText.class.getName(),  "removeHint()...");
	}

	/**
	 * Null is accepted; the focus handler then skips the keyboard callback.
	 */
	public void setListener(OnKeyboardListener _listener) {
		if(_listener== null){
			Debug.d(NoteEditText.class.getName(),  "listener == null");
		}else{
			Debug.d(NoteEditText.class.getName(),  "listener != null");
		}
		this.listener = _listener;
	}

	public void setReceiverListener(OnReceiverListener _receiverListener) {
		this.receiverListener = _receiverListener;
	}
}
