package com.renvatec.apps.module.color;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.module.color.model.ColorModel;
import com.renvatec.apps.module.color.view.ColorTableView;

/**
 * Description : ColorModule class <BR>
 *
 */
public class ColorModule extends BaseMod {

    private ColorTableView colorTableView;

    /**
     * Constructor
     *
     * @param modName : modName
     */
    public ColorModule(String modName) {
        super(modName);
    }

    /**
     * Implementation of this abstract method provides a custom chunk of code
     * associated to the creation phase of the module.
     */
    protected void onCreate(BaseModel model) {
        // Models of any other type are ignored, and so are request codes outside the three below.
        if (model instanceof ColorModel) {
            ColorModel colorModel = (ColorModel) model;
            switch (colorModel.getRequestCode()) {
                case ColorModel.REQUEST_SHOW:
                    // The view is built once and reused by later SHOW requests until a HIDE clears
                    // it.
                    if (colorTableView == null)
                        colorTableView = new ColorTableView(model.getActivity());
                    colorTableView.setVisible(true);
                    // The view is attached to the container on every SHOW, and its list is rebuilt
                    // from the given color each time.
                    colorTableView.addParent(model.getContainerLayout());
                    colorTableView.showColorTable(colorModel.getColor());
                    break;
                case ColorModel.REQUEST_HIDE:
                    if (colorTableView != null)
                        colorTableView.onDestroy();
                    // Cleared so the next SHOW creates a fresh view instead of reusing a destroyed
                    // one.
                    colorTableView = null;
                    onFinish();
                    break;
                case ColorModel.REQUEST_GONE:
                    // GONE only hides the table; the view and its list are kept for the next SHOW.
                    if (colorTableView != null)
                        colorTableView.setVisible(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Implementation of this abstract method provides a custom chunk of code
     * associated to the destruction phase of the module.
     */
    protected void onDestroy() {

    }

    /**
     * Handle data for this module
     */
    public void onReceiver(String action, BaseModel arg) {

    }
}
