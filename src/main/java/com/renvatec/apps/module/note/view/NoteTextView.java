package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.note.R;

/**
 * Read-only paragraph that shows its plain text through HTML, escaped first.
 */
public class NoteTextView extends BaseGUI{

	private TextView textView ;


	public NoteTextView(Activity _mActivity) {
		super(_mActivity, R.layout.note_text_view);
	}

	@Override
	protected void setComponent() {
		textView = (TextView)findViewById(R.id.ntv_text_view);
		int theme = ThemeUtil.getCurrentTheme(mActivity);
		// THEME DARK
		if(theme == ThemeUtil.THEME_DARK){
			textView.setTextColor(mActivity.getResources().getColor(R.color.color_level_2));
		}

	}
	
	/**
	 * Same gating as the checklist row: the cached "bgcolor" must be "on" and the colour non-zero.
	 */
	public void updateColor(int text_color){

		String bgcolor = CacheData.getValuesByKey(mActivity, "bgcolor");
		if(bgcolor == null) return ;
		if(!bgcolor.equalsIgnoreCase("on")) return ;
		if(text_color == 0) return ;

		textView.setTextColor(text_color);
	}

	public void setText(String txt){
		// txt must be non-null. It is plain text, so < and & are escaped before it is read as HTML.
		// Newlines become <br/> because fromHtml ignores raw line breaks.
		textView.setText(Html.fromHtml(TextUtils.htmlEncode(txt).replace("\n", "<br/>")));
	}

	public String getText(){
		// Returns the rendered plain text, not the HTML.
		return textView.getText().toString();
	}
}
