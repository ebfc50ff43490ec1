/*
 * Drives the note editor, the paint screen and the settings screen under Robolectric with native
 * graphics to check how pictures and files get into notes and what happens to them there. Each
 * test opens a screen through AppTestSupport after setUp has called its reset. It then clicks a
 * control and answers whichever picker, camera or paint activity the screen started, using the
 * activity shadow, and idles the main looper so posted work runs. Results are read back by saving
 * the note and parsing its stored JSON element array, by listing the application folder, or by
 * counting pixels near a colour in decoded bitmaps. The helpers take the next intent the screen
 * started, so they must be called in the same order the screen starts activities.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.renvatec.apps.common.define.DefineParam;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.color.adapter.ColorAdapter;
import com.renvatec.apps.module.color.data.ColorParam;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.view.MoreMenuView;
import com.renvatec.apps.module.paint.activity.PaintActivity;
import com.renvatec.apps.module.paint.view.DrawingView;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.apps.module.setting.data.ItemsMgr;
import com.renvatec.stubs.billing.BillingClientStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /**
     * The application from RuntimeEnvironment; its cache directory holds the picker source files,
     * and it supplies the clipboard service, strings and the shadow that records activities
     * started through the application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a 40x30 bitmap filled with pure blue and returns it as JPEG bytes at quality 90. The
     * blue fill lets pixelsOf tell original picture pixels apart from the red strokes drawn later.
     * JPEG compression shifts colours slightly, which is why pixelsOf matches within a tolerance.
     */
    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /**
     * Overwrites the file with the bytes, and try-with-resources closes the stream even if write
     * throws. It returns the same File so the call can be nested in answerPicker arguments or in
     * path expressions.
     */
    private static File writeFile(File file, byte[] bytes) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Reads the whole file and decodes it. BitmapFactory returns null for bytes that are not a
     * decodable image, so assertNotNull(decode(...)) also checks that a real image was written.
     */
    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Saves with the save control and returns the stored elements of the latest note. */
    private static JSONArray save(NoteEditorActivity editor) throws Exception {
        // Idling the main looper after the click lets posted work run before findLatest reads the
        // note back. The stored content is parsed as a JSON array of objects with type and content
        // fields.
        editor.findViewById(R.id.ane_save_button).performClick();
        ShadowLooper.idleMainLooper();
        return new JSONArray(TableNote.findLatest().getContent());
    }

    /**
     * Collects the content strings of the elements whose type equals the given one, in array
     * order. It returns an empty list when none match. An element without a type or content field
     * makes getString throw JSONException, which fails the test.
     */
    private static List<String> contents(JSONArray elements, String type) throws Exception {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            if (type.equals(element.getString("type"))) {
                found.add(element.getString("content"));
            }
        }
        return found;
    }

    @Test
    public void galleryPickIsCopiedIntoTheAppFolderAsAPhotoElement() throws Exception {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        editor.findViewById(R.id.ane_photo_button).performClick();
        File source = writeFile(new File(app.getCacheDir(), "holiday.jpg"), picture());
        // The photo button must have started an ACTION_GET_CONTENT picker; answerPicker hands it a
        // file Uri for the cache copy.
        answerPicker(editor, source);

        List<String> photos = contents(save(editor), "photo");
        assertEquals(1, photos.size());
        File copy = new File(photos.get(0));
        // The copy must sit directly in the application folder, not in the cache directory the
        // source came from.
        assertEquals(new File(FileLocalUtil.getApplicationFolderPath()).getAbsolutePath(), copy.getParent());
        // The name must be digits followed by .wrap, for example 123.wrap, so the original name
        // holiday.jpg is dropped. Passing the name as the message shows the actual name when the
        // match fails.
        assertTrue(copy.getName(), copy.getName().matches("\\d+\\.wrap"));
        // Equal length shows the whole source was copied.
        assertEquals(source.length(), copy.length());
    }

    @Test
    public void cameraPhotoIsANewWrapFileAndACancelledCameraAddsNothing() throws Exception {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        editor.findViewById(R.id.ane_camera_button).performClick();
        // The camera request is taken from the editor shadow; the next call to
        // getNextStartedActivityForResult returns a later request.
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes through the FileProvider Uri, which names the file in the app folder.
        assertEquals("com.renvatec.apps.note.fileprovider", output.getAuthority());
        writeFile(new File(FileLocalUtil.getApplicationFolderPath(), output.getLastPathSegment()), picture());
        // The result carries no data intent, so the editor must find the photo through the output
        // file it chose, not through the result.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        List<String> photos = contents(save(editor), "photo");
        assertEquals(1, photos.size());
        File taken = new File(photos.get(0));
        assertEquals(new File(FileLocalUtil.getApplicationFolderPath()).getAbsolutePath(), taken.getParent());
        assertTrue(taken.getName().endsWith(".wrap"));
        assertNotNull(decode(taken));

        // Counting the folder before the second, cancelled capture lets the test show that a
        // cancel leaves no extra file behind.
        int files = new File(FileLocalUtil.getApplicationFolderPath()).list().length;
        editor.findViewById(R.id.ane_camera_button).performClick();
        camera = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // Saving again still gives exactly one photo element, the one from the first capture.
        assertEquals(1, contents(save(editor), "photo").size());
        assertEquals(files, new File(FileLocalUtil.getApplicationFolderPath()).list().length);
    }

    @Test
    public void attachedFileIsCopiedAndOpensWithItsMimeType() throws Exception {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        // The attachment entry of the more menu starts the same kind of file picker that
        // answerPicker answers.
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_ATTACHMENT);
        File source = writeFile(new File(app.getCacheDir(), "report.pdf"), "%PDF-1.4".getBytes());
        answerPicker(editor, source);

        // Attachments are stored as elements of type "more", not "photo".
        List<String> files = contents(save(editor), "more");
        assertEquals(1, files.size());
        File copy = new File(files.get(0));
        assertEquals(new File(FileLocalUtil.getApplicationFolderPath()).getAbsolutePath(), copy.getParent());
        // Unlike a photo copy, which is renamed to .wrap, the attachment copy keeps its .pdf
        // extension.
        assertTrue(copy.getName().endsWith(".pdf"));
        assertEquals(source.length(), copy.length());

        // Clicking the attachment item's background starts the viewer. The intent is read from the
        // application shadow, and it must carry the copy's path and the MIME type application/pdf
        // matching the .pdf extension.
        editor.findViewById(R.id.ci_background).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(copy.getPath(), open.getData().getPath());
    }

    @Test
    public void pastedPhotoLineInATextOrChecklistItemBecomesAPhotoElement() throws Exception {
        // The photo is written into the application folder first, so the pasted path names an
        // existing image.
        File photo = writeFile(new File(FileLocalUtil.getApplicationFolderPath(), "1000.wrap"), picture());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        EditText text = (EditText) editor.findViewById(R.id.net_edit_text);
        text.setText("Trip");
        text.requestFocus();
        // Clipboard text is the :IMG: prefix followed by the absolute path, the same form that the
        // photo's copy action writes in photoLongPressEditsCopiesAndDeletesThePhoto.
        clipboard.setText(":IMG:" + photo.getPath());
        // The paste goes through the text view's context-menu entry, the same way a user paste
        // would, into the focused note text.
        text.onTextContextMenuItem(android.R.id.paste);
        ShadowLooper.idleMainLooper();
        // The checklist button adds a checklist item, and its edit text receives the same
        // clipboard content.
        editor.findViewById(R.id.ane_checklist_button).performClick();
        ShadowLooper.idleMainLooper();
        EditText item = (EditText) editor.findViewById(R.id.nc_edittext);
        item.onTextContextMenuItem(android.R.id.paste);
        ShadowLooper.idleMainLooper();

        JSONArray elements = save(editor);
        // The typed text stays a txt element. Both pastes become photo elements that point at the
        // same file rather than at new copies.
        assertEquals("Trip", contents(elements, "txt").get(0));
        assertEquals(2, contents(elements, "photo").size());
        assertEquals(photo.getPath(), contents(elements, "photo").get(0));
        assertEquals(photo.getPath(), contents(elements, "photo").get(1));
    }

    @Test
    public void photoLongPressEditsCopiesAndDeletesThePhoto() throws Exception {
        File photo = writeFile(new File(FileLocalUtil.getApplicationFolderPath(), "2000.wrap"), picture());
        TableNote note = AppTestSupport.note("Trip", 0);
        // The note is given exactly one photo element that points at the prepared file before the
        // editor opens it through the "kni" extra.
        note.setContent("[{\"index\":0,\"type\":\"photo\",\"content\":\"" + photo.getPath() + "\"}]", false);
        note.save();
        Intent intent = new Intent(app, NoteEditorActivity.class).putExtra("kni", note.getNote_id());
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup().get();
        View image = editor.findViewById(R.id.ntv_image_view);

        // Dialog row 0 opens the paint screen on this photo. Later, row 2 copies the photo and row
        // 1 removes it.
        image.performLongClick();
        AppTestSupport.pickDialogRow(0);
        PaintActivity paint = openPaint(editor);
        stroke(drawingView(paint), 10, 10, 200, 150);
        shadowOf(paint).clickMenuItem(R.id.paint_save_button);
        ShadowLooper.idleMainLooper();
        // Saving in paint overwrites the photo file itself. Both red stroke pixels and blue
        // original pixels must be present, so the stroke was drawn on top of the existing picture.
        Bitmap edited = decode(photo);
        assertTrue(pixelsOf(edited, Color.RED) > 100);
        assertTrue(pixelsOf(edited, Color.BLUE) > 100);

        image.performLongClick();
        AppTestSupport.pickDialogRow(2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(":IMG:" + photo.getPath(), clipboard.getText().toString());

        image.performLongClick();
        AppTestSupport.pickDialogRow(1);
        editor.findViewById(R.id.ane_save_button).performClick();
        // After the removal and a save, the note content has no photo element left.
        assertFalse(TableNote.find(note.getNote_id()).getContent().contains("photo"));
    }

    @Test
    public void aCancelledOrUndrawnPhotoEditLeavesThatPhotoToItself() throws Exception {
        File photo = writeFile(new File(FileLocalUtil.getApplicationFolderPath(), "3000.wrap"), picture());
        AppTestSupport.photoNote("Trip", 0, photo.getPath());
        NoteEditorActivity editor = AppTestSupport.openEditor(TableNote.findLatest().getNote_id(), 0).get();
        View image = editor.findViewById(R.id.ntv_image_view);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Runs twice: first the photo edit is left through the cancel menu item, then through a
        // back press. Each time a new sketch is drawn and saved afterwards. The photo's copy
        // action must still give the original path, so the abandoned edit did not take over the
        // sketch's result.
        for (boolean cancel : new boolean[] { true, false }) {
            image.performLongClick();
            AppTestSupport.pickDialogRow(0);
            PaintActivity edit = openPaint(editor);
            if (cancel) {
                shadowOf(edit).clickMenuItem(R.id.paint_cancel_button);
            } else {
                edit.onBackPressed();
            }
            AppTestSupport.editorMenu(editor, MoreMenuView.ID_PAINT);
            PaintActivity sketch = openPaint(editor);
            stroke(drawingView(sketch), 10, 10, 200, 150);
            shadowOf(sketch).clickMenuItem(R.id.paint_save_button);
            ShadowLooper.idleMainLooper();
            image.performLongClick();
            AppTestSupport.pickDialogRow(2);
            assertEquals(":IMG:" + photo.getPath(), clipboard.getText().toString());
        }
    }

    /**
     * Draws the view into a throwaway bitmap of its own size so its drawing code runs. The view
     * must already be laid out, because createBitmap throws for a width or height of zero.
     */
    private static void render(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Sends a down event, one move to the midpoint and an up event, at times 0, 10 and 20 ms. For
     * example, (10,10) to (200,150) moves through (105,80). It renders afterwards so the path
     * reaches the view's bitmap.
     */
    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
        render(view);
    }

    private static PaintActivity openPaint(NoteEditorActivity editor) {
        // Takes the editor's next started-for-result intent and checks that it targets
        // PaintActivity. It then builds that activity from the same intent so its extras carry
        // over, and setup takes it through create, start and resume.
        ShadowActivity.IntentForResult paint = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        PaintActivity activity = Robolectric.buildActivity(PaintActivity.class, paint.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static DrawingView drawingView(PaintActivity paint) {
        // The DrawingView is the first child of paint_layout_main. It is rendered once before
        // being returned, so later strokes draw on a view that has already been drawn.
        DrawingView view = (DrawingView) ((ViewGroup) paint.findViewById(R.id.paint_layout_main)).getChildAt(0);
        render(view);
        return view;
    }

    /**
     * Counts the pixels whose red, green and blue each lie within 39 of the target's. For pure
     * blue, a JPEG pixel (10, 5, 230) counts and (60, 0, 255) does not. Every pixel is visited, so
     * a 40x30 picture gives at most 1200.
     */
    private static int pixelsOf(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void sketchWithTwoStrokesIsSavedAsAJpegPhotoElement() throws Exception {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_PAINT);
        PaintActivity paint = openPaint(editor);
        DrawingView canvas = drawingView(paint);
        // The two strokes cross from corner to corner. Saving must finish the paint screen and
        // store the sketch as a decodable photo with red stroke pixels.
        stroke(canvas, 10, 10, 200, 150);
        stroke(canvas, 10, 150, 200, 10);
        shadowOf(paint).clickMenuItem(R.id.paint_save_button);
        ShadowLooper.idleMainLooper();
        assertTrue(paint.isFinishing());

        List<String> photos = contents(save(editor), "photo");
        assertEquals(1, photos.size());
        Bitmap saved = decode(new File(photos.get(0)));
        assertNotNull(saved);
        assertTrue(pixelsOf(saved, Color.RED) > 100);
    }

    @Test
    public void paintGalleryItemDrawsThePickedPictureWithoutCopyingIt() throws Exception {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_PAINT);
        PaintActivity paint = openPaint(editor);
        DrawingView canvas = drawingView(paint);
        // The folder count taken before the pick shows that the picked gallery picture is drawn
        // onto the canvas without being copied into the application folder.
        int files = new File(FileLocalUtil.getApplicationFolderPath()).list().length;
        shadowOf(paint).clickMenuItem(R.id.paint_photo_button);
        answerPicker(paint, writeFile(new File(app.getCacheDir(), "beach.jpg"), picture()));
        assertEquals(files, new File(FileLocalUtil.getApplicationFolderPath()).list().length);
        render(canvas);
        Bitmap drawn = canvas.getBitmap();
        // More than half of the canvas pixels must be near blue, so the picture covers most of the
        // canvas.
        assertTrue(pixelsOf(drawn, Color.BLUE) > drawn.getWidth() * drawn.getHeight() / 2);
    }

    @Test
    public void brushAndEraserEachKeepTheirOwnSize() throws Exception {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_PAINT);
        PaintActivity paint = openPaint(editor);
        shadowOf(paint).clickMenuItem(R.id.paint_settings_button);
        Spinner tool = (Spinner) paint.findViewById(R.id.stpv_toolbar);
        SeekBar size = (SeekBar) paint.findViewById(R.id.stpv_size_seekbar);
        // Size 30 is set while the spinner is still at its starting position, then 45 is set after
        // moving to position 3. Switching back and forth must restore 30 at position 0 and 45 at
        // position 3, so each position keeps its own size.
        size.setProgress(30);
        tool.setSelection(3);
        ShadowLooper.idleMainLooper();
        size.setProgress(45);
        tool.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(30, size.getProgress());
        tool.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(45, size.getProgress());
    }

    @Test
    public void anUncaughtErrorGoesOnToTheHandlerThePaintScreenFoundUntilItCloses() throws Exception {
        // The current default handler is kept and restored in finally, so the recording handler
        // does not outlive this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler process = (thread, error) -> crashes.add(error);
        Thread.setDefaultUncaughtExceptionHandler(process);
        try {
            NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
            AppTestSupport.editorMenu(editor, MoreMenuView.ID_PAINT);
            ActivityController<PaintActivity> paint = Robolectric.buildActivity(PaintActivity.class,
                    shadowOf(editor).getNextStartedActivityForResult().intent).setup();
            RuntimeException error = new RuntimeException("broken");
            // Calls whatever default handler is installed once paint has been set up. The error
            // must reach the recording handler exactly once, and the paint screen must be
            // finishing.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            assertEquals(1, crashes.size());
            assertTrue(paint.get().isFinishing());
            // After paint is destroyed, the default handler must be the very same recording
            // handler again; this is compared by identity.
            paint.pause().stop().destroy();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() == process);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Clicks the first palette entry whose colour is exactly equal, by its position, with a null
     * view and an id equal to that position. If no entry matches, it throws AssertionError naming
     * the colour.
     */
    private static void pickColour(View palette, int color) {
        GridView grid = (GridView) palette.findViewById(R.id.ctv_gridview);
        List<ColorParam> colors = ((ColorAdapter) grid.getAdapter()).getDataList();
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).getColor() == color) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no colour " + color);
    }

    @Test
    public void brushColourPickedInTheSketchLeavesTheNotesColoursAlone() throws Exception {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        // Sets the note's text colour to red through the colour panel and confirms it with done,
        // before any sketch is opened.
        editor.findViewById(R.id.ane_color_button).performClick();
        editor.findViewById(R.id.stnv_time_button).performClick();
        pickColour(editor.findViewById(R.id.stnv_setting_color_22), Color.RED);
        editor.findViewById(R.id.stnv_done).performClick();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_PAINT);
        PaintActivity paint = openPaint(editor);
        shadowOf(paint).clickMenuItem(R.id.paint_settings_button);
        pickColour(paint.findViewById(R.id.stpv_colored_palette_1), Color.BLUE);

        DrawingView canvas = drawingView(paint);
        stroke(canvas, 10, 10, 200, 150);
        assertTrue(pixelsOf(canvas.getBitmap(), Color.BLUE) > 100);
        // Blue strokes on the canvas show that the brush took the paint palette colour, while the
        // stored text colour stays red.
        assertEquals(Color.RED, CacheData.getValuesIntByKey(app, DefineParam.KEY_TEXT_COLOR));
    }

    @Test
    public void settingsImportGetsThePickedFilesOwnPath() throws Exception {
        // The paid flag is switched on here and switched off in finally, so later tests start
        // unpaid.
        BillingClientStandIn.setPaidForTests(true);
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            AppTestSupport.tapSetting(settings, ItemsMgr.ID_PANE_IMPORT_EXPORT);
            AppTestSupport.tapSetting(settings, ItemsMgr.ID_IMPORT_MEMORY);
            // Dropping earlier dialogs makes getLatestDialog return the one shown after the pick.
            ShadowDialog.reset();
            answerPicker(settings, writeFile(new File(app.getCacheDir(), "note_everything.db"), "x".getBytes()));
            // The merge choices appear only for a path naming note_everything.db or a .zip.
            ListView merge = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvd_listview);
            // Four merge choices are expected for the picked file's path.
            assertEquals(4, merge.getAdapter().getCount());
        } finally {
            BillingClientStandIn.setPaidForTests(false);
        }
    }

    /** Answers the file picker that the screen opened with the given file. */
    private static void answerPicker(Activity screen, File file) {
        // The screen's next started-for-result request must be ACTION_GET_CONTENT. It is answered
        // with RESULT_OK and a file Uri, and the looper is idled so the screen handles the result
        // before the caller goes on.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }
}
