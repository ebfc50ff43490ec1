/*
 * Pairs a requested URL with its callback as one entry in UrlDownloadContentHelper's queue.
 */
package com.renvatec.apps.framework.network.http;

public class ParamDownload {
	
	protected IUrlDownload	iUrlDownload	= null;
	protected String url = "";

	public ParamDownload(IUrlDownload iUrlDownload, String url){
		this.iUrlDownload = iUrlDownload;
		this.url = url;
	}

}
