/*
 * Shows the device's phone-number rows in a searchable list and, when one is tapped, packs its
 * name, phone and thumbnail into a ContactModel that is handed to the registered ContactModule.
 * The constructor queries the rows sorted by display name and has loadContactList fill selectUsers
 * and create the adapter. Only after that does it wire the search and swipe listeners and apply
 * the theme, because those use the adapter. show and hide slide the root in and out and keep
 * isShow in step; tapping an item or flinging downward calls hide. When isRemoveAds is false, a
 * tap opens a dialog leading to PremiumActivity instead of sending the contact.
 */
package com.renvatec.apps.module.contact.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.contact.ContactModule;
import com.renvatec.apps.module.contact.adapter.SelectUserAdapter;
import com.renvatec.apps.module.contact.data.SelectUser;
import com.renvatec.apps.module.contact.model.ContactModel;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.activity.PremiumActivity;
import com.renvatec.apps.note.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactView extends BaseGUI {
	
	private ListView listView;
	private ArrayList<SelectUser> selectUsers;
	private ContentResolver resolver;
	/**
	 * phones holds the query result only until loadContactList has read and closed it.
	 */
	private Cursor phones, email;
	private EditText search;
	private ImageView searchButton;
	private List<SelectUser> temp;
	private SelectUserAdapter adapter;
	private boolean isShow = false;
	/**
	 * When false, tapping a contact shows the lock dialog instead of sending the contact.
	 */
	private boolean isRemoveAds = true;
	private GestureDetector mGestureDetector;
	
	  public ContactView(Activity context, boolean isRemoveAds) {
	        super(context, R.layout.contact_view);
			this.isRemoveAds = isRemoveAds;
	        selectUsers = new ArrayList<SelectUser>();
	        resolver = context.getContentResolver();
	        listView = (ListView) findViewById(R.id.contacts_list);
	        // A null projection returns every column, sorted ascending by display name; each row
	        // is one phone number, so a contact with two numbers appears twice.
	        phones = mActivity.getContentResolver().query(
	                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
	        // Must run before the listeners below and before changeTheme, since it is what creates
	        // the adapter they call.
	        loadContactList();
			
			 search = (EditText) findViewById(R.id.cv_search);
		     searchButton = (ImageView) findViewById(R.id.cv_search_button);
		     searchButton.setColorFilter(Color.BLACK);
		     
		     search.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Filters on every edit; the search button below repeats the same filter on
					// demand.
					adapter.filter(search.getText().toString());
				}
		    	 
		     });

		     searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					adapter.filter(search.getText().toString());
				}
		    	 
		     });
			
			 mGestureDetector = new GestureDetector(mActivity, new Android_Gesture_Detector());
			 
			 findViewById(R.id.cv_background).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 mGestureDetector.onTouchEvent(event);
					// Returning false leaves the touch to other handlers while the detector still
					// receives every event.
					return false;
				}
			});
			 
			 // Applies the theme once at creation; ContactModule calls this again for its
			 // theme-change request.
			 changeTheme();
	    }

	public void changeTheme() {
		int theme = ThemeUtil.getCurrentTheme(mActivity);
		// A stored value of 0 counts as unset and falls back to the theme, e.g. iconColor 0 with
		// the dark theme gives both the frame and the list the grey shadow border.
		int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
		int iconColor = CacheData.getValuesIntByKey(mActivity, "icon_color");
		if (iconColor != 0) {
			findViewById(R.id.frag).setBackgroundColor(iconColor);
			listView.setBackgroundColor(iconColor);
		} else if (theme == ThemeUtil.THEME_DARK) {
			findViewById(R.id.frag).setBackgroundResource(R.drawable.custom_border_grey_shadow);
			listView.setBackgroundResource(R.drawable.custom_border_grey_shadow);
		} else {
			findViewById(R.id.frag).setBackgroundResource(R.drawable.custom_border_shadow_light);
			listView.setBackgroundResource(R.drawable.custom_border_shadow_light);
		}
		if (textColor != 0) {
			search.setTextColor(textColor);
			searchButton.setColorFilter(textColor);
		} else if (theme == ThemeUtil.THEME_DARK) {
			search.setTextColor(Color.WHITE);
			searchButton.setColorFilter(Color.WHITE);
		} else {
			search.setTextColor(Color.BLACK);
			searchButton.setColorFilter(Color.BLACK);
		}
		// Makes the list rebind its rows after the colour change.
		adapter.notifyDataSetChanged();
	}

	public boolean isShow() {
		return isShow;
	}

	public void show() {
		isShow = true;
		// The parent may have been set GONE by an earlier hide, so it is made visible again before
		// the slide-in starts.
		if (getParent().getVisibility() != View.VISIBLE) {
			getParent().setVisibility(View.VISIBLE);
		}
        Animation animFadein = AnimationUtils.loadAnimation(mActivity,
                R.anim.slider_bottom_in);
        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getRoot().startAnimation(animFadein);
    }

	public void hide() {
		isShow = false;
        Animation animFadeout = AnimationUtils.loadAnimation(mActivity,
                R.anim.slider_bottom_out);
        animFadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only inside NoteEditorActivity is the parent hidden once the slide-out ends;
                // elsewhere it stays visible.
                if (mActivity instanceof NoteEditorActivity) {
                	getParent().setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getRoot().startAnimation(animFadeout);
    }
    
    @SuppressWarnings("deprecation")
	private void loadContactList() {
        if (phones != null) {
            // An empty result still builds an empty adapter below; the toast is the only
            // difference.
            if (phones.getCount() == 0) {
                Toast.makeText(mActivity, R.string.msg_empty, Toast.LENGTH_LONG).show();
            }
            String id, name, phoneNumber, email ,image_thumb;
            while (phones.moveToNext()) {
                Bitmap bit_thumb = null;
                id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                email = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));
                image_thumb   = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                // The bitmap is loaded only when a thumbnail URI exists; a failed load leaves
                // bit_thumb null and the contact is still added.
                if (image_thumb != null)
                    try {
                        bit_thumb = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(image_thumb));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                SelectUser selectUser = new SelectUser();
                selectUser.setThumbStr(image_thumb);
                selectUser.setThumb(bit_thumb);
                selectUser.setName(name);
                selectUser.setPhone(phoneNumber);
                selectUser.setId(id);
                selectUser.setEmail(email);
                selectUser.setCheckedBox(false);
                selectUsers.add(selectUser);
            }
            // The cursor is closed after this single pass and is not queried again, so the list is
            // filled only once per view.
            phones.close();
        }
       // Built even when the query returned null, which leaves the list empty but keeps the
       // adapter non-null for the search and theme code.
       adapter = new SelectUserAdapter(selectUsers, mActivity);
       listView.setAdapter(adapter);
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               try {
            	   if (isRemoveAds) {
            		   SelectUser data = selectUsers.get(position);
                       JSONObject jsonObject = new JSONObject();
                       jsonObject.put("name", data.getName());
                       jsonObject.put("phone", data.getPhone());
                       jsonObject.put("thumbnail", data.getThumbStr());
                       ContactModel model = new ContactModel(null, null);
                       model.setData(jsonObject.toString());
                       ContactModule module = (ContactModule)ModMgr.getInstance().getModule(ContactModule.class);
                       // If no ContactModule is registered, the tapped contact is dropped without
                       // notice.
                       if (module != null) {
                       		module.uniqueCast(model);
                       }
            	   } else {
            		   showFeatureLockDialog();
            	   }
               } catch (Exception e) {
               }
               // Runs after every tap, whether the contact was sent, the lock dialog was shown, or
               // an exception was caught.
               hide();
           }
       });
        listView.setFastScrollEnabled(true);
    }
    
    private void showFeatureLockDialog() {
   	 	AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(mActivity);
        alertDialogBuilder.setCancelable(true).setTitle(R.string.title_lock_func)
        .setMessage(R.string.msg_lock_func)
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
         	   // The OK button opens PremiumActivity and then cancels the dialog; cancelling is
         	   // also allowed without choosing.
         	   Intent intent = new Intent(mActivity, PremiumActivity.class);
         	   mActivity.startActivity(intent);
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Any failure while showing the dialog is caught here and does not reach the item-click
        // handler.
        try {
       	 alertDialog.show();
        } catch (Exception ex) {
       	 
        }
       }
    
    /**
     * Only onFling has an effect; the other callbacks just log or return false.
     */
    class Android_Gesture_Detector implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			Debug.d(NoteEditorActivity.class.getName(), "onDown().....");
			return false;
		}

		// a downward swipe closes the view
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			 // Either event can be null, in which case the fling is ignored.
			 if (e1 != null && e2 != null) {
                 // Screen Y grows downward, so a fling from y 200 to y 600 hides the view, while
                 // one from 600 to 200 does not; any downward distance counts, however small.
                 if (e1.getY() < e2.getY()) {
                     hide();
                 }
             }
			// Returning false leaves the fling unconsumed, so other listeners still see it.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			Debug.d(NoteEditorActivity.class.getName(), "onLongPress().....");
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			Debug.d(NoteEditorActivity.class.getName(), "onScroll().....");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
			Debug.d(NoteEditorActivity.class.getName(), "onShowPress().....");
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
    }
}
