/*
 * Fetches URL content for callers one request at a time. A copy in the app's files directory
 * younger than one day is served from disk; otherwise a form is posted to the server on a
 * background thread. The public download adds a ParamDownload to a static queue and starts it if
 * nothing else is running. Each worker thread calls nextDownload when done, which drops the
 * finished entry and starts the next. Results reach the IUrlDownload callback through
 * downloadSuccess or downloadFail. Cookies are read from the WebView CookieManager before the
 * request and written back after it.
 */
package com.renvatec.apps.framework.network.http;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UrlDownloadContentHelper {
	
	/**
	 * Queue of pending requests. Index 0 is the one in progress, and it stays in the list until
	 * nextDownload removes it.
	 */
	private static Vector<ParamDownload> paramDownloadList = new Vector<ParamDownload>();
	
	/**
	 * Starts work only if this is the only entry; otherwise the request waits for earlier ones.
	 * Old cache files are cleaned only on the first call per process. Synchronized with
	 * nextDownload, so adding here and removing there on another thread start each entry once.
	 */
	public static synchronized void download(final Context context, final IUrlDownload iUrlDownload, final String url) {

		cleanup(context);

		paramDownloadList.add(new ParamDownload(iUrlDownload, url));
		if(paramDownloadList.size() <= 1) {
			download(context, paramDownloadList.get(0));
		}
		
	}
	
	private static void download(final Context context, final ParamDownload param) {
		// The cache file lives in the app's files directory under a name derived from the URL, so
		// the same URL always maps to the same file.
		String filename = context.getFileStreamPath(getFilenameForUrl(param.url)).getAbsolutePath();

		final File file = new File(filename);
		if (file.exists())
		{
			// A copy younger than one day is served from disk and no request is made; an older one
			// is deleted before fetching.
			if (checkCacheDuration(file, cacheDurationMs))
			{
				loadContent(context, param, filename);
				return;
			}
			else
			{
				deleteCacheFile(file);
			}
		}
		
		new Thread(new Runnable()
		{
			@SuppressLint("MissingPermission")
			@Override
			public void run()
			{
				boolean reported = false;
				try {
					// The request goes to the configured server if one is set, while the callbacks
					// and the cache file keep using the original param.url.
					String url = getServerUrl(context, param.url);
					// Cookies belong to a host name, not to a port.
					String host = url.replace("https://", "").replace("http://", "").split("/")[0].split(":")[0];
					
					String cookies	= CookieManager.getInstance().getCookie(host);
					BasicCookieStore cookieStore = getCookieStore(cookies, host);
					
					HttpContext localContext = new BasicHttpContext();
					DefaultHttpClient httpclient = new DefaultHttpClient();
					httpclient.setCookieStore(cookieStore);
					localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

					HttpPost httppost = new HttpPost(url);

					List<NameValuePair> nameValuePairs = null;
					if(param.iUrlDownload != null) {
						nameValuePairs = param.iUrlDownload.getNameValuePair(param.url);
					}
					// If there is no callback, or it returns null, an empty list is used, so the
					// fixed fields below are sent in every case.
					if(nameValuePairs == null) {
						nameValuePairs = new ArrayList<NameValuePair>();
					}
					// add more information
					nameValuePairs.add(new BasicNameValuePair("OS_VERSION", System.getProperty("os.version")));
					nameValuePairs.add(new BasicNameValuePair("SDK", Build.VERSION.SDK));
					nameValuePairs.add(new BasicNameValuePair("DEVICE", Build.DEVICE));
					nameValuePairs.add(new BasicNameValuePair("MODEL", Build.MODEL));
					nameValuePairs.add(new BasicNameValuePair("PRODUCT", Build.PRODUCT));
					nameValuePairs.add(new BasicNameValuePair("MANUFACTURER", Build.MANUFACTURER));
					
					// information of app version
					nameValuePairs.add(new BasicNameValuePair("version_app", Utility.getVersionName(context)));
					// The current time in milliseconds is sent as hash, together with a value that
					// Utility.getSecurity computes from it.
					String hash = System.currentTimeMillis() + "";
					nameValuePairs.add(new BasicNameValuePair("hash", hash));
					nameValuePairs.add(new BasicNameValuePair("s", Utility.getSecurity(context, hash)));
					
					// Values stored in CacheData are passed through Utility.getSecurity before
					// sending, except the two id values, which are sent as stored.
					String p = CacheData.getValuesByKey(context, "note_everything_premium");
					nameValuePairs.add(new BasicNameValuePair("p", Utility.getSecurity(context, p)));
					String remove_ads = CacheData.getValuesByKey(context, "remove_ads");
					nameValuePairs.add(new BasicNameValuePair("remove_ads", Utility.getSecurity(context, remove_ads)));
					nameValuePairs.add(new BasicNameValuePair("google_id", CacheData.getValuesByKey(context, "google_id")));
					nameValuePairs.add(new BasicNameValuePair("google_id_hash", CacheData.getValuesByKey(context, "google_id_hash")));

					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					// Each line gets a trailing newline, so a one-line body ok becomes "ok" plus a
					// newline, and an empty body gives an empty string.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();

					String content = sb.toString();
					
					// Without a callback (null) the answer is dropped. Only non-empty content of a
					// successful (2xx) answer is written to the cache.
					if(param.iUrlDownload != null && param.iUrlDownload.allowCache()){
						if (content != null && content.length() > 0 && response.getStatusLine().getStatusCode() < 300)
						{
							if (!file.exists())
								file.createNewFile();

							// FileOutputStream truncates, so an older cache file for this URL is
							// replaced, not appended to.
							FileOutputStream fOut = new FileOutputStream(file);
							OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
							try {
								myOutWriter.append(content);
							} finally {
								try {
									myOutWriter.close();
								} finally {
									fOut.close();
								}
							}
						}
					}
					// Sync Cookie
					try {
						// createInstance has to run before CookieSyncManager.getInstance, which
						// syncCookie calls; any error from it here is ignored.
						CookieSyncManager.createInstance(context);
					} catch (Exception e) {
					}
					syncCookie(httpclient);
					// Callbacks run on this background thread, not the main thread. An exception
					// thrown by the success callback is not reported again as a failure.
					reported = true;
					downloadSuccess(param.iUrlDownload, param.url, content);
				
				} catch (Exception e) {
					e.printStackTrace();
					if (!reported)
						downloadFail(param.iUrlDownload, param.url);
				}
				
				// Runs after a success and after a caught failure alike, moving the queue on to
				// the next entry.
				nextDownload(context);
			}
			
		}).start();
	}

	/**
	 * Tạo BasicCookieStore từ chuỗi cookie format
	 * 
	 * @param cookies
	 *            sample: ipCookie=12/3/2014 10:10:07; Example2=another value
	 * @return BasicCookieStore
	 */
	public static BasicCookieStore getCookieStore(String cookies, String domain) {
		BasicCookieStore cs = new BasicCookieStore();
		if (cookies != null && !cookies.isEmpty()) {
			// For example, "a=1;b" gives a cookie a with value 1 and a cookie b with a null value,
			// each bound to the given domain.
			String[] cookie = cookies.split(";");
			for (int i = 0; i < cookie.length; i++) {
				try {
					String[] nameValue = cookie[i].split("=");
					BasicClientCookie clientCookie;
					if (nameValue.length == 2)
						clientCookie = new BasicClientCookie(nameValue[0],
								nameValue[1]);
					else
						clientCookie = new BasicClientCookie(nameValue[0], null);

					clientCookie.setDomain(domain);
					cs.addCookie(clientCookie);
				} catch (Exception e) {
				}
			}
		}
		return cs;
	}

	/**
	 * Dinh dang lai cac gia tri cac cookie, chen cookie vao cookieManager
	 * 
	 * @param httpclient
	 */
	private static void syncCookie(DefaultHttpClient httpclient) {
		if (httpclient != null) {
			// Cookies held after the request, including any the server set, are written back to
			// CookieManager as "name=value; domain=d" under their domain, then flushed with sync.
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				for (Iterator<Cookie> ix = cookies.iterator(); ix.hasNext();) {
					Cookie cookie = ix.next();
					String cookieString = String.format("%s=%s; domain=%s",
							cookie.getName(), cookie.getValue(),
							cookie.getDomain());
					CookieManager.getInstance().setCookie(cookie.getDomain(),
							cookieString);
				}
			}

			CookieSyncManager.getInstance().sync();
		}
	}
	
	private static void loadContent(final Context context, final ParamDownload param , final String filename){
		
		Debug.d(UrlDownloadContentHelper.class.getName(), filename);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				boolean reported = false;
				BufferedReader myReader = null;
				try {
					File myFile = new File(filename);
					FileInputStream fIn = new FileInputStream(myFile);
					myReader = new BufferedReader(new InputStreamReader(fIn));
					String aDataRow = "";
					String aBuffer = "";

	        		 String content = "";

					// The content is the whole file with a newline after each line; an empty file
					// gives an empty string.
					while ((aDataRow = myReader.readLine()) != null) {
						aBuffer += aDataRow + "\n";
						content = aBuffer;
						
					}
					
					reported = true;
					downloadSuccess(param.iUrlDownload, param.url, content);
					
				} catch (Exception e) {
					Debug.e("dai ca", "error cache...");
					if (!reported)
						downloadFail(param.iUrlDownload, param.url);
				} finally {
					try {
						if (myReader != null)
							myReader.close();
					} catch (Exception e) {
					}
				}
				
				// A file written for a caller that allowed caching is served once to a caller that
				// does not, and is then deleted.
				if(!param.iUrlDownload.allowCache()) {
					deleteCacheFile(filename);
				}
				
				nextDownload(context);
			}
		}).start();
		
	}
	
	/**
	 * The finished request is always the head, so it is removed first. The next head, if any, is
	 * started from this worker thread, and its own thread later calls back here.
	 */
	private static synchronized void nextDownload(Context context) {
		
		if(paramDownloadList.size() > 0) {
			paramDownloadList.remove(0);
		}
		
		if(paramDownloadList.size() > 0) {
			download(context, paramDownloadList.get(0));
		}
	}
	
	/**
	 * With a null callback the result is dropped without error.
	 */
	private static void downloadSuccess(IUrlDownload iUrlDownload, String url, String content) {
		if (iUrlDownload != null)
			iUrlDownload.downloadSuccess(url, content);
	}
	
	private static void downloadFail(IUrlDownload iUrlDownload, String url) {
		if (iUrlDownload != null)
			iUrlDownload.downloadFail(url);
	}

	/**
	 * CacheData key of the one server setting: a scheme and host, with a port if any, such as
	 * "http://127.0.0.1:8080". When it is set, it takes the place of the scheme and host of every
	 * server URL the code requests or shows; unset, the URLs stay as written.
	 */
	public static final String KEY_SERVER = "note_server";

	/**
	 * With the setting "http://127.0.0.1:8080", "https://sync.example/sync/check_sync?id=1" gives
	 * "http://127.0.0.1:8080/sync/check_sync?id=1", and a bare path "/upload" gives
	 * "http://127.0.0.1:8080/upload". Callbacks still get the URL as requested.
	 */
	public static String getServerUrl(Context context, String url) {
		// Read on every request, so a changed setting applies from the next URL on.
		String server = CacheData.getValuesByKey(context, KEY_SERVER);
		if (server == null || server.isEmpty())
			return url;
		int scheme = url.indexOf("://");
		int path = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
		if (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		return server + (path < 0 ? "" : url.substring(path));
	}
	
	private static boolean isCleaned = false;
	/**
	 * One day, 86,400,000 ms: the age up to which a cached copy is served instead of fetched.
	 */
	private static final int cacheDurationMs = 1000 * 60 * 60 * 24;

	public static final int HONEYCOMB = 17;

	/**
	 * Treated by checkCacheDuration as never expiring, without looking at the file's time.
	 */
	public static final int CACHE_DURATION_INFINITE = Integer.MAX_VALUE;
	public static final int CACHE_DURATION_ONE_DAY = 1000 * 60 * 60 * 24;
	public static final int CACHE_DURATION_TWO_DAYS = CACHE_DURATION_ONE_DAY * 2;
	public static final int CACHE_DURATION_THREE_DAYS = CACHE_DURATION_ONE_DAY * 3;
	public static final int CACHE_DURATION_FOUR_DAYS = CACHE_DURATION_ONE_DAY * 4;
	public static final int CACHE_DURATION_FIVE_DAYS = CACHE_DURATION_ONE_DAY * 5;
	public static final int CACHE_DURATION_SIX_DAYS = CACHE_DURATION_ONE_DAY * 6;
	/**
	 * 604,800,000 ms, the age after which cleanup deletes cache files; it still fits in an int.
	 */
	public static final int CACHE_DURATION_ONE_WEEK = CACHE_DURATION_ONE_DAY * 7;


	@TargetApi(HONEYCOMB)
	private static void executeTaskHoneycomb(AsyncTask<Void, Void, Void> task)
	{
		task.execute();
	}

	private static String getFilenameForUrl(String url)
	{
		// The URL is lowercased before hashing, so URLs that differ only in letter case share one
		// file. hashCode can be negative, giving names such as "-42.urlcontent".
		return url.toLowerCase().hashCode() + ".urlcontent";
	}

	private static boolean checkCacheDuration(File file, long cacheDurationMs)
	{
		// For example, with the one-day duration a file written at time T stays fresh until T +
		// 86,400,000.
		return cacheDurationMs == CACHE_DURATION_INFINITE || System.currentTimeMillis() < file.lastModified() + cacheDurationMs;
	}

	private static void cleanup(Context context)
	{
		cleanup(context, CACHE_DURATION_ONE_WEEK);
	}

	private static void cleanup(Context context, long age)
	{
		if (!isCleaned)
		{
			isCleaned = true;
			try
			{
				// list() returns null when the directory can't be read, hence the check. Only
				// .urlcontent files older than age are deleted; other files are left alone.
				String[] files = context.getFilesDir().list();
				if (files != null)
					for (String file : files)
					{
						if (file.endsWith(".urlcontent"))
						{
							File f = new File(context.getFilesDir().getAbsolutePath() + "/" + file);
							if (System.currentTimeMillis() > f.lastModified() + age)
								f.delete();
						}
					}
			}
			catch (Exception e)
			{
				Debug.printStackTrace(e);
			}
		}
	}
	
	private static void deleteCacheFile(File file) {
		file.delete();
	}

	/**
	 * Used after serving a file to a caller that disallows caching; the File overload removes
	 * expired copies.
	 */
	private static void deleteCacheFile(String filename) {
		new File(filename).delete();
	}
}
