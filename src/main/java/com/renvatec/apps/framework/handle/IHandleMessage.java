/*
 * Callback that HandlerHelper calls with the caller's own what value.
 */
package com.renvatec.apps.framework.handle;

import android.os.Message;

public interface IHandleMessage {

	public void handleMessage(Message msg);

}
