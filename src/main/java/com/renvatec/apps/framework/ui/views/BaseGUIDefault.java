/*
 * A FrameLayout that inflates a layout resource into itself. It offers helpers to scale, show or
 * hide it, add or remove children, and attach it to or detach it from a single parent ViewGroup.
 * Every change to the view tree goes through the activity's runOnUiThread, so callers on other
 * threads are served, and on the UI thread the change runs at once. The parent field records the
 * group it was last attached to, and addParent and removeParent keep that field in step with the
 * real tree.
 */
package com.renvatec.apps.framework.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvatec.apps.framework.utility.TabletHelper;

/**
 * Base View for Java Code GUI
 */
@SuppressLint("ViewConstructor")
public class BaseGUIDefault extends FrameLayout {

    /**
     * Parent View Group
     */
    private ViewGroup parent = null;

    /**
     * Activity
     */
    public Activity mActivity = null;

    /**
     * Constructor
     * @param context
     */
    public BaseGUIDefault(Activity context, int viewId) {
        super(context);

        this.mActivity = context;

        initGUI(viewId);
    }

    protected void setComponent() {

    }

    private void initGUI(int viewId) {
        // Inflated with attachToRoot set to true, so the layout's root becomes a child of this
        // frame rather than standing alone.
        LayoutInflater.from(getContext()).inflate(viewId, this, true);
    }

    /**
     * scale
     * @param scaleSize
     */
    public void scale(float scaleSize){
        // Only shrinking factors are applied. A factor of 1 or 1.5 leaves the view untouched, and
        // no resize happens.
        if(scaleSize < 1) {
            TabletHelper.getInstance().setScale(scaleSize);
            TabletHelper.getInstance().resize(this.mActivity, this);
        }
    }

    /**
     * Scale
     */
    public void scale(){
        TabletHelper.getInstance().resetDefault();
        TabletHelper.getInstance().resize(this.mActivity, this);
    }

    /**
     * Set Visible
     * @param isVisible
     */
    public void setVisible(final boolean isVisible) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isVisible) {
                    setVisibility(View.VISIBLE);
                }  else {
                    setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Add Child
     * @param baseView The View to add
     */
    public void addChild(final BaseGUI baseView) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Delegates to the child's own addParent, which records this frame as that child's
                // parent.
                baseView.addParent(BaseGUIDefault.this);
            }
        });
    }

    /**
     * Remove Child
     * @param baseView The View to remove
     */
    public void removeChild(final BaseGUI baseView) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseView.removeParent();
            }
        });
    }

    /**
     * Add Child View
     * @param view
     */
    public void addChild(final View view) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseGUIDefault.this.addView(view);
            }
        });
    }

    /**
     * Remove child view
     * @param view
     */
    public void removeChild(final View view) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseGUIDefault.this.removeView(view);
            }
        });
    }

    /**
     * Add Parent
     * @param parentView
     */
    public void addParent(final ViewGroup parentView) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Attaching again to the current parent does nothing, so the view is never added a
                // second time to a group it is already in.
                if ((parent == null) || (!parent.equals(parentView))) {
                    if (parent != null) {
                        // This code is already on the UI thread, so the removal runs at once. The
                        // old parent lets go of this view before it is added to the new one.
                        removeParent();
                    }

                    parent = parentView;
                    // A null parentView only detaches: parent ends up null and nothing is added.
                    if(parentView != null) {
                        parentView.addView(BaseGUIDefault.this);
                        BaseGUIDefault.this.bringToFront();
                    }
                }
            }
        });
    }

    /**
     * Remove Parent
     */
    public void removeParent() {
        // Nothing is posted when no parent is recorded.
        if(parent != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because parent may change between posting the task and running
                    // it.
                    if (parent != null) {
                        parent.removeView(BaseGUIDefault.this);
                    }
                    parent = null;
                }
            });
        }
    }
}
