/*
 * Shows one attached file as a card with its file name and opens the file in an outside app when
 * the card is tapped. The red delete icon reports the deletion to the listener. The constructor
 * binds the views, wires both click handlers and applies colours through changeTheme. setText must
 * store a path before a tap can open anything, because the tap handler builds a File from the
 * filename field. Card and text colours come from cached "icon_color" and "text_color" values and
 * fall back to the dark or light theme defaults.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.listener.OnNoteRequestListener;
import com.renvatec.apps.note.R;

import java.io.File;

public class AttachmentView extends BaseGUI {

    private ImageView thumbnail;
    private TextView userNameText,phoneNumberText;
    private ImageView delButton;
    private OnNoteRequestListener.OnActionNoteRequestListener listener;
    /**
     * Full path of the attachment as given to setText. It stays null until setText runs, and the
     * card's tap handler reads it.
     */
    private String filename = null;

    public AttachmentView(Activity activity , OnNoteRequestListener.OnActionNoteRequestListener actionNoteRequestListener) {
        super(activity, R.layout.attachment_view);
        listener = actionNoteRequestListener;

        userNameText  	= (TextView) findViewById(R.id.name   );
        phoneNumberText = (TextView) findViewById(R.id.no     );
        thumbnail    	= (ImageView)findViewById(R.id.pic    );
        delButton    	= (ImageView)findViewById(R.id.ci_delete_button);
        // Attachments have only a name, so the second label is hidden and the name label is the
        // only text shown.
        phoneNumberText.setVisibility(View.GONE);

        findViewById(R.id.ci_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Opens the path last stored by setText. The file's MIME type is chosen in
            	// openFile from the end of the name.
            	openFile(new File(filename));
            }
        });

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps on the delete icon do nothing.
                if(listener != null){
                    listener.onActionDeleteNoteListener();
                }
            }
        });
        
        delButton.setVisibility(View.VISIBLE);
        delButton.setColorFilter(Color.RED);

        // Applied once at construction so a new card matches the current colours. The method is
        // public, so it can be called again after the colours change.
        changeTheme();
    }
    
    public void changeTheme(){
        int theme = ThemeUtil.getCurrentTheme(mActivity);
        int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
        int iconColor = CacheData.getValuesIntByKey(mActivity, "icon_color");

        // A cached value of 0 counts as unset, so the theme's drawable is used instead of a plain
        // colour.
        if(iconColor != 0){
            findViewById(R.id.ci_background).setBackgroundColor(iconColor);
        }else if(theme == ThemeUtil.THEME_DARK){
            findViewById(R.id.ci_background).setBackgroundResource(R.drawable.custom_border_grey_shadow);
        }else{
            findViewById(R.id.ci_background).setBackgroundResource(R.drawable.custom_border_shadow_light);
        }

        if(textColor != 0){
            userNameText.setTextColor(textColor);
            // The file icon is tinted with the same colour as the name so the icon and the label
            // always match.
            thumbnail.setColorFilter(textColor);
        }else if(theme == ThemeUtil.THEME_DARK){
            userNameText.setTextColor(Color.WHITE);
            thumbnail.setColorFilter(Color.WHITE);
        }else{
            userNameText.setTextColor(Color.BLACK);
            thumbnail.setColorFilter(Color.BLACK);
        }
    }

    /**
     * Stores the full path and shows only its last segment. For example,
     * "/sdcard/notes/report.pdf" splits on "/" into ["", "sdcard", "notes", "report.pdf"] and the
     * label shows "report.pdf". With "a/b/" the trailing empty piece is dropped, so the label
     * shows "b". A null content leaves filename null and makes split throw, which the empty catch
     * absorbs, so the label keeps its old text.
     */
    public void setText(String content) {
        try {
        	filename = content;
			String[] element = content.split(File.separator);
			userNameText.setText(element[element.length-1]);
		} catch (Exception e) {}
    }

    private void openFile(File url) {

    	try {

    		Uri uri = Uri.fromFile(url);

    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		// These test the end of the file name, so "notes.pdf.txt" is sent as text.
    		if (url.getName().endsWith(".doc") || url.getName().endsWith(".docx")) {
    			// Word document
    			intent.setDataAndType(uri, "application/msword");
    		} else if (url.getName().endsWith(".pdf")) {
    			// PDF file
    			intent.setDataAndType(uri, "application/pdf");
    		} else if (url.getName().endsWith(".ppt") || url.getName().endsWith(".pptx")) {
    			// Powerpoint file
    			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
    		} else if (url.getName().endsWith(".xls") || url.getName().endsWith(".xlsx")) {
    			// Excel file
    			intent.setDataAndType(uri, "application/vnd.ms-excel");
    		} else if (url.getName().endsWith(".zip") || url.getName().endsWith(".rar")) {
    			// ZIP or RAR archive
    			intent.setDataAndType(uri, "application/zip");
    		} else if (url.getName().endsWith(".rtf")) {
    			// RTF file
    			intent.setDataAndType(uri, "application/rtf");
    		} else if (url.getName().endsWith(".wav") || url.getName().endsWith(".mp3")) {
    			// WAV audio file
    			intent.setDataAndType(uri, "audio/x-wav");
    		} else if (url.getName().endsWith(".gif")) {
    			// GIF file
    			intent.setDataAndType(uri, "image/gif");
    		} else if (url.getName().endsWith(".jpg") || url.getName().endsWith(".jpeg")) {
    			// JPG file
    			intent.setDataAndType(uri, "image/jpeg");
    		} else if (url.getName().endsWith(".png")) {
    			// PNG file
    			intent.setDataAndType(uri, "image/png");
    		} else if (url.getName().endsWith(".txt")) {
    			// Text file
    			intent.setDataAndType(uri, "text/plain");
    		} else if (url.getName().endsWith(".3gp") || url.getName().endsWith(".mpg") || url.getName().endsWith(".mpeg") || url.getName().endsWith(".mpe") || url.getName().endsWith(".mp4") || url.getName().endsWith(".avi")) {
    			// Video files
    			intent.setDataAndType(uri, "video/*");
    		} else {
    			// Unknown extension: let the user choose which application to use
    			intent.setDataAndType(uri, "*/*");
    		}

    		// Starting an activity from a context that is not an Activity requires
    		// FLAG_ACTIVITY_NEW_TASK. The launch goes through DatabaseHelper.context rather than
    		// mActivity.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// If no installed app handles the intent, ActivityNotFoundException is caught and
    		// ignored, so the tap has no visible effect.
    		DatabaseHelper.context.startActivity(intent);
    	} catch (ActivityNotFoundException e) {}
    }
}
