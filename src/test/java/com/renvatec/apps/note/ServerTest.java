/*
 * Runs the note app end to end against a local HTTP server rooted in a temporary folder. Each test
 * starts the server on a free loopback port, stores its address under the app's server key, then
 * drives activities with Robolectric and plays the sign-in web page itself: it posts the form,
 * copies the cookie and hands the redirect to the login screen's WebView client. The tests cover
 * sign-in and sign-out as shown in settings and the drawer, profile answers, two devices syncing
 * through one account, failed and offline syncs, the mailed reset code, and a download callback
 * that throws. CacheData keys carry state between the activities a test opens. Every wait goes
 * through await, which watches the download helper's request queue and idles the main looper only
 * between requests.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.framework.utility.PicassoUtil;
import com.renvatec.apps.module.billing.BillingModule;
import com.renvatec.apps.module.billing.model.BillingModel;
import com.renvatec.apps.module.google.activity.NoteLoginActivity;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.database.TableUser;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.patternlock.define.Constant;
import com.renvatec.apps.module.profile.activity.LoginActivity;
import com.renvatec.apps.module.profile.activity.ResetLoginActivity;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.apps.module.setting.data.ItemsMgr;
import com.renvatec.apps.module.setting.data.SettingData;
import com.renvatec.stubs.billing.BillingClientStandIn;
import com.renvatec.stubs.server.NoteServer;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The app against the stand-in server (stubs/com/renvatec/stubs/server), started on a free
 * loopback port with the app's server setting pointed at it. The test plays the sign-in web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Account the sign-in form posts; later checks compare it with the cached "kgde" value and
     * with the To line of the mailed reset code.
     */
    private static final String EMAIL = "ann@example.org";

    /**
     * Fresh folder per test for the server's files, including the outbox the reset test reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private NoteServer server;
    /**
     * Server root without a trailing slash, so paths such as "/login" and "/sync/logout" are
     * appended directly.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        server = new NoteServer(folder.getRoot());
        // Port 0 lets the system choose a free port, and start returns the port actually bound.
        base = "http://127.0.0.1:" + server.start(0);
        // Points the app's downloads at the local server for the rest of the test.
        CacheData.addKey(app, UrlDownloadContentHelper.KEY_SERVER, base);
    }

    @After
    public void tearDown() throws Exception {
        // With an always-true condition, await still waits until no request is queued and idles
        // the main looper, so nothing is in flight when the server stops.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        server.stop();
        // Clears the paid flag that some tests set, so it cannot affect the next test.
        BillingClientStandIn.setPaidForTests(false);
    }

    @Test
    public void signingInShowsTheAccountInSettingsAndDrawerAndSigningOutClearsIt() throws Exception {
        // The main screen is built first so its drawer can be checked after the account changes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_PANE_ACCOUNT);
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_GOOGLE_ACCOUNT);
        // Tapping the Google account row started the login screen, and signIn checks that this
        // intent carries status 2.
        signIn(shadowOf(settings).getNextStartedActivity());

        // The settings row's description changes to the signed-in name only after the profile
        // answer has been handled.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Ann".equals(AppTestSupport.settingRow(settings, ItemsMgr.ID_GOOGLE_ACCOUNT).getDescription());
            }
        });
        // After sign-in, "kgde" holds the account email.
        assertEquals(EMAIL, CacheData.getValuesByKey(app, "kgde"));
        assertEquals("Ann", drawerName(main));

        // A second tap on the signed-in row asks for confirmation, and the positive button starts
        // the login screen again with status 3, which loads the logout page.
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_GOOGLE_ACCOUNT);
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("status", 0));
        NoteLoginActivity logout = Robolectric.buildActivity(NoteLoginActivity.class, intent).setup().get();
        WebView web = (WebView) logout.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/sync/logout", page);
        // The test requests the logout page itself, as the WebView would, so the server session
        // has ended before the page-finished callback runs.
        assertEquals(200, open(page, null).getResponseCode());
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand;
        // idling the looper then runs the work it posts.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        ShadowLooper.idleMainLooper();

        // Signing out empties "kgdun", resets the drawer name to the default, clears the row's
        // description, restores the row's connect title and finishes the logout screen.
        assertEquals("", CacheData.getValuesByKey(app, "kgdun"));
        assertEquals(main.getString(R.string.profile_user_name_default), drawerName(main));
        SettingData row = AppTestSupport.settingRow(settings, ItemsMgr.ID_GOOGLE_ACCOUNT);
        assertEquals(null, row.getDescription());
        assertEquals(R.string.item_connect_google_driver, row.getTitleId());
        assertTrue(logout.isFinishing());
    }

    @Test
    public void aProfileAnswerTheDrawerCannotParseSignsOut() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Signs in with a hand-built intent rather than through the settings row.
        signIn(new Intent(app, NoteLoginActivity.class).putExtra("status", 2));
        // The session ends on the web; the main screen opened again asks for the profile.
        assertEquals(200, open(base + "/sync/logout", null).getResponseCode());
        // A fresh main screen asks for the profile again, but the server no longer has a session;
        // the test waits until "kcgd" is empty.
        AppTestSupport.reset();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CacheData.getValuesByKey(app, "kcgd").isEmpty();
            }
        });
        assertEquals("", CacheData.getValuesByKey(app, "kgdun"));
        assertEquals(main.getString(R.string.profile_user_name_default), drawerName(main));
    }

    @Test
    public void aMainScreenClosedBeforeItsProfileArrivesTakesTheLateAnswer() throws Exception {
        // The server answers once the test lets go of it, after the screen has closed.
        synchronized (server) {
            // The screen runs its whole lifecycle to destroy while its profile request is still
            // held by the server.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Once the lock is released, await lets the late answer reach the destroyed screen; the
        // test passes if handling it throws nothing.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    @Test
    public void twoDevicesSyncedThroughOneAccountHoldTheSameNotesAndPhoto() throws Exception {
        // Reports premium as paid for this test, before syncSignedIn starts the billing module.
        BillingClientStandIn.setPaidForTests(true);
        TableCategory work = new TableCategory();
        work.setName("Work");
        work.setDescription("");
        work.save();
        // The category is looked up again by its hash key to learn the id the database assigned.
        int workId = TableCategory.find(work.getHash_key()).getCategory_id();
        AppTestSupport.note("Plan", workId);
        AppTestSupport.note("Report", workId);
        // The photo's name is the one syncSignedIn waits for in "mapping_photo".
        final File photo = new File(FileLocalUtil.getBaseFolderPath() + "photo1.wrap");
        // A 3 by 2 PNG; device B later checks the downloaded width of 3.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Files.write(photo.toPath(), png.toByteArray());

        MainActivity deviceA = syncSignedIn();
        // After device A syncs, the photo's entry in "mapping_photo" includes an uploaded url.
        assertTrue(CacheData.getValuesByKey(app, "mapping_photo").contains("url_photo"));
        String syncText = ((Button) deviceA.findViewById(R.id.cv_sync_button)).getText().toString();
        // A successful sync does not leave the "N/A" suffix that the failed and offline tests
        // expect.
        assertFalse(syncText, syncText.endsWith("N/A"));
        // Snapshot of device A's notes, compared field by field with device B's.
        List<String> notesA = notes();

        // The second device: an empty database, settings, cookies and photo folder, same account.
        AppTestSupport.reset();
        // Device B starts with no database, no framework preferences and no cookies, so signIn has
        // to create a new session. Deleting the photo means B can only get it by downloading it.
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        app.getSharedPreferences("wrap.apps.framework", 0).edit().clear().commit();
        CookieManager.getInstance().removeAllCookies(null);
        assertTrue(photo.delete());
        // The server address is stored again after the preferences are cleared, as in setUp.
        CacheData.addKey(app, UrlDownloadContentHelper.KEY_SERVER, base);

        final MainActivity deviceB = syncSignedIn();
        // Device B ends with the same note ids, categories, titles, content, update dates and hash
        // keys, and the category keeps its id and name.
        assertEquals(notesA, notes());
        assertEquals("Work", TableCategory.find(workId).getName());

        // One-element array through which the worker thread hands back the bitmap.
        final Bitmap[] loaded = new Bitmap[1];
        // Picasso's blocking get() may not run on the main thread, so the load runs on its own
        // thread.
        Thread load = new Thread(new Runnable() {
            public void run() {
                try {
                    loaded[0] = PicassoUtil.picasso(deviceB, photo.getPath()).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        load.start();
        // Waits at most 20 seconds; after that, a null bitmap means the load failed or did not
        // finish.
        load.join(20000);
        assertNotNull("photo not loaded from its uploaded url", loaded[0]);
        assertEquals(3, loaded[0].getWidth());
    }

    @Test
    public void aFailedSyncStopsTheSpinner() throws Exception {
        // The server is stopped before the screen opens, so the sync request cannot connect.
        server.stop();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cv_sync_button).performClick();
        // The spinner shows as soon as the button is clicked, before any answer arrives.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_progress_bar).getVisibility());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.sync_progress_bar).getVisibility() == View.GONE;
            }
        });
        // After the failure the spinner is gone and the button text ends with "N/A".
        assertTrue(((Button) main.findViewById(R.id.cv_sync_button)).getText().toString().endsWith("N/A"));
    }

    @Test
    public void anOfflineSyncStopsTheSpinner() {
        // With no active network the app treats the device as offline, so one looper idle is
        // enough and no request is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cv_sync_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.sync_progress_bar).getVisibility());
        assertTrue(((Button) main.findViewById(R.id.cv_sync_button)).getText().toString().endsWith("N/A"));
    }

    @Test
    public void aUserSavedTwiceIsOneRow() {
        TableUser user = new TableUser();
        user.setEmail(EMAIL);
        user.save();
        user.setUser_name("Ann");
        user.save();
        assertEquals("[Ann]", AppTestSupport.column("SELECT user_name FROM TableUser").toString());
    }

    @Test
    public void receivingNotesTogglesOnTheServerAndLaterRequestsStillComplete() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn(new Intent(app, NoteLoginActivity.class).putExtra("status", 2));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The receive-notes switch sits in the More pane; turning it on stores "on".
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_PANE_MORE);
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_ALLOW_RECEIVE_NOTE);
        assertTrue(AppTestSupport.settingRow(settings, ItemsMgr.ID_ALLOW_RECEIVE_NOTE).isOnSwitch());
        assertEquals("on", CacheData.getValuesByKey(app, "allow_receive_notes"));

        // The main screen opened again: a later request, the drawer's profile, brings the switch
        // back from the server.
        AppTestSupport.reset();
        // Deleting both keys means only the profile answer can restore them. The drawer showing
        // the name again marks when that answer has been handled.
        CacheData.deleteKey(app, "allow_receive_notes");
        CacheData.deleteKey(app, "kgdun");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Ann".equals(drawerName(main));
            }
        });
        assertEquals("on", CacheData.getValuesByKey(app, "allow_receive_notes"));

        // Turned off elsewhere: the next profile turns it off here too.
        assertEquals(200, open(base + "/sync/allow_receive_notes", null).getResponseCode());
        AppTestSupport.reset();
        CacheData.deleteKey(app, "kgdun");
        // The profile after the server-side toggle turns the local switch off, which is stored as
        // an empty string.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Ann".equals(drawerName(again));
            }
        });
        assertEquals("", CacheData.getValuesByKey(app, "allow_receive_notes"));
    }

    @Test
    public void theMailedResetCodeRemovesThePasswordAndPatternAndAWrongOneSaysSo() throws Exception {
        // A saved password and pattern give the reset something to remove.
        CacheData.addKey(app, LoginActivity.KEY_PASSWORD, String.valueOf("1234".hashCode()));
        CacheData.addKey(app, Constant.KEY_PATTERN, "pattern");
        ResetLoginActivity reset = Robolectric.buildActivity(ResetLoginActivity.class).setup().get();
        EditText email = (EditText) reset.findViewById(R.id.arl_email);
        EditText code = (EditText) reset.findViewById(R.id.arl_password);
        View button = reset.findViewById(R.id.arl_reset);

        // Without a signed-in account no address is trusted; with one, only its own.
        for (String saved : new String[] {"", EMAIL}) {
            // The first pass stores an empty "kgde" and the second the account email. In both
            // passes a different address gets the not-matching dialog.
            CacheData.addKey(app, "kgde", saved);
            email.setText("bob@example.org");
            button.performClick();
            Dialog notMatching = ShadowDialog.getLatestDialog();
            assertTrue(LaunchApp.texts(notMatching.findViewById(R.id.lvd_listview)).contains(reset.getString(R.string.prompt_not_match)));
            notMatching.dismiss();
        }

        email.setText(EMAIL);
        button.performClick();
        // Waits until the server has written exactly one mail into its outbox.
        final File outbox = server.getOutbox();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return outbox.list().length == 1;
            }
        });
        String mail = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), "UTF-8");
        assertTrue(mail, mail.startsWith("To: " + EMAIL));
        // The mail's lines end with CRLF, and the last line of the trimmed text is the code.
        String[] lines = mail.trim().split("\r\n");
        String mailedCode = lines[lines.length - 1];

        ((CheckBox) reset.findViewById(R.id.arl_show_reset_pwd)).setChecked(true);
        // The code with an extra leading "0" is rejected: the toast reports a failed login and the
        // password stays.
        code.setText("0" + mailedCode);
        button.performClick();
        assertEquals(reset.getString(R.string.profile_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(CacheData.getValuesByKey(app, LoginActivity.KEY_PASSWORD).isEmpty());

        // The exact code succeeds and clears both the password and the pattern keys.
        code.setText(mailedCode);
        button.performClick();
        assertEquals(reset.getString(R.string.prompt_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", CacheData.getValuesByKey(app, LoginActivity.KEY_PASSWORD));
        assertEquals("", CacheData.getValuesByKey(app, Constant.KEY_PATTERN));
    }

    @Test
    public void aSuccessCallbackThatThrowsIsNotAlsoReportedAsFailed() throws Exception {
        // Callbacks run on the download thread, so the list is a synchronized Vector.
        final List<String> calls = new Vector<>();
        UrlDownloadContentHelper.download(app, new IUrlDownload() {
            public void downloadSuccess(String url, String content) {
                calls.add("success");
                throw new IllegalStateException("screen closed");
            }

            public void downloadFail(String url) {
                calls.add("fail");
            }

            public List<NameValuePair> getNameValuePair(String url) {
                return null;
            }

            public boolean allowCache() {
                return false;
            }
        }, "https://sync.example/sync/check_sync");
        // Waits for any callback. The list must then hold only "success", meaning the exception
        // from downloadSuccess did not also trigger downloadFail.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !calls.isEmpty();
            }
        });
        assertEquals("[success]", calls.toString());
    }

    /**
     * Opens the sign-in screen with this intent and plays its web page: posts the form, keeps the
     * session cookie it sets, as the WebView does, and leaves for the page it redirects to.
     */
    private void signIn(Intent intent) throws Exception {
        // Only a status 2 intent makes the login screen load the "/login" page.
        assertEquals(2, intent.getIntExtra("status", 0));
        NoteLoginActivity login = Robolectric.buildActivity(NoteLoginActivity.class, intent).setup().get();
        WebView web = (WebView) login.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/login", page);
        // open does not follow redirects, so the form's 302 answer and its Location header stay
        // readable.
        HttpURLConnection form = open(page, "email=" + EMAIL + "&password=secret&name=Ann");
        assertEquals(302, form.getResponseCode());
        // Stores the session cookie under the page's URL, where later requests made through
        // CookieManager pick it up.
        CookieManager.getInstance().setCookie(page, form.getHeaderField("Set-Cookie"));
        // Location is a path relative to the server root. Passing it to the client's override hook
        // is how the login screen learns that sign-in has finished.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + form.getHeaderField("Location"));
        // Sign-in counts as done once "kgdun" holds the name posted in the form.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Ann".equals(CacheData.getValuesByKey(app, "kgdun"));
            }
        });
        assertTrue(login.isFinishing());
    }

    /** Signs in, buys premium, taps the drawer's sync button and waits for the sync to finish. */
    private MainActivity syncSignedIn() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The billing module is started from the main screen, with request code 4, before signing
        // in.
        BillingModel billing = new BillingModel(main, null);
        billing.setRequestCode(4);
        ModMgr.getInstance().startModule(null, BillingModule.class, billing);
        signIn(new Intent(app, NoteLoginActivity.class).putExtra("status", 2));
        main.findViewById(R.id.cv_sync_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the spinner to hide and for "mapping_photo" to list the photo file,
                // not for the spinner alone.
                return main.findViewById(R.id.sync_progress_bar).getVisibility() == View.GONE
                        && CacheData.getValuesByKey(app, "mapping_photo").contains("photo1.wrap");
            }
        });
        return main;
    }

    private static List<String> notes() {
        List<String> notes = new ArrayList<>();
        for (TableNote note : Utility.getAllNotes()) {
            // One string per note joining its id, category, title, content, update date and hash
            // key, so list equality compares all of these fields.
            notes.add(note.getNote_id() + " " + note.getCategory_id() + " " + note.getTitle() + " "
                    + note.getContent() + " " + note.getUpdated_date() + " " + note.getHash_key());
        }
        return notes;
    }

    private static HttpURLConnection open(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects stay unfollowed so signIn can assert the 302 itself.
        connection.setInstanceFollowRedirects(false);
        // Sends whatever cookies CookieManager holds for the URL, matching what the app's own
        // requests would carry.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // A non-null form makes the connection a POST with the form as its body; otherwise it
        // stays a GET that is sent when the caller asks for the response code.
        if (form != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    private static String drawerName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.am_user_layout).findViewById(R.id.profile_username)).getText().toString();
    }

    /**
     * Waits until the condition holds and no server request is queued. The main looper is idled
     * only between requests: a sync's database writes on the download thread close the shared
     * database, which would race with the main thread's note list reloads.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Reads the download helper's private static queue of pending requests by reflection.
        Field field = UrlDownloadContentHelper.class.getDeclaredField("paramDownloadList");
        field.setAccessible(true);
        Vector<?> queue = (Vector<?>) field.get(null);
        // The deadline is 20 seconds from now, and fail throws to end the loop once it passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (queue.isEmpty()) {
                ShadowLooper.idleMainLooper();
                // The queue is checked again after idling, because running the main looper can
                // queue a new request.
                if (condition.call() && queue.isEmpty()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server requests");
            }
            // Polls every 20 ms.
            Thread.sleep(20);
        }
    }
}
