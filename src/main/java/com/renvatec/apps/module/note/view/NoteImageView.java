/*
 * Shows one photo of a note, loaded from photoPath through Picasso. A tap asks for the photo
 * slider, and the delete button asks the action listener to remove the element. A long press opens
 * an options dialog that can edit the photo in PaintModule, delete the element, or copy the path
 * behind PREFIX_COPY_PHOTO to the clipboard. NoteEditText turns a paste of that copy back into an
 * image. onReceiver takes an edited PaintModel, drops Picasso's cached copy of the file and
 * reloads it.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.PicassoUtil;
import com.renvatec.apps.module.note.listener.OnNoteRequestListener;
import com.renvatec.apps.module.note.listener.OnRequestShowSlider;
import com.renvatec.apps.module.paint.PaintModule;
import com.renvatec.apps.module.paint.model.PaintModel;
import com.renvatec.apps.note.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class NoteImageView extends BaseGUI implements OnClickListener, OnLongClickListener, OnReceiverListener{

	private LinearLayout buttonControlLayout;
	private Button deletedButton;
	private ImageView imageView ;
	private OnNoteRequestListener.OnActionNoteRequestListener actionNoteRequestListener;
	private OnRequestShowSlider.OnActionRequestShowSlider actionRequestShowSlider;
	
	/**
	 * Set on a long press and cleared when a dialog option is chosen. onLongClick returns false,
	 * so releasing the press can still deliver onClick, which checks this flag before opening the
	 * slider.
	 */
	private boolean isShowDialog = false;
	/**
	 * Clipboard marker prepended to the path on copy. NoteEditText looks for it at the start of
	 * pasted text and ignores insertions shorter than its five characters.
	 */
	public final static String PREFIX_COPY_PHOTO = ":IMG:" ;
	private String photoPath = "";
	private final static int SCALE_IMAGE_WIDTH = 640 ;
	
	public NoteImageView(Activity _mActivity, OnNoteRequestListener.OnActionNoteRequestListener _actionNoteRequestListener,
			OnRequestShowSlider.OnActionRequestShowSlider _actionRequestShowSlider) {
		super(_mActivity, R.layout.note_image_view);
		this.actionNoteRequestListener = _actionNoteRequestListener;
		this.actionRequestShowSlider = _actionRequestShowSlider;

	}

	@Override
	protected void setComponent() {
		buttonControlLayout = (LinearLayout)findViewById(R.id.ntv_button_control_layout);
		deletedButton = (Button)findViewById(R.id.ntv_deleted_button);
		imageView = (ImageView)findViewById(R.id.ntv_image_view);

		// The control layout holding the delete button starts hidden.
		buttonControlLayout.setVisibility(View.GONE);
		deletedButton.setOnClickListener(this);
		imageView.setOnClickListener(this);
		imageView.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(deletedButton.equals(v)){
			actionNoteRequestListener.onActionDeleteNoteListener();
		}else if(imageView.equals(v)){
			if(!isShowDialog){
				actionRequestShowSlider.onActionRequestShowSlider();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		isShowDialog= true;
		showItemOptionDialog();
		return false;
	}
	
	private void showItemOptionDialog(){
		DialogUtils.showDialog(mActivity, new OnItemClickListener(){

			@Override
			public void onItemClick(int position) {
				isShowDialog = false;
				// Position 0 opens the photo in PaintModule, 1 deletes the element and 2 copies a
				// reference. Any other position only clears the flag.
				if(position == 0){
					PaintModel paintModel = new PaintModel(mActivity, null);
					paintModel.setPhotoPath(photoPath);
					// This view is passed as the caller, and onReceiver below handles a PaintModel
					// coming back.
					ModMgr.getInstance().startModule(NoteImageView.this, PaintModule.class, paintModel);
				}else if (position == 1){
					actionNoteRequestListener.onActionDeleteNoteListener();
				}else if (position == 2){
					copyToClipboard();
				}
			}
			
		}, DialogUtils.TYPE_OPTION_PHOTO_ITEM);
	}

	private void copyToClipboard(){
		// android.content.ClipboardManager exists only from Honeycomb (API 11). Older systems use
		// the android.text one through the same setText call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(PREFIX_COPY_PHOTO+photoPath);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(PREFIX_COPY_PHOTO+photoPath);
		}
	}
	
	/**
	 * The path is kept for the edit and copy options. fit().centerCrop() scales the image to the
	 * view's bounds and crops whatever overflows.
	 */
	public void setPhotoPath(String photoPath){
		this.photoPath = photoPath;

		PicassoUtil.picasso(mActivity, photoPath).fit().centerCrop().into(imageView);
	}


	@Override
	public void onDestroy() {
		// The views are dropped here, so setPhotoPath and the click handlers must not run after
		// onDestroy.
		super.onDestroy();
		buttonControlLayout = null;
		deletedButton = null;
		imageView = null;
	}

	@Override
	public void onReceiver(String modName, BaseModel model) {
		if(model instanceof PaintModel){
			String photoPath = ((PaintModel) model).getPhotoPath();
			// The drawing is saved over the same file, which Picasso would otherwise show from its cache.
			Picasso.with(mActivity).invalidate(new File(photoPath));
			setPhotoPath(photoPath);
		}
	}
}
