/*
 * Sets up process-wide state at app start: MultiDex loading is enabled while the base context is
 * attached, then onCreate hands DatabaseHelper the application context, runs Debug setup and seeds
 * stored preference defaults for auto-sync, sort order and view. attachBaseContext runs before
 * onCreate.
 */
package com.renvatec.apps.note;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.note.database.DatabaseHelper;

public class WrapApplication extends Application {

    public boolean isInit = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before classes from secondary dex files are needed, lets them be found
        // later.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Done first in onCreate, ahead of the preference steps.
        DatabaseHelper.setContext(getApplicationContext());
        Debug.establishBuild(this);

        //if first install app, set default auto-sync off
        // Each default is written only while its key is empty, so saved user choices survive later
        // launches.
        if(CheckValidate.isEmpty(CacheData.getValuesByKey(getApplicationContext(), "KEY_AUTO_SYNC")))
            CacheData.addKey(getApplicationContext(), "KEY_AUTO_SYNC", "off");
        if(CheckValidate.isEmpty(CacheData.getValuesByKey(getApplicationContext(),"KEY_SORT_BY")))
            CacheData.addKey(getApplicationContext(),"KEY_SORT_BY","vsbu");
        if(CheckValidate.isEmpty(CacheData.getValuesByKey(getApplicationContext(),"KEY_VIEW")))
            CacheData.addKey(getApplicationContext(),"KEY_VIEW","vgv");
        // Runs on every launch, unconditionally, unlike the guarded defaults above.
        CacheData.deleteKey(getApplicationContext(), "note_everything_premium");



    }
}
