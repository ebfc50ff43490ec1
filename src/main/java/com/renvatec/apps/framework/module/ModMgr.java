/*
 * Keeps the process-wide list of live modules and creates them on demand by reflection.
 * startModule looks a class up by its name and creates an instance only when none is in the list,
 * then attaches the receiver and calls onStart. BaseMod.onFinish calls removeModule to drop a
 * module again. getModList hands out the live list itself, which broadCast iterates.
 */
package com.renvatec.apps.framework.module;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.base.IModule;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ModMgr {

	public interface IMessage {
		public void onMessage(String device_mac, Object obj);
	}

	private static ModMgr instance = null;

	private List<IModule> modList = new ArrayList<IModule>();
	

	public synchronized static ModMgr getInstance() {
		if (instance == null) {
			instance = new ModMgr();
		}
		return instance;
	}

	private IModule onCreateModule(Class<?> childModClass){
		IModule childMod = null;
		try {			
			Class<?>[] paramterTypes = new Class[1];
	        paramterTypes[0] = String.class;
	        // Needs a public constructor that takes one String. The class's fully qualified name
	        // is passed, BaseMod returns it from getModName, and lookups match against it. Any
	        // failure, such as a missing constructor, is printed and yields null, and nothing is
	        // added.
	        Constructor<?> cons = childModClass.getConstructor(paramterTypes);
			childMod = (IModule) cons.newInstance (childModClass.getName());
			modList.add(childMod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childMod;
	}
	
	public void startModule(OnReceiverListener receiver, Class<?> childModClass, BaseModel baseModel) {
		try {
			IModule childMod = null;
			// An existing module is reused, not recreated, but it still gets onStart again, so its
			// onCreate runs on every startModule call.
			if(isExistModule(childModClass)) {
				childMod = getModule(childModClass.getName());
			} else {
				childMod = onCreateModule(childModClass);
			}
			if(childMod != null) {
				childMod.setReceiverListener(receiver);
				childMod.onStart(baseModel);
			}
		} catch (Exception e) {
		}
	}
	
	private boolean isExistModule(Class<?> modClass) {
		String modName = modClass.getName();
		boolean result = false;
		for (int i = 0; i < modList.size(); i++) {
			// Names are compared ignoring case, so two classes whose names differ only in letter
			// case count as one module.
			if (modList.get(i).getModName().equalsIgnoreCase(modName)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private IModule getModule(String modName){
		IModule module = null;
		for (int i = 0; i < modList.size(); i++) {
			if (modList.get(i).getModName().equalsIgnoreCase(modName)) {
				module = modList.get(i);
				break;
			}
		}
		return module;
	}
	
	public IModule getModule(Class cls) {
		return getModule(cls.getName());
	}
	
	public void removeModule(IModule mod) {
		this.modList.remove(mod);
	}

	/**
	 * For a screen that closes: the modules outlive it, so it stops listening to all of them.
	 */
	public void removeReceiverListener(OnReceiverListener receiver) {
		for (IModule module : modList) {
			module.removeReceiverListener(receiver);
		}
	}
	
	public List<IModule> getModList(){
		return modList;
	}
}
