/*
 * Edits one stored note row through a list of element objects, each drawing its own view into a
 * vertical layout. The list order, the view order and each element's index are kept in step, and
 * on save the non-empty elements go back into the row as JSON. Bottom-bar buttons and menu items
 * all lead to onEditorItemClickListener, which either changes the list or starts a module with a
 * model. Module answers come through onReceiver, move to the UI thread and are handled by model
 * type in receive. The note's colours are written to shared settings on load, resume and theme
 * change, and reset to 0 on destroy. Saving runs in onPause and before any action that needs a
 * note id: reminder, clone and shortcut.
 */
package com.renvatec.apps.module.note.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.apps.common.define.DefineParam;
import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.module.base.IModule;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.activity.BaseAppCompatActivity;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.framework.utility.PicassoUtil;
import com.renvatec.apps.framework.utility.UtilNetwork;
import com.renvatec.apps.module.common.CommonModule;
import com.renvatec.apps.module.common.model.AlarmModel;
import com.renvatec.apps.module.common.model.CalendarModel;
import com.renvatec.apps.module.common.model.ShortcutModel;
import com.renvatec.apps.module.contact.ContactModule;
import com.renvatec.apps.module.contact.model.ContactModel;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.setting.SettingModule;
import com.renvatec.apps.module.setting.model.SettingModel;
import com.renvatec.apps.module.media.MediaModule;
import com.renvatec.apps.module.media.model.MediaModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.module.note.define.FontUtils;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.dialog.SettingDialog;
import com.renvatec.apps.module.note.listener.OnChangeTheme;
import com.renvatec.apps.module.note.listener.OnEditorItemClickListener;
import com.renvatec.apps.module.note.listener.OnKeyboardListener;
import com.renvatec.apps.module.note.listener.OnNoteRequestListener;
import com.renvatec.apps.module.note.listener.OnRequestShowSlider;
import com.renvatec.apps.module.note.listener.OnUpdateOrderNoteElement;
import com.renvatec.apps.module.note.model.CategoryModel;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.module.note.view.CategoryDialog;
import com.renvatec.apps.module.note.view.MoreMenuView;
import com.renvatec.apps.module.paint.PaintModule;
import com.renvatec.apps.module.paint.model.PaintModel;
import com.renvatec.apps.module.record.RecordModule;
import com.renvatec.apps.module.record.model.RecordModel;
import com.renvatec.apps.note.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits one note: a title and its elements (text, checklist items, photos, contacts, attachments).
 * Started with the extras "kni" (note id; a missing or unknown id opens a new note) and "kci"
 * (category of a new note), as ints from the app and as Strings from a home-screen shortcut. The
 * note is saved when the user saves and whenever the screen is left; the answers of the modules it
 * starts come back through onReceiver.
 */
public class NoteEditorActivity extends BaseAppCompatActivity implements OnReceiverListener,
        OnKeyboardListener, OnNoteRequestListener, OnRequestShowSlider, OnUpdateOrderNoteElement,
        OnEditorItemClickListener, OnChangeTheme, View.OnClickListener {

    /**
     * onActivityResult recognises the speech recogniser's answer by this code.
     */
    private static final int REQUEST_VOICE_NOTE = 3200;

    /**
     * The row being edited; only loadNote replaces it. saveNote writes the title and content into
     * it, while the actions set its other fields (reminder, records, category, lock, deletion)
     * directly, and those are stored at the next save.
     */
    private TableNote tableNote;
    /**
     * Each element's index equals its position here, and its view sits at the same position in
     * elementsLayout. addElement, relayout, onDeleteNoteListener, sortChecklist and
     * moveDraggedElement each keep the three in step. After loading the list is never left empty.
     */
    private final List<NoteElement> elements = new ArrayList<>();

    private EditText titleEditText;
    private LinearLayout elementsLayout;
    private ScrollView scrollView;
    /**
     * Containers the menus, the colour panel and the contact and record modules draw into;
     * hidePanels reads contactLayout's visibility to tell whether the contact panel is open.
     */
    private ViewGroup contactLayout, recordLayout, mainMenuLayout, otherMenuLayout, settingLayout;
    private ImageView insertButton, colorButton, moreButton;
    /**
     * The bottom bar's buttons in one array, so they share the click listener and the tint. The
     * insert, colour and more buttons are also held on their own, so they can be marked while
     * their panel is open.
     */
    private ImageView[] controlButtons;

    /**
     * Full-screen photo viewer. sliderPhotos is rebuilt each time it opens, and sliderIndex is the
     * position of the photo shown.
     */
    private ViewGroup sliderLayout;
    private ImageView sliderImage;
    private TextView sliderPrevious, sliderNext, sliderCount;
    private final List<String> sliderPhotos = new ArrayList<>();
    private int sliderIndex = 0;

    /**
     * Built on their first toggle and then reused, so they are null until then and every use
     * checks for that.
     */
    private MoreMenuView mainMenuView, otherMenuView;
    private SettingDialog settingDialog;

    /**
     * The sketch this editor asked for; PaintModule also answers photo edits started by the photos.
     */
    private PaintModel sketchModel;

    /**
     * Set while the stored elements are built, when the checklist views report their ticks.
     */
    private boolean isLoading = false;

    /**
     * Set while a locked note waits for the saved lock; the note is hidden and not saved.
     */
    private boolean isAskingLock = false;

    /**
     * Set by a touch down on an item's handle and cleared on release or cancel; while it is set,
     * dispatchTouchEvent takes the moves. lastSwappedElement is the item the dragged one last
     * changed places with.
     */
    private NoteElement draggedElement;
    private NoteElement lastSwappedElement;

    /**
     * The last insert; the next one goes after it until the title or an element takes the focus.
     */
    private NoteElement lastInserted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView to reach the inflated views.
        if (ThemeUtil.getCurrentTheme(this) == ThemeUtil.THEME_DARK) {
            setTheme(R.style.EditorThemeDark);
        }
        // super.onCreate runs after setTheme (see above) and before setContentView, as the support
        // activity needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);

        // The title is cleared and the up arrow shown; its tap is handled in
        // onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        titleEditText = (EditText) findViewById(R.id.ane_title_edittext);
        // The size is passed as pixels, so the value from getFontSize is used as it is rather than
        // scaled again as sp.
        titleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontUtils.getFontSize(this, FontUtils.TYPE_FONT_LARGE));
        // Focusing the title ends the run of inserts after the last insert and closes any open
        // panel, just as focusing an element does.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onShowKeyboardListener();
                }
            }
        });
        elementsLayout = (LinearLayout) findViewById(R.id.ane_elements_layout);
        scrollView = (ScrollView) findViewById(R.id.ane_scroll_view);
        contactLayout = (ViewGroup) findViewById(R.id.ane_contact_layout);
        recordLayout = (ViewGroup) findViewById(R.id.ane_record_layout);
        mainMenuLayout = (ViewGroup) findViewById(R.id.ane_main_menu_layout);
        otherMenuLayout = (ViewGroup) findViewById(R.id.ane_other_menu_layout);
        settingLayout = (ViewGroup) findViewById(R.id.ane_setting_layout);
        sliderLayout = (ViewGroup) findViewById(R.id.ane_slider_layout);
        sliderImage = (ImageView) findViewById(R.id.ane_slider_image);
        sliderPrevious = (TextView) findViewById(R.id.ane_slider_previous);
        sliderNext = (TextView) findViewById(R.id.ane_slider_next);
        sliderCount = (TextView) findViewById(R.id.ane_slider_count);
        insertButton = (ImageView) findViewById(R.id.ane_insert_button);
        colorButton = (ImageView) findViewById(R.id.ane_color_button);
        moreButton = (ImageView) findViewById(R.id.ane_more_button);
        // The array's order matters to neither the clicks nor the tint; onClick tells the buttons
        // apart by view id.
        controlButtons = new ImageView[] { (ImageView) findViewById(R.id.ane_save_button),
                (ImageView) findViewById(R.id.ane_checklist_button), (ImageView) findViewById(R.id.ane_photo_button),
                (ImageView) findViewById(R.id.ane_camera_button), insertButton,
                (ImageView) findViewById(R.id.ane_reminder_button), colorButton, moreButton };
        for (ImageView button : controlButtons) {
            button.setOnClickListener(this);
        }
        // The blank area below the elements puts the cursor into a text element at the end of the
        // note.
        findViewById(R.id.ane_blank_view).setOnClickListener(this);
        sliderImage.setOnClickListener(this);
        sliderPrevious.setOnClickListener(this);
        sliderNext.setOnClickListener(this);

        // A missing note id falls back to -1, which loadNote treats as a new note; a missing
        // category falls back to 0, meaning none.
        loadNote(getIdExtra(Constant.KEY_NOTE_ID, -1), getIdExtra(Constant.KEY_CATEGORY_ID, 0));
        // A locked note shows only after the lock that Settings keeps is given again.
        if (tableNote.getLocked() == TableNote.STATUS_LOCK
                && (CheckValidate.isNotEmpty(CacheData.getValuesByKey(this, "saved_pattern"))
                || CheckValidate.isNotEmpty(CacheData.getValuesByKey(this, "saved_pwd")))) {
            // Set before anything else, so onPause does not save a note that is still hidden.
            isAskingLock = true;
            findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
            // The answer comes back to receive as a SettingModel, where its status either shows
            // the note or closes the editor.
            SettingModel settingModel = new SettingModel(this, null);
            settingModel.setRequestCode(3);
            ModMgr.getInstance().startModule(this, SettingModule.class, settingModel);
        }
    }

    /**
     * The app passes the ids as ints and a home-screen shortcut as Strings.
     */
    private int getIdExtra(String key, int defaultValue) {
        // getExtras is null when the activity was started with no extras, so both ids then take
        // their defaults.
        Bundle extras = getIntent().getExtras();
        // Bundle.get returns an Object, so an Integer and a String under the same key are both
        // read here.
        Object value = extras != null ? extras.get(key) : null;
        try {
            if (value instanceof Integer) {
                return (Integer) value;
            } else if (value != null) {
                // A String is trimmed and parsed, so " 42" gives 42. Text such as "abc" throws
                // NumberFormatException and falls through to the default.
                return Integer.parseInt(value.toString().trim());
            }
        } catch (NumberFormatException e) {
        }
        return defaultValue;
    }

    private void loadNote(int noteId, int categoryId) {
        // Ids of 0 or less skip the lookup entirely.
        tableNote = noteId > 0 ? TableNote.find(noteId) : null;
        // find gives a note with id 0 when no row matches, which then opens as a new note.
        if (tableNote == null || tableNote.getNote_id() <= 0) {
            tableNote = new TableNote();
            // Only a real category is kept; the fixed lists (all notes, trash, to-do) have negative ids.
            tableNote.setCategory_id(categoryId > 0 ? categoryId : 0);
            tableNote.setCreated_date(System.currentTimeMillis());
            tableNote.setUpdated_date(tableNote.getCreated_date());
            // A new note starts unflagged; saveNote still stores it once it has content, because
            // the change test applies only to rows that already have an id.
            tableNote.setChange(false);
        }
        titleEditText.setText(tableNote.getTitle());
        // The colour settings are written before the elements are built, since their views read them.
        onChangeTheme();

        // Set while the stored elements are built, so onUpdateOrderNoteElement ignores the ticks
        // the checklist views report then. Without it the list would be re-sorted while half
        // built.
        isLoading = true;
        for (NoteElement element : Utility.getObjectsFromJsonString(tableNote.getContent())) {
            // Each element is added at the end, so addElement only sets its index and never lays
            // all the views out again.
            addElement(element, elements.size());
        }
        // Empty content, or content that parses to nothing, leaves one empty text element to type
        // in.
        if (elements.isEmpty()) {
            addElement(Constant.TYPE_NOTE_TEXT, "", 0);
        }
        isLoading = false;
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Elements ---------------------------------
     -------------------------------------------------------------------------
     */

    private NoteElement addElement(String type, String content, int index) {
        return addElement(new NoteElement(this, content, type), index);
    }

    private NoteElement addElement(NoteElement element, int index) {
        // The element reports adds, deletes, photo taps, tick changes and module answers back to
        // this activity.
        element.setListener(this);
        element.setNoteRequestListener(this);
        element.setRequestShowSlider(this);
        element.setUpdateOrderNoteElement(this);
        element.setReceiverListener(this);
        // The view is appended to the layout, so one inserted before others needs the views laid again.
        element.buildView(this, elementsLayout);
        // Example: with 3 elements, an insert at 1 makes the size 4; since 1 < 3, relayout
        // reindexes and reorders all views. An insert at 3 is not < 3, so only its own index is
        // set, because its view was already appended last.
        elements.add(index, element);
        if (index < elements.size() - 1) {
            relayout();
        } else {
            element.setIndex(index);
        }
        return element;
    }

    /**
     * Lays the element views out again in list order; each element's index is its position.
     */
    private void relayout() {
        // Removing and re-adding every view puts them in list order whatever order they were in
        // before; each call touches all elements.
        for (int i = 0; i < elements.size(); i++) {
            NoteElement element = elements.get(i);
            element.setIndex(i);
            element.removeParent();
            element.addParent(elementsLayout);
        }
    }

    /**
     * Inserts go after the last insert, else after the element being edited, or at the end.
     */
    private int getInsertIndex() {
        // When lastInserted is null or has been deleted, contains is false and the focus decides
        // instead.
        if (elements.contains(lastInserted)) {
            return elements.indexOf(lastInserted) + 1;
        }
        // Elements with no text field, such as photos, return null and are passed over; the first
        // focused field wins.
        for (int i = 0; i < elements.size(); i++) {
            EditText editText = elements.get(i).getEditText();
            if (editText != null && editText.hasFocus()) {
                return i + 1;
            }
        }
        return elements.size();
    }

    private NoteElement insertElement(String type, String content) {
        // The assignment yields the new element, so callers can focus it straight away.
        return lastInserted = addElement(type, content, getInsertIndex());
    }

    /**
     * Puts text into the note as a text element; an empty paragraph at the insert point takes it.
     */
    private void addText(String text) {
        // Null or empty text, such as a failed recognition, adds nothing.
        if (CheckValidate.isEmpty(text)) {
            return;
        }
        int index = getInsertIndex();
        // With the insert point after an empty paragraph, that paragraph is filled instead of
        // leaving a blank line above the new text. lastInserted is left unchanged, so the next
        // insert still goes right after it.
        NoteElement previous = index > 0 ? elements.get(index - 1) : null;
        if (previous != null && Constant.TYPE_NOTE_TEXT.equals(previous.getType()) && previous.isEmpty()) {
            previous.setContent(text);
        } else {
            lastInserted = addElement(Constant.TYPE_NOTE_TEXT, text, index);
        }
    }

    @Override
    public void onAddNoteListener(String type, int index) {
        // NoteElement passes its own type and the position after it.
        addElement(type, "", Math.min(Math.max(index, 0), elements.size())).requestFocus();
    }

    @Override
    public void onDeleteNoteListener(NoteElement noteElement) {
        // An element that is no longer in the list is ignored.
        int index = elements.indexOf(noteElement);
        // The only text element stays, so there is always a place to type in.
        if (index < 0 || (elements.size() == 1 && Constant.TYPE_NOTE_TEXT.equals(noteElement.getType()))) {
            return;
        }
        // The list entry, the view and the element itself are all dropped.
        elements.remove(index);
        noteElement.removeParent();
        noteElement.finish();
        // Only the elements after the deleted one shift. Example: deleting at 2 of 5 makes the old
        // 3 and 4 into 2 and 3.
        for (int i = index; i < elements.size(); i++) {
            elements.get(i).setIndex(i);
        }
        // The list can only become empty here when its one element was not text, such as a lone
        // photo, so an empty paragraph takes its place.
        if (elements.isEmpty()) {
            addElement(Constant.TYPE_NOTE_TEXT, "", 0);
        } else if (index > 0) {
            // Delete can go on removing the empty items above.
            elements.get(index - 1).requestFocus();
        }
    }

    @Override
    public void onUpdateOrderNoteElement() {
        if (isLoading) {
            return;
        }
        // Settings' "move checked items to the bottom"; unset counts as on.
        String value = CacheData.getValuesByKey(this, "is_sort_checklist");
        // "off", or any value other than "on", leaves the order as the user set it.
        if (CheckValidate.isEmpty(value) || "on".equalsIgnoreCase(value)) {
            sortChecklist();
        }
    }

    /**
     * In each run of checklist items the ticked ones move below the others, keeping their order.
     */
    private void sortChecklist() {
        // Example: [text, C1 ticked, C2, C3 ticked, text, C4 ticked, C5] becomes [text, C2, C1,
        // C3, text, C5, C4]; any other element ends a run.
        List<NoteElement> sorted = new ArrayList<>();
        int i = 0;
        while (i < elements.size()) {
            if (!Constant.TYPE_NOTE_CHECKLIST.equals(elements.get(i).getType())) {
                sorted.add(elements.get(i++));
                continue;
            }
            List<NoteElement> checked = new ArrayList<>();
            while (i < elements.size() && Constant.TYPE_NOTE_CHECKLIST.equals(elements.get(i).getType())) {
                NoteElement element = elements.get(i++);
                if (element.isChecked()) {
                    checked.add(element);
                } else {
                    sorted.add(element);
                }
            }
            sorted.addAll(checked);
        }
        // The lists are compared element by element, so views are laid out again only when the
        // order actually changed.
        if (!sorted.equals(elements)) {
            elements.clear();
            elements.addAll(sorted);
            relayout();
        }
    }

    /**
     * A touch on an item's move handle starts a drag; the moves and the release reach
     * dispatchTouchEvent, since the handle does not keep the touch.
     */
    @Override
    public void onTouchEventCheckbox(NoteElement noteElement, MotionEvent event) {
        // Only a touch down starts a drag, and only for an element still in the list.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && elements.contains(noteElement)) {
            draggedElement = noteElement;
            lastSwappedElement = null;
            draggedElement.enableBackground(true);
            // Keeps the ScrollView from taking the drag as a scroll.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a drag is on, moves are consumed here and never reach the views or the scroll
        // view. Release and cancel still go through super, so the views see the gesture end.
        if (draggedElement != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    moveDraggedElement((int) ev.getRawY());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    draggedElement.enableBackground(false);
                    draggedElement = null;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The dragged item takes the place of the checklist item under the finger.
     */
    private void moveDraggedElement(int rawY) {
        // rawY is a screen coordinate; subtracting the layout's top on screen makes it relative to
        // the elements. Example: layout top at 300 and finger at 520 gives 220.
        int[] location = new int[2];
        elementsLayout.getLocationOnScreen(location);
        int posY = rawY - location[1];
        // Until the views are laid out again they report their old places, so the same item is
        // not swapped twice before the finger is over the dragged item again.
        if (draggedElement.isContainerPosY(posY)) {
            lastSwappedElement = null;
            return;
        }
        // Only checklist items are targets, so a finger over a photo or paragraph moves nothing.
        // The loop stops at the first swap.
        for (int i = 0; i < elements.size(); i++) {
            NoteElement element = elements.get(i);
            if (element != draggedElement && element != lastSwappedElement
                    && Constant.TYPE_NOTE_CHECKLIST.equals(element.getType()) && element.isContainerPosY(posY)) {
                elements.remove(draggedElement);
                elements.add(i, draggedElement);
                lastSwappedElement = element;
                relayout();
                break;
            }
        }
    }

    @Override
    public void onShowKeyboardListener() {
        // Focusing an element or the title ends the run of inserts after the last insert, so the
        // next insert follows the focused field.
        lastInserted = null;
        hidePanels();
    }

    /**
     * Hides the keyboard; the focus stays, so inserts still go after the element being edited.
     */
    public void unfocus() {
        // The decor view's token works whichever view holds the focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Saving -----------------------------------
     -------------------------------------------------------------------------
     */

    /**
     * Writes the editor into the note and stores it when it changed. Empty text and checklist
     * elements are left out, and an empty note is not stored. Returns true when stored.
     */
    private boolean saveNote() {
        // While the lock is pending nothing is read or written.
        if (isAskingLock) {
            return false;
        }
        tableNote.setTitle(titleEditText.getText().toString());
        JSONArray array = new JSONArray();
        String thumbnail = "";
        for (NoteElement element : elements) {
            String type = element.getType();
            // A paragraph or checklist item with no text is left out of the stored content but
            // stays on screen.
            if ((Constant.TYPE_NOTE_TEXT.equals(type) || Constant.TYPE_NOTE_CHECKLIST.equals(type))
                    && CheckValidate.isEmpty(element.getOnlyText())) {
                continue;
            }
            // The first photo in list order becomes the note's thumbnail; a note without photos
            // stores an empty one.
            if (Constant.TYPE_NOTE_PHOTO.equals(type) && CheckValidate.isEmpty(thumbnail)) {
                thumbnail = element.getOriginalContent();
            }
            // Each stored element is given array.length() as its position, so positions stay
            // contiguous past the skipped ones. Example: [empty text, photo] stores the photo at
            // 0.
            array.put(new NoteElement(this, element.getContent(), type, array.length()).getJsonObject());
        }
        // No elements store "" rather than "[]".
        tableNote.setContent(array.length() > 0 ? array.toString() : "", false);
        tableNote.setThumbnail(thumbnail);

        // A new note with no content, recordings or reminder is not stored. An existing row is
        // written again only when its change flag is set.
        if (tableNote.isEmpty() && CheckValidate.isEmpty(tableNote.getRecords())
                && tableNote.getReminder_date() == 0) {
            return false;
        } else if (tableNote.getNote_id() > 0 && !tableNote.isChange()) {
            return false;
        }
        tableNote.setUpdated_date(System.currentTimeMillis());
        tableNote.save();
        // When the lookup by hash key finds nothing, the id stays 0, and reminder, clone and
        // shortcut then stop short.
        if (tableNote.getNote_id() <= 0) {
            // The insert gives the row its hash key, by which the new row is found again.
            TableNote saved = TableNote.find(tableNote.getHash_key());
            if (saved != null) {
                tableNote.setNote_id(saved.getNote_id());
            }
        }
        // Cleared, so the next pause does not write an unchanged row again.
        tableNote.setChange(false);
        notifyNotesChanged();
        return true;
    }

    private void notifyNotesChanged() {
        // The note list module is told to reload with no activity of its own, and both home-screen
        // widgets are refreshed.
        NoteModel noteModel = new NoteModel(null, null);
        noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
        ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
        Utility.updateWidget(this);
        Utility.updateListWidget(this);
    }

    @Override
    protected void onPause() {
        // Every way out of the screen passes through onPause, so back, up, trash and delete all
        // end with a save attempt.
        super.onPause();
        saveNote();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The colour keys are shared, and another editor's onDestroy may have reset them to 0
        // while this one was in the background.
        keepColors();
    }

    @Override
    protected void onDestroy() {
        // The recording panel closes with the editor. The contact list was built on this screen,
        // so its module ends too and the next editor builds its own.
        if (ModMgr.getInstance().getModule(RecordModule.class) != null) {
            // Only when the module exists, so a closed panel is not started merely to close it.
            startRecordModule(2);
        }
        IModule contactModule = ModMgr.getInstance().getModule(ContactModule.class);
        if (contactModule != null) {
            contactModule.onFinish();
        }
        // Stops module answers from reaching this activity once it is gone.
        ModMgr.getInstance().removeReceiverListener(this);
        // Other screens read these settings too, so the note's colours end with the editor.
        CacheData.addKey(this, DefineParam.KEY_BACKGROUND_COLOR, 0);
        CacheData.addKey(this, DefineParam.KEY_TEXT_COLOR, 0);
        CacheData.addKey(this, DefineParam.KEY_ICON_COLOR, 0);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving saves in onPause.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the viewer first, then any open panel, and leaves the screen only when
        // neither was showing.
        if (sliderLayout.getVisibility() == View.VISIBLE) {
            sliderLayout.setVisibility(View.GONE);
        } else if (!hidePanels()) {
            super.onBackPressed();
        }
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Controls and menus -----------------------
     -------------------------------------------------------------------------
     */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ane_save_button) {
            onEditorItemClickListener(MoreMenuView.ID_SAVE);
        } else if (id == R.id.ane_checklist_button) {
            onEditorItemClickListener(MoreMenuView.ID_CHECKBOX);
        } else if (id == R.id.ane_photo_button) {
            onEditorItemClickListener(MoreMenuView.ID_PHOTO);
        } else if (id == R.id.ane_camera_button) {
            onEditorItemClickListener(MoreMenuView.ID_CAMERA);
        } else if (id == R.id.ane_insert_button) {
            toggleMenu(MoreMenuView.TYPE_MAIN_FEATURE);
        } else if (id == R.id.ane_more_button) {
            toggleMenu(MoreMenuView.TYPE_OTHER_FEATURE);
        } else if (id == R.id.ane_reminder_button) {
            showReminder();
        } else if (id == R.id.ane_color_button) {
            toggleSettingDialog();
        } else if (id == R.id.ane_blank_view) {
            // The list is never empty here, so a last element always exists. When it is not a
            // paragraph, a new one is added after it.
            NoteElement last = elements.get(elements.size() - 1);
            if (!Constant.TYPE_NOTE_TEXT.equals(last.getType())) {
                last = addElement(Constant.TYPE_NOTE_TEXT, "", elements.size());
            }
            last.requestFocus();
        } else if (id == R.id.ane_slider_previous) {
            // showSliderPhoto ignores positions out of range, so taps at either end do nothing; a
            // tap on the image moves forward.
            showSliderPhoto(sliderIndex - 1);
        } else if (id == R.id.ane_slider_next || id == R.id.ane_slider_image) {
            showSliderPhoto(sliderIndex + 1);
        }
    }

    private void toggleMenu(int type) {
        boolean isMain = type == MoreMenuView.TYPE_MAIN_FEATURE;
        MoreMenuView menu = isMain ? mainMenuView : otherMenuView;
        // A second tap on the same button closes its menu. Opening one closes the other panels
        // first, so at most one is open.
        if (menu != null && menu.isShow()) {
            menu.hide();
        } else {
            hidePanels();
            if (menu == null) {
                menu = new MoreMenuView(this, type);
                menu.setListener(this);
                menu.addParent(isMain ? mainMenuLayout : otherMenuLayout);
                if (isMain) {
                    mainMenuView = menu;
                } else {
                    otherMenuView = menu;
                }
            }
            menu.setTableNote(tableNote);
            // Builds the items for the note as it is now and shows them.
            menu.loadView();
        }
        // Runs after both closing and opening, so the button's mark follows the panel.
        changeButtonControlColor();
    }

    private void toggleSettingDialog() {
        if (settingDialog != null && settingDialog.isShow()) {
            settingDialog.hide();
        } else {
            hidePanels();
            // The keyboard is hidden so it does not cover the panel; the focus stays.
            unfocus();
            if (settingDialog == null) {
                settingDialog = new SettingDialog(this, this, tableNote);
                settingDialog.addParent(settingLayout);
            } else {
                // A reused panel refreshes its swatches before it shows again.
                settingDialog.updatePaletteColors();
            }
            settingDialog.show();
        }
        changeButtonControlColor();
    }

    /**
     * Returns true when a panel was showing.
     */
    private boolean hidePanels() {
        boolean isShown = false;
        if (mainMenuView != null && mainMenuView.isShow()) {
            mainMenuView.hide();
            isShown = true;
        }
        if (otherMenuView != null && otherMenuView.isShow()) {
            otherMenuView.hide();
            isShown = true;
        }
        if (settingDialog != null && settingDialog.isShow()) {
            settingDialog.hide();
            isShown = true;
        }
        // The contact panel is a module's view, so it is closed through the module with the code
        // this method sends for that.
        if (contactLayout.getVisibility() == View.VISIBLE) {
            startContactModule(1);
            isShown = true;
        }
        changeButtonControlColor();
        return isShown;
    }

    /**
     * Tints the controls with the note's text colour; a control whose panel is open is marked.
     */
    public void changeButtonControlColor() {
        int color = CacheData.getValuesIntByKey(this, DefineParam.KEY_TEXT_COLOR);
        // 0 means the note has no text colour of its own, so the theme's default is used.
        if (color == 0) {
            color = ThemeUtil.getCurrentTheme(this) == ThemeUtil.THEME_DARK ? Color.WHITE : Color.BLACK;
        }
        int selected = getResources().getColor(R.color.color_level_4);
        for (ImageView button : controlButtons) {
            button.setColorFilter(color);
        }
        if (mainMenuView != null && mainMenuView.isShow()) {
            insertButton.setColorFilter(selected);
        }
        if (otherMenuView != null && otherMenuView.isShow()) {
            moreButton.setColorFilter(selected);
        }
        if (settingDialog != null && settingDialog.isShow()) {
            colorButton.setColorFilter(selected);
        }
    }

    @Override
    public void onEditorItemClickListener(int what) {
        switch (what) {
            case MoreMenuView.ID_SAVE:
                // The toast appears only when a row was written; saving an unchanged note is
                // silent.
                if (saveNote()) {
                    Toast.makeText(this, R.string.msg_save, Toast.LENGTH_SHORT).show();
                }
                break;
            case MoreMenuView.ID_CHECKBOX:
                insertElement(Constant.TYPE_NOTE_CHECKLIST, "").requestFocus();
                break;
            case MoreMenuView.ID_PHOTO:
                startMediaModule(MediaModel.REQUEST_PICK_PHOTO);
                break;
            case MoreMenuView.ID_CAMERA:
                startMediaModule(MediaModel.REQUEST_TAKE_PHOTO);
                break;
            case MoreMenuView.ID_ATTACHMENT:
                startMediaModule(MediaModel.REQUEST_PICK_FILE);
                break;
            case MoreMenuView.ID_PAINT:
                // No picture: PaintActivity opens on a blank canvas.
                sketchModel = new PaintModel(this, null);
                ModMgr.getInstance().startModule(this, PaintModule.class, sketchModel);
                break;
            case MoreMenuView.ID_PHONE_BOOK:
                startContactModule(0);
                break;
            case MoreMenuView.ID_SHOW_RECORD:
                startRecordModule(0);
                break;
            case MoreMenuView.ID_HIDE_RECORD:
                startRecordModule(1);
                break;
            case MoreMenuView.ID_GOOGLE_MAP:
                // GoogleModule does nothing offline, so the user is told here.
                if (!UtilNetwork.checkInternet(this)) {
                    Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    GoogleModel googleModel = new GoogleModel(this, null);
                    googleModel.setRequestCode(GoogleModel.REQUEST_GOOGLE_MAP);
                    ModMgr.getInstance().startModule(this, GoogleModule.class, googleModel);
                }
                break;
            case MoreMenuView.ID_CACULATOR:
                showCalculatorDialog();
                break;
            case MoreMenuView.ID_VOICE_NOTE:
                startVoiceNote();
                break;
            case MoreMenuView.ID_CATEGORY:
                // The dialog answers with a CategoryModel, which receive stores.
                CategoryDialog.show(this, this, tableNote.getCategory_id());
                break;
            case MoreMenuView.ID_LOCK:
                // saveNote is called at once; like any save, it writes the row only when the note
                // is new with content or flagged as changed.
                tableNote.setLocked(TableNote.STATUS_LOCK);
                saveNote();
                break;
            case MoreMenuView.ID_UNLOCK:
                tableNote.setLocked(TableNote.STATUS_UNLOCK);
                saveNote();
                break;
            case MoreMenuView.ID_TRASH:
                // The trash flag is saved and the screen closed; the save in onPause then finds
                // nothing new to write.
                tableNote.setDeleted(TableNote.DELETED_TRASH);
                saveNote();
                finish();
                break;
            case MoreMenuView.ID_RESTORE:
                tableNote.setDeleted(TableNote.DELETED_NONE);
                saveNote();
                break;
            case MoreMenuView.ID_DELETE:
                // A permanent deletion is recorded through the same save path and closes the
                // editor.
                tableNote.setDeleted(TableNote.DELETED_PERMANENT);
                saveNote();
                finish();
                break;
            case MoreMenuView.ID_CLONE:
                cloneNote();
                break;
            case MoreMenuView.ID_COPY_TO_CLIPBOARD:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The title serves as the clip's label and the note's plain text as its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(titleEditText.getText().toString(), getNoteText()));
                break;
            case MoreMenuView.ID_SHARE:
                shareNote(false);
                break;
            case MoreMenuView.ID_SHARE_WITH:
                shareNote(true);
                break;
            case MoreMenuView.ID_EXPORT:
                DialogUtils.showDialog(this, new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The dialog's one row: into the backup folder.
                        if (position == 0) {
                            exportNote();
                        }
                    }
                }, DialogUtils.TYPE_IMPORT_EXPORT_NOTE);
                break;
            case MoreMenuView.ID_SHORTCUT:
                createShortcut();
                break;
            default:
                break;
        }
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Modules ----------------------------------
     -------------------------------------------------------------------------
     */

    private void startMediaModule(int requestCode) {
        // The model comes back to receive as a MediaModel with the photo or file path set.
        MediaModel mediaModel = new MediaModel(this, null);
        mediaModel.setRequestCode(requestCode);
        ModMgr.getInstance().startModule(this, MediaModule.class, mediaModel);
    }

    /**
     * A picked file comes with its own path; the note keeps a copy in the app folder, named by the
     * time with the file's extension, which AttachmentView reads.
     */
    private String copyAttachment(String path) {
        File source = new File(path);
        File folder = new File(FileLocalUtil.getApplicationFolderPath());
        // A file already in the app folder is used where it is, not copied again.
        if (folder.equals(source.getParentFile())) {
            return path;
        }
        String name = source.getName();
        // Example: "report.pdf" keeps ".pdf" and becomes "<millis>.pdf". "archive" has no dot and
        // ".hidden" has its dot at 0, so both get no extension.
        String extension = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        File copy = new File(folder, System.currentTimeMillis() + extension);
        FileLocalUtil.copyFile(path, copy.getPath());
        return copy.getPath();
    }

    private void startContactModule(int requestCode) {
        // The panel is drawn into contactLayout, and paying users are sent the flag to drop ads.
        ContactModel contactModel = new ContactModel(this, contactLayout);
        contactModel.setRequestCode(requestCode);
        contactModel.setRemoveAds(isBillingPaid());
        ModMgr.getInstance().startModule(this, ContactModule.class, contactModel);
    }

    /**
     * 0 shows the note's recordings, 1 hides them, 2 closes the panel, 3 re-themes it.
     */
    private void startRecordModule(int requestCode) {
        RecordModel recordModel = new RecordModel(this, recordLayout);
        recordModel.setRequestCode(requestCode);
        // The note's recordings and id are sent each time, so the panel always shows this note's;
        // a new note sends id 0.
        recordModel.setRecords(tableNote.getRecords());
        recordModel.setId(tableNote.getNote_id());
        ModMgr.getInstance().startModule(this, RecordModule.class, recordModel);
    }

    private boolean isBillingPaid() {
        // Either the premium check or the "remove_ads" setting set to "true" is enough.
        return com.renvatec.apps.framework.utility.Utility.isPremium(this, true)
                || "true".equalsIgnoreCase(CacheData.getValuesByKey(this, "remove_ads"));
    }

    /**
     * The picker opens on the note's reminder; Done and Clear answer with a CalendarModel.
     */
    private void showReminder() {
        hidePanels();
        unfocus();
        CalendarModel calendarModel = new CalendarModel(this);
        // A note without a reminder sends 0.
        calendarModel.setTimeInMillis(tableNote.getReminder_date());
        calendarModel.setDayList(tableNote.getDay_list());
        calendarModel.setRepeatWeekly(tableNote.getIs_repeats_weekly() == TableNote.REPEAT_WEEKLY);
        calendarModel.setRingTone(tableNote.getRing_tone());
        ModMgr.getInstance().startModule(this, CommonModule.class, calendarModel);
    }

    /**
     * Done (a time) stores the reminder and arms the alarm; Clear (time 0) removes it and cancels
     * the alarm. The alarm is keyed by the note id, so the note is saved first.
     */
    private void setReminder(CalendarModel calendarModel) {
        long time = calendarModel.getTimeInMillis();
        tableNote.setReminder_date(time);
        // Ring tone, weekly repeat and days are taken only with a time; clearing also resets
        // repeat and days.
        if (time > 0) {
            tableNote.setRing_tone(calendarModel.getRingTone());
            tableNote.setIs_repeats_weekly(calendarModel.isRepeatWeekly() ? TableNote.REPEAT_WEEKLY
                    : TableNote.NONE_REPEAT_WEEKLY);
            tableNote.setDay_list(calendarModel.getDayList());
        } else {
            tableNote.setIs_repeats_weekly(TableNote.NONE_REPEAT_WEEKLY);
            tableNote.setDay_list("");
        }
        // Saving here also stores a new empty note, since a reminder time is enough for saveNote
        // to write it.
        saveNote();
        // With no id there is nothing to key the alarm by, so none is set or cancelled.
        if (tableNote.getNote_id() <= 0) {
            return;
        }
        AlarmModel alarmModel = new AlarmModel(this);
        alarmModel.setAction(Constant.ACTION_SHOW_NOTE_NOTIFICATION);
        // The names NoteReceiver reads.
        alarmModel.putExtra("note_id", tableNote.getNote_id());
        alarmModel.putExtra("category_id", tableNote.getCategory_id());
        alarmModel.setRequestCode(AlarmModel.ACTION_SEND_BROADCAST);
        alarmModel.setIdAlarm(tableNote.getNote_id());
        alarmModel.setAlarmTime(time);
        // A time arms the alarm and 0 cancels the one under this note's id.
        alarmModel.setStatus(time > 0 ? AlarmModel.STATUS_INVOKE : AlarmModel.STATUS_CANCEL);
        // Sent with no activity, since setting an alarm needs no screen.
        ModMgr.getInstance().startModule(null, CommonModule.class, alarmModel);
    }

    @Override
    public void onReceiver(final String modName, final BaseModel baseModel) {
        // Modules may answer from another thread; on this one it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receive(modName, baseModel);
            }
        });
    }

    private void receive(String modName, BaseModel baseModel) {
        if (baseModel instanceof MediaModel) {
            // Pasted photos come from the text views under the model's name, picks from
            // MediaModule with the model it was started with. A pick for another screen is not
            // this note's.
            if (baseModel.getActivity() != null && baseModel.getActivity() != this) {
                return;
            }
            MediaModel mediaModel = (MediaModel) baseModel;
            if (CheckValidate.isEmpty(mediaModel.getPhotoPath())) {
                return;
            }
            // Files are copied into the app folder and added as attachments; photos are added with
            // their path as given.
            if (mediaModel.getRequestCode() == MediaModel.REQUEST_PICK_FILE) {
                insertElement(Constant.TYPE_NOTE_MORE, copyAttachment(mediaModel.getPhotoPath()));
            } else {
                insertElement(Constant.TYPE_NOTE_PHOTO, mediaModel.getPhotoPath());
            }
        } else if (baseModel instanceof PaintModel) {
            // Only the sketch; an edited photo is answered to its own view.
            if (baseModel == sketchModel && CheckValidate.isNotEmpty(sketchModel.getPhotoPath())) {
                sketchModel = null;
                insertElement(Constant.TYPE_NOTE_PHOTO, ((PaintModel) baseModel).getPhotoPath());
            }
        } else if (baseModel instanceof GoogleModel) {
            GoogleModel googleModel = (GoogleModel) baseModel;
            if (googleModel.getRequestCode() == GoogleModel.REQUEST_GOOGLE_MAP
                    && CheckValidate.isNotEmpty(googleModel.getLocalFilePath())) {
                insertElement(Constant.TYPE_NOTE_PHOTO, googleModel.getLocalFilePath());
            }
        } else if (baseModel instanceof ContactModel) {
            if (CheckValidate.isNotEmpty(((ContactModel) baseModel).getData())) {
                insertElement(Constant.TYPE_CONTACT, ((ContactModel) baseModel).getData());
            }
        } else if (baseModel instanceof RecordModel) {
            // The recordings are kept on the row and stored at the next save.
            tableNote.setRecords(((RecordModel) baseModel).getRecords());
        } else if (baseModel instanceof CalendarModel) {
            setReminder((CalendarModel) baseModel);
        } else if (baseModel instanceof CategoryModel) {
            tableNote.setCategory_id(((CategoryModel) baseModel).getCategoryId());
            saveNote();
        } else if (baseModel instanceof SettingModel && isAskingLock) {
            // Status 0: the lock was given; a cancel closes the editor with nothing shown.
            if (((SettingModel) baseModel).getStatus() == 0) {
                isAskingLock = false;
                findViewById(android.R.id.content).setVisibility(View.VISIBLE);
            } else {
                finish();
            }
        }
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Colours ----------------------------------
     -------------------------------------------------------------------------
     */

    /**
     * The themed views read the open note's colours from these settings; 0 means the theme's.
     */
    private void keepColors() {
        // Written on every resume and theme change, and reset to 0 in onDestroy.
        CacheData.addKey(this, DefineParam.KEY_BACKGROUND_COLOR, tableNote.getBackground_color());
        CacheData.addKey(this, DefineParam.KEY_TEXT_COLOR, tableNote.getText_color());
        CacheData.addKey(this, DefineParam.KEY_ICON_COLOR, tableNote.getIcon_color());
    }

    @Override
    public void onChangeTheme() {
        // The settings are written first, because the element views read them in changeTheme
        // below.
        keepColors();
        boolean isDark = ThemeUtil.getCurrentTheme(this) == ThemeUtil.THEME_DARK;

        int background = tableNote.getBackground_color();
        if (background == 0) {
            // 0 means the note has no colour of its own, so the theme's default is used; the same
            // holds for text and icons below.
            background = isDark ? getResources().getColor(R.color.color_black_1) : Color.WHITE;
        }
        findViewById(R.id.ane_background).setBackgroundColor(background);

        int textColor = tableNote.getText_color();
        if (textColor == 0) {
            textColor = isDark ? Color.WHITE : Color.BLACK;
        }
        titleEditText.setTextColor(textColor);
        // The hint is the text colour at half opacity.
        titleEditText.setHintTextColor((textColor & 0x00FFFFFF) | 0x80000000);

        int iconColor = tableNote.getIcon_color();
        if (iconColor == 0) {
            iconColor = getResources().getColor(isDark ? R.color.color_black_5 : R.color.color_level_5);
        }
        findViewById(R.id.ane_control_layout).setBackgroundColor(iconColor);
        changeButtonControlColor();

        for (NoteElement element : elements) {
            element.changeTheme();
        }
        if (mainMenuView != null) {
            mainMenuView.changeTheme();
        }
        if (otherMenuView != null) {
            otherMenuView.changeTheme();
        }
        if (settingDialog != null) {
            settingDialog.changeTheme();
        }
        // Open module panels are started again so they take the new colours.
        if (ModMgr.getInstance().getModule(ContactModule.class) != null) {
            startContactModule(2);
        }
        if (ModMgr.getInstance().getModule(RecordModule.class) != null) {
            startRecordModule(3);
        }
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Photo viewer -----------------------------
     -------------------------------------------------------------------------
     */

    @Override
    public void onRequestShowSlider(NoteElement noteElement) {
        // The index counts photos only. Example: [text, photo A, text, photo B] with B tapped
        // gives 1. An element not found among the photos opens at 0.
        sliderPhotos.clear();
        int index = 0;
        for (NoteElement element : elements) {
            if (Constant.TYPE_NOTE_PHOTO.equals(element.getType())) {
                if (element == noteElement) {
                    index = sliderPhotos.size();
                }
                sliderPhotos.add(element.getOriginalContent());
            }
        }
        hidePanels();
        unfocus();
        sliderLayout.setVisibility(View.VISIBLE);
        showSliderPhoto(index);
    }

    private void showSliderPhoto(int index) {
        // Positions outside the list change nothing, including every position when the list is
        // empty.
        if (index < 0 || index >= sliderPhotos.size()) {
            return;
        }
        sliderIndex = index;
        PicassoUtil.picasso(this, sliderPhotos.get(index)).fit().centerInside().into(sliderImage);
        // The count is one-based: index 0 of 3 shows "1 / 3", hides previous and shows next.
        sliderCount.setText((index + 1) + " / " + sliderPhotos.size());
        sliderPrevious.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        sliderNext.setVisibility(index < sliderPhotos.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Acting on the note -----------------------
     -------------------------------------------------------------------------
     */

    /**
     * The note as plain text: the title, then its paragraphs, checklist items and contacts.
     */
    private String getNoteText() {
        StringBuilder text = new StringBuilder();
        String title = titleEditText.getText().toString().trim();
        if (!title.isEmpty()) {
            text.append(title).append("\n");
        }
        for (NoteElement element : elements) {
            String line = null;
            // Photos and attachments give no line, and empty checklist items are skipped.
            if (Constant.TYPE_NOTE_TEXT.equals(element.getType())) {
                line = element.getOnlyText();
            } else if (Constant.TYPE_NOTE_CHECKLIST.equals(element.getType())) {
                String item = element.getOnlyText();
                // Example: a ticked "milk" becomes "[x] milk".
                line = CheckValidate.isEmpty(item) ? null : (element.isChecked() ? "[x] " : "[ ] ") + item;
            } else if (Constant.TYPE_CONTACT.equals(element.getType())) {
                // A contact whose content is not valid JSON is skipped; a missing name or phone
                // shows as empty.
                try {
                    JSONObject contact = new JSONObject(element.getOriginalContent());
                    line = contact.optString("name") + " " + contact.optString("phone");
                } catch (Exception e) {
                }
            }
            if (CheckValidate.isNotEmpty(line)) {
                text.append(line).append("\n");
            }
        }
        // The trim drops the last newline and any blank start.
        return text.toString().trim();
    }

    private void shareNote(boolean isChooser) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, titleEditText.getText().toString());
        intent.putExtra(Intent.EXTRA_TEXT, getNoteText());
        // With no app to take the share, nothing happens.
        try {
            startActivity(isChooser ? Intent.createChooser(intent, getString(R.string.menu_share_with)) : intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Writes the note's text as "<title>_<millis>.txt" into the backup folder.
     */
    private void exportNote() {
        // Each run of characters that are not letters or digits becomes one "_"; "Shopping list!"
        // gives "Shopping_list_" before "_<millis>.txt" is added.
        String name = titleEditText.getText().toString().trim().replaceAll("[^\\p{L}\\p{N}]+", "_");
        if (name.isEmpty()) {
            name = "note";
        }
        name += "_" + System.currentTimeMillis() + ".txt";
        String path = FileLocalUtil.getBaseFolderBackupPath() + name;
        FileLocalUtil.saveDataIntoLocalFileByPath(getNoteText(), path);
        // The toast appears only when the file is there after the write.
        if (new File(path).exists()) {
            Toast.makeText(this, getString(R.string.msg_export_success) + ": "
                    + FileLocalUtil.getDisplayFolderBackupPath() + name, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves a copy of the note as a new note; the editor stays on this one.
     */
    private void cloneNote() {
        // The copy needs the source's saved content and is skipped when the source has no id.
        saveNote();
        if (tableNote.getNote_id() <= 0) {
            return;
        }
        // Content, category, title, thumbnail, recordings, lock and colours are copied; the
        // reminder and deletion state are not, and the copy gets its own dates.
        TableNote copy = new TableNote();
        copy.setCategory_id(tableNote.getCategory_id());
        copy.setTitle(tableNote.getTitle());
        copy.setContent(tableNote.getContent(), false);
        copy.setThumbnail(tableNote.getThumbnail());
        copy.setRecords(tableNote.getRecords());
        copy.setLocked(tableNote.getLocked());
        copy.setBackground_color(tableNote.getBackground_color());
        copy.setText_color(tableNote.getText_color());
        copy.setIcon_color(tableNote.getIcon_color());
        copy.setCreated_date(System.currentTimeMillis());
        copy.setUpdated_date(copy.getCreated_date());
        copy.save();
        notifyNotesChanged();
        Toast.makeText(this, R.string.msg_save, Toast.LENGTH_SHORT).show();
    }

    /**
     * The shortcut opens this note, so a new note is stored first.
     */
    private void createShortcut() {
        saveNote();
        if (tableNote.getNote_id() <= 0) {
            return;
        }
        ShortcutModel shortcutModel = new ShortcutModel(this, null);
        // An untitled note gets the app's name as its label.
        shortcutModel.setTitle(CheckValidate.isNotEmpty(tableNote.getTitle()) ? tableNote.getTitle()
                : getString(R.string.app_name));
        shortcutModel.setResId(R.drawable.ic_quick_note);
        shortcutModel.setOpenedActivity(NoteEditorActivity.class);
        // The launcher keeps String extras only.
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put(Constant.KEY_NOTE_ID, String.valueOf(tableNote.getNote_id()));
        extraData.put(Constant.KEY_CATEGORY_ID, String.valueOf(tableNote.getCategory_id()));
        shortcutModel.setExtraData(extraData);
        ModMgr.getInstance().startModule(null, CommonModule.class, shortcutModel);
    }

    /*
     -------------------------------------------------------------------------
     ------------------------------ Calculator and voice ---------------------
     -------------------------------------------------------------------------
     */

    private void showCalculatorDialog() {
        final EditText input = new EditText(this);
        // Suggestions are turned off so the keyboard does not change the expression.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setSingleLine(true);
        input.setHint(R.string.hint_calculator);

        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(this);
        alertDialogBuilder.setTitle(R.string.item_calculator).setView(input)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        calculate(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null);
        // A failure to show the dialog is ignored and the calculator does not open.
        try {
            alertDialogBuilder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Evaluates the expression, keeps the result and "expression = result", and lets the user put
     * either into the note. A malformed expression changes nothing.
     */
    private void calculate(String expression) {
        String result;
        try {
            // Example: "2*(3+4)" evaluates to 14.0, which becomes "14".
            BigDecimal value = new BigDecimal(new Calculator(expression).evaluate());
            // 12 significant digits hide the binary rounding, e.g. 0.1+0.2 gives 0.3, 84.0 gives 84.
            result = value.round(new MathContext(12)).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.msg_invalid_expression, expression), Toast.LENGTH_SHORT).show();
            return;
        }
        // Both results are kept in settings so the dialog's callback can read them back.
        CacheData.addKey(this, DefineParam.KEY_PUT_RESULT_CAL, result);
        CacheData.addKey(this, DefineParam.KEY_PUT_ALL_RESULT_CAL, expression.trim() + " = " + result);
        DialogUtils.showDialog(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rows: 0 the result, 1 "expression = result".
                if (position == 0) {
                    addText(CacheData.getValuesByKey(NoteEditorActivity.this, DefineParam.KEY_PUT_RESULT_CAL));
                } else if (position == 1) {
                    addText(CacheData.getValuesByKey(NoteEditorActivity.this, DefineParam.KEY_PUT_ALL_RESULT_CAL));
                }
            }
        }, DialogUtils.TYPE_PUT_RESULT_CALCULATOR);
    }

    /**
     * Recursive-descent evaluation of +, -, *, / and brackets over decimal numbers; anything else,
     * or a result that is not a finite number, throws IllegalArgumentException.
     */
    private static class Calculator {
        private final String expression;
        private int pos = 0;

        Calculator(String expression) {
            // All whitespace is removed first, so "1 + 2" parses as "1+2".
            this.expression = expression.replaceAll("\\s", "");
        }

        double evaluate() {
            double value = sum();
            // Leftover characters throw: "2)3" stops at ")" with pos at 1, short of the length.
            // Division by zero gives Infinity, or NaN for 0/0, and throws too.
            if (pos != expression.length() || Double.isNaN(value) || Double.isInfinite(value)) {
                throw new IllegalArgumentException(expression);
            }
            return value;
        }

        /**
         * Consumes the character only when it matches, so a failed test leaves pos where it was.
         */
        private boolean take(char c) {
            if (pos < expression.length() && expression.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        /**
         * Terms combine left to right, so "8-3-2" is (8-3)-2 = 3.
         */
        private double sum() {
            double value = product();
            while (true) {
                if (take('+')) {
                    value += product();
                } else if (take('-')) {
                    value -= product();
                } else {
                    return value;
                }
            }
        }

        /**
         * Products bind tighter than sums, so "2+3*4" gives 14.
         */
        private double product() {
            double value = factor();
            while (true) {
                if (take('*')) {
                    value *= factor();
                } else if (take('/')) {
                    value /= factor();
                } else {
                    return value;
                }
            }
        }

        private double factor() {
            // Signs nest by recursion, so "--2" is 2 and "-(1+2)" is -3.
            if (take('-')) {
                return -factor();
            }
            if (take('+')) {
                return factor();
            }
            if (take('(')) {
                double value = sum();
                if (!take(')')) {
                    throw new IllegalArgumentException(expression);
                }
                return value;
            }
            // Example: "2(3)" reads 2 here and stops at "(", which evaluate then rejects as
            // leftover; "1e5" leaves "e5" over in the same way.
            int start = pos;
            while (pos < expression.length()
                    && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
                pos++;
            }
            // An empty or malformed number ("", "1.2.3") throws NumberFormatException.
            return Double.parseDouble(expression.substring(start, pos));
        }
    }

    private void startVoiceNote() {
        // Free-form language model for ordinary dictation.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, REQUEST_VOICE_NOTE);
        } catch (ActivityNotFoundException e) {
            // Without a speech recogniser on the device, the user is told and nothing else
            // happens.
            Toast.makeText(this, R.string.msg_disable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VOICE_NOTE) {
            // The recogniser answers the editor itself, so the modules are not handed it.
            isStopActivityResult = true;
            super.onActivityResult(requestCode, resultCode, data);
            // A cancel or an empty answer adds nothing; otherwise the first result, the
            // recogniser's top match, goes in as text.
            if (resultCode == RESULT_OK && data != null) {
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && !results.isEmpty()) {
                    addText(results.get(0));
                }
            }
            return;
        }
        // Any other request is passed on to the base class unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
