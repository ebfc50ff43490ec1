/*
 * Reports whether an active network exists that is both connected and available, returning false
 * when there is no active network at all.
 */
package com.renvatec.apps.framework.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilNetwork {
    public static boolean checkInternet(Context context){
        ConnectivityManager cnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo NetInfo = cnManager.getActiveNetworkInfo();
        
        if(NetInfo!=null&&NetInfo.isConnected()&&NetInfo.isAvailable()||NetInfo!=null&&NetInfo.isConnected()&&NetInfo.isAvailable())
        {   
            return true;
        }
        return false;
    }
}
