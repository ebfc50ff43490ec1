/*
 * Supplies the shared behaviour of a module: a name, a status that goes from NONE to START on
 * onStart and to DESTROY on onFinish, a list of OnReceiverListener targets, and delivery of data
 * to them. Subclasses implement onCreate, onDestroy and onReceiver, and may override handleMessage
 * and the Activity hooks. Modules reach each other through ModMgr. startChildModule registers this
 * module as the child's receiver, uniqueCast reaches only registered receivers, and broadCast
 * calls onReceiver on every module in ModMgr's list.
 */
package com.renvatec.apps.framework.module.base;

import android.content.Intent;
import android.os.Message;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.handle.HandlerHelper;
import com.renvatec.apps.framework.handle.IHandleMessage;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Base mod định nghĩa các hàm cơ bản của một mod
 */
public abstract class BaseMod extends IModule implements IHandleMessage {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_START = 1;
	public static final int STATUS_DESTROY = 2;
	
	private String modName = ""; // tên của mod
	private int status = STATUS_NONE; // trạng thái thực hiện của mod
	
	// Mảng listener hứng dữ liệu khi có sự kiện xảy ra
	protected List<OnReceiverListener> receiverListeners;

	/**
	 * ModMgr passes the class's fully qualified name here and finds modules by it, so a subclass
	 * that passes another name makes startModule create a second instance each time.
	 */
	public BaseMod(String modName) {
		super();
		this.modName = modName;
	}
	
	@Override
	public final String getModName() {
		return this.modName;
	}
	
	@Override
	public final void onStart(BaseModel baseModel){
		// Status is set before onCreate, so getStatus already reports STATUS_START while onCreate
		// runs.
		status = STATUS_START;
		onCreate(baseModel);
	}

	/**
	 * Functional: Đang khởi tạo mod này
	 * @param baseModel: dữ liệu khởi tạo được gửi từ mod ban đầu
	 */
	protected abstract void onCreate(BaseModel baseModel);
	/**
	 * Functional: Dùng để hủy mod này
	 */
	protected abstract void onDestroy();
	/**
	 * Functional: Kiểm tra trạng thái mod
	 */
	@Override
	public final int getStatus() {
		return status;
	}
	
	@Override
	public final void onFinish(){
		// Listeners are dropped before onDestroy, so a uniqueCast made from onDestroy reaches
		// nobody. Removal from ModMgr comes last, so a later startModule for this class creates a
		// new instance.
		status = STATUS_DESTROY;
		receiverListeners = null;
		onDestroy();
		ModMgr.getInstance().removeModule(this);
	}
	
	@Override
	public final void uniqueCast(BaseModel baseModel){
		try {
			// Each listener is called inside its own try, so one that throws does not stop
			// delivery to the rest; a null list, as after onFinish, sends nothing.
			if(receiverListeners != null && receiverListeners.size() > 0)	{
				for (int i = 0; i < receiverListeners.size(); i++) {
					try {
						final OnReceiverListener listener = receiverListeners.get(i);
						if(listener != null) {
							listener.onReceiver(modName, baseModel);
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}
	@Override
	public final void broadCast(BaseModel baseModel) {
		// Every module in ModMgr, this one included when ModMgr created it, gets onReceiver with
		// this module's name as the sender.
		List<IModule> modules = ModMgr.getInstance().getModList();
		for (IModule module : modules) {
			module.onReceiver(modName, baseModel);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public void onPause() {	
	}
	@Override
	public void onResume() {
	}
	@Override
	public void setReceiverListener(OnReceiverListener receiverListener) {
		// Null is ignored and an equal listener is not added twice. The list is created lazily, so
		// it is null before the first call and again after onFinish.
		if(receiverListener != null) {
			if(receiverListeners == null) {
				receiverListeners = new ArrayList<OnReceiverListener>();
			}
			if(!receiverListeners.contains(receiverListener)) {
				receiverListeners.add(receiverListener);
			}
		}
	}
	@Override
	public void removeReceiverListener(OnReceiverListener receiver) {
		if(receiverListeners != null && receiverListeners.contains(receiver)) {
			receiverListeners.remove(receiver);
		}
	}
	/**
	 * Empties the list but keeps it, unlike onFinish, which sets it to null.
	 */
	public void clearAllListener(){
		if(receiverListeners != null){
			receiverListeners.clear();
		}
	}
	/**
	 * Keeps only listeners whose class name differs from the given listener's class, so every
	 * instance of that class goes, and null entries go too. For example, listeners of classes A, B
	 * and A with a listener of class A leave only the B.
	 */
	public void clearListenerByClassName(OnReceiverListener listener){
		if(receiverListeners != null && receiverListeners.size() > 0){
			List<OnReceiverListener> keptListeners = new ArrayList<OnReceiverListener>();
			for (int i = 0; i < receiverListeners.size(); i++) {
				if(receiverListeners.get(i) != null &&!receiverListeners.get(i).getClass().getName().equals(listener.getClass().getName())){
					keptListeners.add(receiverListeners.get(i));
				}
			}
			receiverListeners.clear();
			for (int i = 0; i < keptListeners.size(); i++) {
				receiverListeners.add(keptListeners.get(i));
			}
		}
	}
	
	@Override
	public final void startChildModule(Class<?> childModClass, BaseModel baseModel){
		// Passes this module as the receiver, so the child's uniqueCast reaches this module's
		// onReceiver.
		ModMgr.getInstance().startModule(this, childModClass, baseModel);
	}
	
	/**
	 * Still posted with zero delay, so handleMessage runs later on the HandlerHelper thread, not
	 * inside this call.
	 */
	protected final void sendEmptyMessage(int what) {
		HandlerHelper.getInstance().sendEmptyMessage(this, what);
	}

	/**
	 * handleMessage later gets the same what. Sending the same what again before it fires restarts
	 * the wait.
	 */
	protected final void sendEmptyMessageDelayed(int what, long delayMillis) {
		HandlerHelper.getInstance().sendEmptyMessageDelayed(this, what, delayMillis);
	}
	
	/**
	 * Empty by default; subclasses override it to act on the messages they sent.
	 */
	@Override
	public void handleMessage(Message msg) {
		
	}
}
