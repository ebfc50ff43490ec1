package com.renvatec.apps.framework.module.base;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnActivityStatusListener;
import com.renvatec.apps.framework.listener.OnReceiverListener;

/**
 * 
 * Interface của Mod
 *
 */
public abstract class IModule implements OnActivityStatusListener.OnPauseListener, OnActivityStatusListener.OnResumeListener, OnActivityStatusListener.OnActivityResultListener, OnReceiverListener{

	/**
	 * Functional: get tên của mod này
	 */
	public abstract String getModName();
	/**
	 * Functional: Hàm khởi tạo và gọi đến hàm onCreate
	 * @param baseModel: dữ liệu gửi tới mod này
	 */
	public abstract void onStart(BaseModel baseModel);
	/**
	 * Functional: Kiểm tra trạng thái mod
	 */
	public abstract int getStatus();
	/**
	 * Functional: Hủy mod này
	 */
	public abstract void onFinish();
	/**
	 * Functional: Gửi cho các listener đã đăng ký với mod này
	 */
	public abstract void uniqueCast(BaseModel baseModel);
	/**
	 * Functional: Gửi cho tất cả các đối tượng
	 */
	public abstract void broadCast(BaseModel baseModel);
	/**
	 * Functional: gỡ listener nhận dữ liệu
	 * @see: OnReceiverListener
	 */
	public abstract void removeReceiverListener(OnReceiverListener receiver);
	/**
	 * Functional: thêm listener nhận dữ liệu qua hàm onReceiver
	 * @see: OnReceiverListener
	 */
	public abstract void setReceiverListener(OnReceiverListener receiverListener);
	/**
	 * Functional: khởi tạo mod khác
	 * @param childModClass: class mod cần khởi tạo
	 */
	public abstract void startChildModule(Class<?> childModClass, BaseModel baseModel);
	
}
