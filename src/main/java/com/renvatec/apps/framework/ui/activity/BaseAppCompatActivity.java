/*
 * Base activity that passes its resume, pause and activity-result callbacks on to the modules
 * listed by the ModMgr singleton, and manages a single progress dialog. Each forwarding loop runs
 * after the super call inside one try block. An exception from one module is printed and skips the
 * modules after it in the list. The dialog is shown and dismissed through runOnUiThread, so the
 * progress helpers can be called from any thread.
 */
package com.renvatec.apps.framework.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.module.base.IModule;

import java.util.List;

/**
 * Base App Compat Activity
 *
 * {@link AppCompatActivity}
 * @see AppCompatActivity
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * One-shot switch. When a subclass sets it, the next onActivityResult skips the modules and
     * clears it, so later results are forwarded again.
     */
    protected boolean isStopActivityResult = false;

    /**
     * The dialog currently on screen, or null. It is only read or written inside UI-thread
     * runnables.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            List<IModule> modules = ModMgr.getInstance().getModList();
            for (int i = 0; i < modules.size(); i++) {
                modules.get(i).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            List<IModule> modules = ModMgr.getInstance().getModList();
            for (int i = 0; i < modules.size(); i++) {
                modules.get(i).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one result is swallowed per setting of the flag. For example, two results after a
        // single set pass only the second one to the modules.
        if (isStopActivityResult) {
            isStopActivityResult = false;
        } else {
            try {
                List<IModule> modules = ModMgr.getInstance().getModList();
                for (int i = 0; i < modules.size(); i++) {
                    modules.get(i).onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showProgressBar(final String strMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any earlier dialog is closed first, so at most one stays on screen. Two
                    // calls in a row leave only the second message showing.
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }

                    if (progress == null) {
                        progress = ProgressDialog.show(BaseAppCompatActivity.this, "", strMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The string resource is resolved on the calling thread before the work is posted to the UI
     * thread.
     */
    protected void showProgressBar(int strRes) {
        showProgressBar(getResources().getString(strRes));
    }

    protected void dismissProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calling this with no dialog shown does nothing.
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
