/*
 * Gives the widget host a new ListNoteRemoteViewsFactory for each request and passes the intent
 * on, so the factory can read the widget id.
 */
package com.renvatec.apps.module.note.widget;

import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViewsService;

@RequiresApi(api = 11)
public class ListNoteWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new ListNoteRemoteViewsFactory(getApplication(), intent));
	}
}
