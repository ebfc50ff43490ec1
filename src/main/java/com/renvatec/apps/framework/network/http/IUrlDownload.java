/*
 * Callback for UrlDownloadContentHelper: it supplies the form fields and the cache permission for
 * a URL, and receives the content or the failure.
 */
package com.renvatec.apps.framework.network.http;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IUrlDownload {
	public void downloadSuccess(String requestUrl, String response);
	public void downloadFail(String requestUrl);
	public List<NameValuePair> getNameValuePair(String requestUrl);
	public boolean allowCache();
}
