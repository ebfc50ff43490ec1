/*
 * Shows one checklist entry read-only. setText parses a JSON string holding a boolean "checked"
 * and a string "content", then shows the content and picks the checked or unchecked icon, striking
 * the text through when checked. In the dark theme, setComponent sets the text color and setText
 * tints the icon white. updateColor replaces the text color only when the cached "bgcolor" setting
 * is "on" and the color is not zero.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.note.R;

import org.json.JSONObject;

public class NoteChecklistViewReadOnly extends BaseGUI{

	private TextView textView ;
	private ImageView checkBox;

	public NoteChecklistViewReadOnly(Activity _mActivity) {
		super(_mActivity, R.layout.note_checklist_readonly);
	}

	@Override
	protected void setComponent() {
		textView = (TextView)findViewById(R.id.ncr_text_view);
		checkBox = (ImageView)findViewById(R.id.ncr_checkbox);
		
		int theme = ThemeUtil.getCurrentTheme(mActivity);
		// THEME DARK
		if(theme == ThemeUtil.THEME_DARK){
			textView.setTextColor(mActivity.getResources().getColor(R.color.color_level_2));
		}
	}
	
	public void updateColor(int text_color){

		String bgcolor = CacheData.getValuesByKey(mActivity, "bgcolor");
		if(bgcolor == null) return ;
		if(!bgcolor.equalsIgnoreCase("on")) return ;
		if(text_color == 0) return ;
		
		textView.setTextColor(text_color);
	}

	public void hideCheckBox(){
		checkBox.setVisibility(View.GONE);
	}
	
	public void setText(String txt){
		// Empty input leaves the view unchanged. For {"checked":true,"content":"Milk"}, the view
		// shows "Milk" struck through beside the checked icon.
		if(CheckValidate.isEmpty(txt)) return;
		try{
			JSONObject object = new JSONObject(txt);
			// Both keys are read before any view changes, so malformed JSON or a missing key
			// throws into the catch below and the view is left untouched.
			boolean checked = object.getBoolean("checked");
			String content = object.getString("content");
			textView.setText(content);

			int theme = ThemeUtil.getCurrentTheme(mActivity);

			if(theme == ThemeUtil.THEME_DARK){
				if(checked){
					// The strike flag is OR-ed into the current paint flags, so the other flags on
					// the text are kept.
					textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					checkBox.setImageResource(R.drawable.checked);
					checkBox.setColorFilter(0xffffffff);
				}else{
					checkBox.setImageResource(R.drawable.unchecked);
					checkBox.setColorFilter(0xffffffff);
				}
			}else{
				if(checked){
					textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					checkBox.setImageResource(R.drawable.checked);
				}else{
					checkBox.setImageResource(R.drawable.unchecked);
				}
			}
			
		}catch(Exception e){
			
		}

	}

	
}
