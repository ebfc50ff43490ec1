/*
 * Shows one contact as a card with name, phone number and picture, all parsed from a JSON string
 * given to setText. Tapping the card opens the shown number as a tel: URI. The red delete icon
 * reports the deletion to the listener. getTextOnly turns the shown contact back into a
 * "CONTACT:name:phone" string, and changeTheme picks colours from the cached values or the theme.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.listener.OnNoteRequestListener;
import com.renvatec.apps.note.R;

import org.json.JSONObject;

public class ContactViewReadOnly extends BaseGUI {
	
    private ImageView thumbnail;
    private TextView userNameText,phoneNumberText;
    private ImageView delButton;
    private OnNoteRequestListener.OnActionNoteRequestListener listener;

    public ContactViewReadOnly(Activity activity , OnNoteRequestListener.OnActionNoteRequestListener actionNoteRequestListener) {
        super(activity, R.layout.contact_item);
        listener = actionNoteRequestListener;

        userNameText  	= (TextView) findViewById(R.id.name   );
        phoneNumberText = (TextView) findViewById(R.id.no     );
        thumbnail    	= (ImageView)findViewById(R.id.pic    );
        delButton    	= (ImageView)findViewById(R.id.ci_delete_button);

        findViewById(R.id.ci_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                // Uses whatever the phone label currently shows, so before a successful setText it
                // dials the layout's default text.
                callIntent.setData(Uri.parse("tel:" + phoneNumberText.getText().toString()));
                mActivity.startActivity(callIntent);
            }
        });

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onActionDeleteNoteListener();
                }
            }
        });
        
        delButton.setVisibility(View.VISIBLE);
        delButton.setColorFilter(Color.RED);

        changeTheme();
    }


    public String getTextOnly(){
        // Built from the labels, not from the JSON. For example, name "Ann" and phone "555" give
        // "CONTACT:Ann:555". Neither field is escaped, so a ":" inside the name appears as-is.
        return "CONTACT:" + userNameText.getText() + ":" + phoneNumberText.getText();
    }
    
    public void changeTheme(){
        int theme = ThemeUtil.getCurrentTheme(mActivity);
        int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
        int iconColor = CacheData.getValuesIntByKey(mActivity, "icon_color");
        
        // A cached value of 0 counts as unset, so the theme's drawable is used instead.
        if(iconColor != 0){
        	findViewById(R.id.ci_background).setBackgroundColor(iconColor);
        }else if(theme == ThemeUtil.THEME_DARK){
        	findViewById(R.id.ci_background).setBackgroundResource(R.drawable.custom_border_grey_shadow);
        }else{
        	findViewById(R.id.ci_background).setBackgroundResource(R.drawable.custom_border_shadow_light);
        }
        
        // Unlike AttachmentView, only the two labels are tinted here. The contact picture keeps
        // its own colours.
        if(textColor != 0){
	        userNameText.setTextColor(textColor);
	        phoneNumberText.setTextColor(textColor);
        }else if(theme == ThemeUtil.THEME_DARK){
            userNameText.setTextColor(Color.WHITE);
            phoneNumberText.setTextColor(Color.WHITE);
        }else{
            userNameText.setTextColor(Color.BLACK);
            phoneNumberText.setTextColor(Color.BLACK);
        }
    }

    public void setText(String content) {
        String thumb = null;

        try {
            // Name and phone must be present, or the method returns before either label or the
            // thumbnail changes. A contact without a picture has no "thumbnail" key.
            JSONObject object = new JSONObject(content);
            String name = object.getString("name");
            String phone= object.getString("phone");
            // optString returns an empty string when the key is missing, which sends the thumbnail
            // step to the default icon.
            thumb	 = object.optString("thumbnail");

            userNameText.setText(name);
            phoneNumberText.setText(phone);
        } catch(Exception e){
            return;
        }

        try {
            if(thumb != null && thumb.length() > 0){
                // The picture URI is loaded through the content resolver. Any failure here lands
                // in the catch below, which shows the default icon.
                Bitmap bit_thumb = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), Uri.parse(thumb));
                thumbnail.setImageBitmap(bit_thumb);
            }else{
                thumbnail.setImageResource(R.drawable.ic_google_driver);
            }
        } catch (Exception e) {
            try{
                // The fallback is guarded too. If even the default icon cannot be set, the method
                // returns with the image left unchanged.
                thumbnail.setImageResource(R.drawable.ic_google_driver);
                e.printStackTrace();
            }catch(Exception ex){
                return;
            }

        }

    }

}
