/*
 * Represents one block of a note, chosen by its type string as a text, photo, checklist, contact
 * or attachment entry, and keeps the block's content as a string alongside the view built for it.
 * buildView creates the matching BaseGUI view on its first call and only re-attaches it on later
 * calls. Most other methods dispatch on the concrete view class and do nothing or return a default
 * when that view lacks the call. Listeners and the read-only flag must be set before buildView,
 * since they are handed to the new view only at build time. Delete, add and slider requests from
 * the views reach the registered listeners through this element, and finish releases the view and
 * clears the state.
 */
package com.renvatec.apps.module.note.data;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.module.note.listener.OnKeyboardListener;
import com.renvatec.apps.module.note.listener.OnNoteRequestListener;
import com.renvatec.apps.module.note.listener.OnRequestShowSlider;
import com.renvatec.apps.module.note.listener.OnUpdateOrderNoteElement;
import com.renvatec.apps.module.note.view.AttachmentView;
import com.renvatec.apps.module.note.view.ContactViewReadOnly;
import com.renvatec.apps.module.note.view.NoteChecklistView;
import com.renvatec.apps.module.note.view.NoteChecklistViewReadOnly;
import com.renvatec.apps.module.note.view.NoteEditText;
import com.renvatec.apps.module.note.view.NoteImageView;
import com.renvatec.apps.module.note.view.NoteTextView;

import org.json.JSONObject;

/**
 * Acts as the action listener for its own views, which receive this instance when built, so their
 * delete, add and slider actions land in the methods near the end of this class.
 */
public class NoteElement implements OnNoteRequestListener.OnActionNoteRequestListener,
        OnRequestShowSlider.OnActionRequestShowSlider{
    private OnKeyboardListener listener;
    private String type;
    /**
     * Last known text of the block. For photo, contact and attachment blocks it is the value
     * handed to the view at build time; for editable blocks the getters refresh it from the view.
     */
    private String content;
    /**
     * Position of the block within the note; 0 is the only value for which setIndex leaves the
     * text hint in place.
     */
    private int index;
    /**
     * Set on the first buildView call so later calls re-attach the existing view instead of
     * building a new one.
     */
    private boolean isBuilt = false;
    private boolean isReadOnly = false;

    private BaseGUI baseGUI;
    private OnUpdateOrderNoteElement updateOrderNoteElement;

    private OnNoteRequestListener noteRequestListener;

    private OnReceiverListener receiverListener;
    private OnRequestShowSlider requestShowSlider;

    public NoteElement(OnKeyboardListener listener, String content, String type){
        this.listener = listener;
        this.content = content;
        this.type = type;
    }

    public NoteElement(OnKeyboardListener listener, String content, String type, int index){
        this.listener = listener;
        this.content = content;
        this.type = type;
        this.index = index;
    }

    public void setListener(OnKeyboardListener listener){
        this.listener = listener;
    }

    public void setUpdateOrderNoteElement(OnUpdateOrderNoteElement updateOrderNoteElement) {
        this.updateOrderNoteElement = updateOrderNoteElement;
    }

    public void setNoteRequestListener(OnNoteRequestListener noteRequestListener){
        this.noteRequestListener = noteRequestListener;
    }

    public void setRequestShowSlider(OnRequestShowSlider requestShowSlider){
        this.requestShowSlider = requestShowSlider;
    }

    public String getType(){
        return type;
    }

    /**
     * Editable text and checklist views are read back into content first, so the result reflects
     * unsaved edits; other views leave the stored string as it is.
     */
    public String getContent(){
        if(baseGUI instanceof NoteEditText){
            content = ((NoteEditText) baseGUI).getText();
        }else if(baseGUI instanceof NoteChecklistView){
            content = ((NoteChecklistView) baseGUI).getText();
        }
        return content;
    }

    /**
     * Like getContent, but takes the checklist view's getOnlyText value instead of getText; a
     * contact view's text is returned without being stored in content.
     */
    public String getOnlyText(){
        if(baseGUI instanceof NoteEditText){
            content = ((NoteEditText) baseGUI).getText();
        }else if(baseGUI instanceof NoteChecklistView){
            content = ((NoteChecklistView) baseGUI).getOnlyText();
        }else if(baseGUI instanceof ContactViewReadOnly){
            return ((ContactViewReadOnly) baseGUI).getTextOnly();
        }
        return content;
    }

    /**
     * Wraps the block for HTML output. A checklist item with text x gives <p><li>x</li></p>, and
     * that <li> string also stays in content until the next getContent call refreshes it; a
     * contact gives its text inside <p>.
     */
    public String getOnlyHtml(){
        if(baseGUI instanceof NoteEditText){
            content = ((NoteEditText) baseGUI).getText();
        }else if(baseGUI instanceof NoteChecklistView){
            content = "<li>"+((NoteChecklistView) baseGUI).getOnlyText()+"</li>";
        }else if(baseGUI instanceof ContactViewReadOnly){
            return "<p>"+((ContactViewReadOnly) baseGUI).getTextOnly()+"</p>";
        }

        return "<p>"+content+"</p>";
    }

    public String getOriginalContent(){
        return content;
    }

    /**
     * Stores the string without touching any view, which is how content is set before buildView or
     * for view kinds that setContent ignores.
     */
    public void setOriginalContent(String content){
        this.content = content;
    }

    /**
     * Only editable text and checklist views are updated, and the checklist case leaves the stored
     * string unchanged until it is read back. Every other view kind, or an unbuilt element, makes
     * this a no-op.
     */
    public void setContent(String content){
        if(baseGUI instanceof NoteEditText){
            this.content = content;
            ((NoteEditText) baseGUI).setText(content);
        }else if(baseGUI instanceof NoteChecklistView){
            ((NoteChecklistView) baseGUI).setText(content);
        }
    }

    public int getIndex(){
        return index;
    }

    public void setIndex(int index){
        this.index = index;
        Debug.d(NoteElement.class.getName(), "index = "+index);
        // Any position after the first drops the hint, so only the leading text block shows one.
        if(index > 0){
            removeHint();
        }
    }

    public void buildView(Activity activity, ViewGroup root){
        try {
            // Rebuilding is skipped: the view built earlier is attached to the new root with its
            // current state.
            if(isBuilt){
                addParent(root);
            }else{
                isBuilt = true;
                // A view left from an earlier build is destroyed before a new one replaces it.
                if(baseGUI != null){
                    baseGUI.onDestroy();
                    baseGUI = null;
                }
                // The type string is matched ignoring case; a type not listed here leaves baseGUI
                // null while isBuilt is true, so later view calls find no view.
                if(type.equalsIgnoreCase("txt")){
                    // Read-only text gets a plain text view with no listeners; editable text gets
                    // the receiver and keyboard listeners.
                    if(isReadOnly){
                        NoteTextView noteTextView = new NoteTextView(activity);
                        noteTextView.setText(content);
                        noteTextView.addParent(root);
                        baseGUI = noteTextView;
                    }else{
                        NoteEditText noteEditText = new NoteEditText(activity, this);
                        noteEditText.setReceiverListener(receiverListener);
                        noteEditText.setListener(listener);
                        noteEditText.setText(content);
                        noteEditText.addParent(root);
                        baseGUI = noteEditText;
                    }

                }else if(type.equalsIgnoreCase("photo")){
                    // The photo view receives this instance for both listener parameters, and it
                    // is attached before the path is set.
                    NoteImageView noteImageView = new NoteImageView(activity, this, this);
                    noteImageView.addParent(root);
                    noteImageView.setPhotoPath(content);
                    baseGUI = noteImageView;
                }else if(type.equalsIgnoreCase("checklist")){
                    if(isReadOnly){
                        NoteChecklistViewReadOnly noteChecklistViewReadOnly = new NoteChecklistViewReadOnly(activity);
                        noteChecklistViewReadOnly.addParent(root);
                        noteChecklistViewReadOnly.setText(content);
                        baseGUI = noteChecklistViewReadOnly;
                    }else{
                        // The editable checklist also receives the order-update listener, so that
                        // listener must be set on this element before buildView.
                        NoteChecklistView noteChecklistView = new NoteChecklistView(activity, this);
                        noteChecklistView.setElement(this);
                        noteChecklistView.setUpdateOrderNoteElement(updateOrderNoteElement);
                        noteChecklistView.setListener(listener);
                        noteChecklistView.setReceiverListener(receiverListener);
                        noteChecklistView.addParent(root);
                        noteChecklistView.setText(content);
                        baseGUI = noteChecklistView;
                    }

                }else if(type.equalsIgnoreCase("contact")){
                    ContactViewReadOnly contactViewReadOnly = new ContactViewReadOnly(activity, this);
                    contactViewReadOnly.addParent(root);
                    contactViewReadOnly.setText(content);
                    baseGUI = contactViewReadOnly;
                }else if(type.equalsIgnoreCase("more")){
                    AttachmentView attachmentView = new AttachmentView(activity, this);
                    attachmentView.addParent(root);
                    attachmentView.setText(content);
                    baseGUI = attachmentView;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only text editors, editable checklists, contact and attachment views restyle here; read-only
     * text, read-only checklist and photo views are left untouched.
     */
    public void changeTheme(){
        if(baseGUI != null){
            if(baseGUI instanceof NoteEditText){
                ((NoteEditText) baseGUI).changeTheme();
            }else if(baseGUI instanceof NoteChecklistView){
                ((NoteChecklistView) baseGUI).changeTheme();
            }else if(baseGUI instanceof ContactViewReadOnly){
                ((ContactViewReadOnly) baseGUI).changeTheme();
            }else if(baseGUI instanceof AttachmentView){
                ((AttachmentView) baseGUI).changeTheme();
            }
        }
    }

    public void onlyShowText(){
        if(baseGUI instanceof NoteChecklistViewReadOnly){
            ((NoteChecklistViewReadOnly) baseGUI).hideCheckBox();
        }
    }

    /**
     * Exceptions, including the one raised when no view has been built, are swallowed so detaching
     * does not throw.
     */
    public void removeParent(){
        try {
            baseGUI.removeParent();
        } catch (Exception e) {
        }

    }

    public void addParent(ViewGroup root){
        try {
            baseGUI.addParent(root);
        } catch (Exception e) {
        }
    }

    /**
     * Only a text editor can be empty; every other block, or an unbuilt one, reports false.
     */
    public boolean isEmpty(){
        if(baseGUI instanceof NoteEditText){
            return ((NoteEditText) baseGUI).isEmpty();
        }
        return false;
    }

    public boolean isFocus(){
        if(baseGUI instanceof NoteEditText){
            return ((NoteEditText) baseGUI).hasFocus();
        }
        return false;
    }

    /**
     * Returns null when the block has no editable field, so callers must check the result before
     * using it.
     */
    public EditText getEditText(){
        if(baseGUI instanceof NoteEditText){
            return ((NoteEditText) baseGUI).getEditText();
        }else if(baseGUI instanceof NoteChecklistView){
            return  ((NoteChecklistView) baseGUI).getEditText();
        }
        return null;
    }

    /**
     * Text from the cursor to the end of a text editor; null for every other kind.
     */
    public String getTextFromCursorPosition(){
        if(baseGUI instanceof NoteEditText){
            return ((NoteEditText) baseGUI).getTextFromCursorPositionToEnd();
        }
        return null;
    }

    public void requestFocus(){
        if(baseGUI instanceof NoteEditText){
            ((NoteEditText) baseGUI).requestFocus();
        }else if(baseGUI instanceof NoteChecklistView){
            ((NoteChecklistView) baseGUI).requestFocus();
        }
    }

    public void requestUnFocus(){
        if(baseGUI instanceof NoteEditText){
            ((NoteEditText) baseGUI).requestUnFocus();
        }else if(baseGUI instanceof NoteChecklistView){
            ((NoteChecklistView) baseGUI).requestUnFocus();
        }
    }

    /**
     * True only for a checked editable checklist; read-only checklists and other kinds give false.
     */
    public boolean isChecked(){
        if(baseGUI instanceof NoteChecklistView){
            return ((NoteChecklistView) baseGUI).isChecked();
        }
        return false;
    }

    public void updateColor(int textColor){
        if(baseGUI instanceof NoteTextView){
            ((NoteTextView) baseGUI).updateColor(textColor);
        }else if(baseGUI instanceof NoteChecklistViewReadOnly){
            ((NoteChecklistViewReadOnly) baseGUI).updateColor(textColor);
        }
    }

    /**
     * Requires a built view, since baseGUI is dereferenced without a null check, and leaves the
     * element with no view, content or type.
     */
    public void finish(){
        baseGUI.onDestroy();
        listener = null;
        baseGUI = null;

        noteRequestListener = null;
        requestShowSlider = null;

        content = null;
        type = null;
        index = 0;
        isBuilt = false;
    }

    /**
     * Serializes the live content, the type and the index under the keys content, type and index;
     * any failure yields null rather than a partial object.
     */
    public JSONObject getJsonObject(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("content", getContent());
            jsonObject.put("type", getType());
            jsonObject.put("index", getIndex());
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    private void removeHint(){
        if(baseGUI instanceof NoteEditText){
            Debug.d(NoteElement.class.getName(), "removeHint()");
            ((NoteEditText) baseGUI).removeHint();
        }

    }


    @Override
    public void onActionDeleteNoteListener() {
        if(noteRequestListener != null){
            noteRequestListener.onDeleteNoteListener(this);
        }
    }

    @Override
    public void onActionAddNoteListener() {
        if(noteRequestListener != null){
            // Asks the owner for a new block of the same type directly after this one, so an
            // element at index 2 requests insertion at index 3.
            noteRequestListener.onAddNoteListener(getType(), getIndex()+1);
        }
    }

    @Override
    public void onActionRequestShowSlider() {
        if(requestShowSlider != null){
            requestShowSlider.onRequestShowSlider(this);
        }
    }

    /**
     * Only editable checklists switch their background; other kinds ignore the call.
     */
    public void enableBackground(boolean isEnable){
        if(baseGUI != null && baseGUI instanceof NoteChecklistView){
            ((NoteChecklistView) baseGUI).enableBackground(isEnable);
        }
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * Read only by buildView, so it must be set before the first build to select the read-only
     * views.
     */
    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public void setReceiverListener(OnReceiverListener receiverListener) {
        this.receiverListener = receiverListener;
    }

    /**
     * Applies to the view's root and is ignored before buildView.
     */
    public void setVisibility(int visibility){
        if(baseGUI != null){
            baseGUI.getRoot().setVisibility(visibility);
        }
    }

    /**
     * Tells whether a y coordinate in the parent's space falls strictly inside this block. With
     * top 100 and height 50, 120 matches while 100 and 150 do not. Empty text blocks and checked
     * checklist items never match, and a built view is required.
     */
    public boolean isContainerPosY(int posY){
        if(baseGUI instanceof NoteEditText){
            if( ((NoteEditText) baseGUI).getText().length() == 0){
                return false;
            }
        }else if(isChecked()){
            Debug.d(NoteElement.class.getName(), "isContainerPosY.....");
            return false;
        }
        int top = baseGUI.getRoot().getTop();
        int height = baseGUI.getRoot().getHeight();
        Debug.d(NoteElement.class.getName(), "posY = "+posY+"; top = "+top+"; height = "+height);
        if(posY > top && posY < top + height){
            return true;
        }
        return false;
    }

    /**
     * Top of the view relative to its parent, or 0 when no view exists.
     */
    public int getMarginTop(){
        if(baseGUI != null){
            return baseGUI.getRoot().getTop();
        }
        return 0;
    }

    /**
     * Unlike getMarginTop, gives the y position on the screen from getLocationOnScreen; 0 before
     * buildView.
     */
    public int getPosYFromScreen(){
        int posY = 0;
        int location[] = new int[2];
        if(baseGUI != null){
            baseGUI.getRoot().getLocationOnScreen(location);
            posY = location[1];
        }
        return posY;
    }

}
