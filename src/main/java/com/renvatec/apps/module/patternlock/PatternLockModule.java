/*
 * Runs pattern-lock screens for a host activity. onCreate reads the model's request code and
 * starts SetPatternActivity or ConfirmPatternActivity for a result. onActivityResult writes a
 * status into the same model, broadcasts it with uniqueCast and finishes the module. The model
 * given to onCreate is kept in cacheModel so that onActivityResult can use it. Changing a pattern
 * takes two screens, confirm then set, both under request code 1, and currentStep tells them
 * apart. Below Ice Cream Sandwich only a toast appears and nothing is started.
 */
package com.renvatec.apps.module.patternlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.patternlock.define.Constant;
import com.renvatec.apps.module.patternlock.model.PatternLockModel;
import com.renvatec.apps.module.patternlock.view.ConfirmPatternActivity;
import com.renvatec.apps.module.patternlock.view.SetPatternActivity;
import com.renvatec.apps.note.R;

public class PatternLockModule extends BaseMod {
    private static final int STEP_FIRST = 0;
    private static final int STEP_SECOND = 1;
    private PatternLockModel cacheModel;
    /**
     * Stays -1 until a change flow starts; STEP_FIRST means the confirm screen is open,
     * STEP_SECOND the set screen.
     */
    private int currentStep = -1;
    public PatternLockModule(String name) {
        super(name);
    }

    @Override
    protected void onCreate(BaseModel model) {
        // A model of another type throws ClassCastException here; a null model skips all work.
        cacheModel = (PatternLockModel) model;
        if(cacheModel != null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Toast.makeText(cacheModel.getActivity(), R.string.msg_empty, Toast.LENGTH_SHORT).show();
            } else {
                // Request codes: 0 = set a new pattern, 1 = change the pattern, 2 = verify the pattern
                switch (cacheModel.getRequestCode()) {
                    case 0:
                        Intent intent = new Intent(cacheModel.getActivity(), SetPatternActivity.class);
                        // Request code 0 lets onActivityResult end the flow after a single result.
                        cacheModel.getActivity().startActivityForResult(intent, 0);
                        break;
                    case 1:
                        currentStep = STEP_FIRST;
                        Intent intentChangePattern = new Intent(cacheModel.getActivity(), ConfirmPatternActivity.class);
                        cacheModel.getActivity().startActivityForResult(intentChangePattern, 1);
                        break;
                    case 2:
                        // With no stored pattern the user is sent to create one first; both
                        // branches use request code 0, so either result ends the flow at once.
                        String pattern = CacheData.getValuesByKey(cacheModel.getActivity(), Constant.KEY_PATTERN_LOCK);
                        if(CheckValidate.isEmpty(pattern)) {
                            Intent intentConfigPattern = new Intent(cacheModel.getActivity(), SetPatternActivity.class);
                            cacheModel.getActivity().startActivityForResult(intentConfigPattern, 0);
                        } else {
                            Intent confirmPattern = new Intent(cacheModel.getActivity(), ConfirmPatternActivity.class);
                            cacheModel.getActivity().startActivityForResult(confirmPattern, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        currentStep = STEP_FIRST;
        cacheModel = null;
    }

    @Override
    public void onReceiver(String from, BaseModel model) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_OK, such as a cancel, ends the flow with status 1 whatever the
        // request code, even halfway through a pattern change.
        if(resultCode != Activity.RESULT_OK) {
            // 1 = error status
            cacheModel.setStatus(1);
            uniqueCast(cacheModel);
            onFinish();
        } else {
            // 0 = success status
            cacheModel.setStatus(0);
            switch (requestCode) {
                case 0:
                    uniqueCast(cacheModel);
                    onFinish();
                    break;
                case 1:
                    // Trace for a change: onCreate set STEP_FIRST and the confirm screen returns
                    // OK, so the step becomes STEP_SECOND and the set screen opens under code 1.
                    // Its OK then lands in the else branch and ends the flow with status 0.
                    if (currentStep == STEP_FIRST) {
                        // Old pattern confirmed, now let the user set the new one
                        currentStep = STEP_SECOND;
                        Intent confirmPattern = new Intent(cacheModel.getActivity(), SetPatternActivity.class);
                        cacheModel.getActivity().startActivityForResult(confirmPattern, 1);
                    } else {
                        uniqueCast(cacheModel);
                        onFinish();
                    }
                    break;
                case 2:
                    uniqueCast(cacheModel);
                    onFinish();
                    break;
                // For any other code the status is set to 0, but nothing is broadcast and the
                // module stays open.
                default:
                    break;
            }
        }
    }
}
