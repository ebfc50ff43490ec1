/*
 * Schedules delayed callbacks to IHandleMessage targets on one shared Handler, giving each pending
 * pair of target and what a small integer identify that serves as the Handler's own message what.
 * addMessageObject records the pair in messageObjectList and posts its identify; when that message
 * fires, removeMessageObject finds the pair, restores the caller's what and calls the target. Both
 * methods lock messageObjectList, so the list and the pending Handler messages change together.
 */
package com.renvatec.apps.framework.handle;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Handler helper of mod
 *
 */
public class HandlerHelper {

	private static HandlerHelper instance;
	private List<MessageObject> messageObjectList = new ArrayList<MessageObject>();
	/**
	 * Handler() binds to the Looper of the thread that makes the first getInstance call, so that
	 * thread must have a Looper, and every callback runs on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeMessageObject(msg);
		}
	};
	
	private HandlerHelper() {
	}
	
	public 	static synchronized HandlerHelper getInstance() {
		if (instance == null) {
			instance = new HandlerHelper();
		}
		return instance;
	}
	
	public void sendEmptyMessage(IHandleMessage handleMessage,int what) {
		addMessageObject(handleMessage, what, 0);
	}

	public void sendEmptyMessageDelayed(IHandleMessage handleMessage, int what, long delayMillis) {
		addMessageObject(handleMessage, what, delayMillis);
	}
	
	private void addMessageObject(IHandleMessage handleMessage,int what, long delayMillis) {
		synchronized (messageObjectList) {
			for (MessageObject messageObject : messageObjectList) {
				// A pending message with the same target and what is rescheduled, not duplicated:
				// the old one is removed first, so two calls within the delay run the target once,
				// delayMillis after the later call.
				if (messageObject.isEqual(handleMessage, what)) {
					mHandler.removeMessages(messageObject.getIdentify());
					mHandler.sendEmptyMessageDelayed(messageObject.getIdentify(), delayMillis);
					return;
				}
			}
			// Picks the lowest free identify. The list stays sorted by identify, so with
			// identifies 0, 1, 3 the scan stops at position 2, and the new entry is inserted there
			// with identify 2.
			int index = 0;
			for (int i = 0; i < messageObjectList.size(); i++) {
				if (messageObjectList.get(i).getIdentify() == index) {
					index++;
				} else {
					break;
				}
			}
			MessageObject messageObject = new MessageObject(index, handleMessage, what);
			messageObjectList.add(index, messageObject);
			mHandler.sendEmptyMessageDelayed(index, delayMillis);
		}
	}
	
	private void removeMessageObject(Message message) {
		synchronized (messageObjectList) {
			int what = message.what;
			int index = -1;
			for (int i = 0; i < messageObjectList.size(); i++) {
				if (messageObjectList.get(i).getIdentify() == what) {
					index = i;
				}
			}
			if(index != -1) {
				MessageObject messageObject = messageObjectList.remove(index);
				// Swaps the internal identify back to the what the caller passed before
				// delivering.
				message.what = messageObject.getWhat();
				messageObject.getHandleMessage().handleMessage(message);
			}
		}
	}
	
	private class MessageObject {
		private int identify;
		private IHandleMessage handleMessage;
		private int what;
		
		
		public MessageObject(int identify, IHandleMessage handleMessage, int what) {
			this.identify = identify;
			this.handleMessage = handleMessage;
			this.what = what;
		}
		
		public IHandleMessage getHandleMessage() {
			return handleMessage;
		}
		
		public int getWhat() {
			return what;
		}
		
		public int getIdentify() {
			return identify;
		}
		
		public boolean isEqual(IHandleMessage handleMessage, int what) {
			return handleMessage.equals(this.handleMessage) && what == this.what;
		}
	}
}
