/*
 * Receives data sent by a module, tagged with that module's name.
 */
package com.renvatec.apps.framework.listener;

import com.renvatec.apps.framework.data.model.BaseModel;

public interface OnReceiverListener {

	public void onReceiver(String modName, BaseModel baseModel);
}
