package com.renvatec.apps.framework.ui.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvatec.apps.framework.utility.TabletHelper;

/**
 * Base View for Java Code GUI
 */
public class BaseGUI {

    /**
     * GUI Root View Group
     */
    private ViewGroup root = null;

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
     */
    public BaseGUI(Activity act, int rootView){

        this.mActivity = act;

        // With a null parent, layout_ attributes on the layout's root element are not applied; the
        // view is attached later by addParent.
        this.root = (ViewGroup)LayoutInflater.from(mActivity).inflate(rootView, null);

        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        setComponent();
    }

    protected void setComponent(){

    }

    public void scale(float scaleSize){
        // Only shrinking is applied; a factor of 1 or more leaves the layout unchanged.
        if(scaleSize < 1) {
            TabletHelper.getInstance().setScale(scaleSize);
            TabletHelper.getInstance().resize(this.mActivity, this.root);
        }
    }

    public void scale(float scaleWidth, float scaleHeight) {
        // Unlike scale(float), any factor is applied, including enlargement.
        TabletHelper.getInstance().setScale(scaleWidth, scaleHeight);
        TabletHelper.getInstance().resize(this.mActivity, this.root);
    }

    /**
     * Scale with the default scale
     */
    public void scale() {
        TabletHelper.getInstance().resetDefault();
        TabletHelper.getInstance().resize(this.mActivity, this.root);
    }

    /**
     * Set Visible
     * @param isVisible
     */
    public void setVisible(final boolean isVisible) {
        // Skipped after onDestroy, which clears root.
        if(this.root != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isVisible) {
                        root.setVisibility(View.VISIBLE);
                    }  else {
                        // GONE, not INVISIBLE, so the hidden view takes no layout space.
                        root.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     *
     * @param left
     * @param right
     * @param top
     * @param bottom
     */
    public void setPadding(int left, int right, int top, int bottom) {
        // Takes left, right, top, bottom but passes them in Android's left, top, right, bottom
        // order.
        this.root.setPadding(left, top, right, bottom);
    }

    /**
     * Is Visible
     * @return True or False
     */
    public boolean getVisible() {
        return (this.root.getVisibility() == View.VISIBLE);
    }

    /**
     * Add Child
     * @param baseView The View to add
     */
    public void addChild(final BaseGUI baseView) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseView.addParent(root);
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
     *
     * @return view group
     */
    public ViewGroup getRoot() {
        return root;
    }

    /**
     * set view group
     * @param root
     */
    public void setRoot(ViewGroup root) {
        this.root = root;
    }

    /**
     * Add Child View
     * @param view
     */
    public void addChild(final View view) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                root.addView(view);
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
                root.removeView(view);
            }
        });
    }

    /**
     * Add Parent
     * @param parentView
     */
    public void addParent(final ViewGroup parentView) {
        try {
            // Re-adding to the current parent returns early, so the view is never added twice to
            // the same group.
            if ((this.parent != null) && (!this.parent.equals(parentView))) {
                removeParent();
            } else if ((this.parent != null) && (this.parent.equals(parentView))) {
                return;
            }

            // parent is set on the calling thread, while the view is attached later on the UI
            // thread.
            this.parent = parentView;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentView.addView(root);
                    // Brought to front so it draws above siblings already in the parent.
                    root.bringToFront();
                }
            });
        } catch(Exception e) {

        }
    }

    /**
     * Find view by id
     * @param nameId
     * @return
     */
    public View findViewById(int nameId) {
        return root.findViewById(nameId);
    }

    /**
     * Remove Parent
     */
    public void removeParent() {
        try {
            // The parent of the call is removed, even if addParent sets a new one before the
            // posted task runs.
            final ViewGroup oldParent = parent;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (oldParent != null) {
                        oldParent.removeView(root);
                    }
                    if (parent == oldParent) {
                        parent = null;
                    }
                }
            });
        } catch(Exception e) {

        }
    }

    /**
     * Get Activity
     * @return
     */
    public Activity getActivity() {
        return this.mActivity;
    }

    /**
     * Get Parent
     * @return
     */
    public ViewGroup getParent() {
        return parent;
    }

    /**
     * set parent
     * @param parent
     */
    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    /**
     * Destroy
     */
    public void onDestroy() {
        removeParent();
        // root is cleared here; of the methods in this class only setVisible checks it for null.
        parent = null;
        root = null;
    }
}
