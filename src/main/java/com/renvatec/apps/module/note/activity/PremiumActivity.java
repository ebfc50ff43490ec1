/*
 * Shows the premium upgrade screen and handles the purchase. onCreate uses the dark look when the
 * theme value is 0, wires the buy button to a code-5 billing request and the done button to
 * finish, then sends a code-0 billing request. Every BillingModel reply lands in onReceiver. That
 * method reads the cached "premium" value to swap the buy button for the done button. For a code-5
 * reply reporting the premium product, it also finishes, ends the process and starts
 * SplashActivity.
 */
package com.renvatec.apps.module.note.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.billing.BillingModule;
import com.renvatec.apps.module.billing.model.BillingModel;
import com.renvatec.apps.note.R;
import com.renvatec.apps.note.SplashActivity;

/**
 * In premium activity
 * + Show premium features
 * + Handle purchase event
 */
public class PremiumActivity extends AppCompatActivity implements OnReceiverListener{
    private boolean isShowAds = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply current theme
        int theme = ThemeUtil.getCurrentTheme(this);
        // The theme has to be set before super.onCreate so the layout inflates with it.
        if (theme == 0) {
            this.setTheme(R.style.AppThemeDark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // Add Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.title_upgrade_premium);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Button button = (Button) findViewById(R.id.donate01);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(PremiumActivity.class.getName(), "Donate ...01");
                BillingModel billingModel = new BillingModel(PremiumActivity.this, null);
                // Code 5 is what onReceiver checks to tell a purchase reply apart from the status
                // check sent below.
                billingModel.setRequestCode(5);
                ModMgr.getInstance().startModule(PremiumActivity.this, BillingModule.class, billingModel);
            }
        });
        // Shown instead of the buy button once premium is stored: it closes the screen.
        findViewById(R.id.cp_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Check premium version or not
        BillingModel billingModel = new BillingModel(this, null);
        billingModel.setRequestCode(0);
        // The reply to this request can already hide the buy button if premium is cached.
        ModMgr.getInstance().startModule(this, BillingModule.class, billingModel);

        // Dark theme: all labels and the button turn white, and the feature panel, ad area and
        // button get the bordered grey drawable.
        if (theme == 0) {
            findViewById(R.id.activity_premium).setBackgroundColor(getResources().getColor(R.color.color_black_2));

            TextView textView = (TextView)findViewById(R.id.cp_content);
            textView.setTextColor(Color.WHITE);
            button.setTextColor(Color.WHITE);

            TextView cpText1 = (TextView) findViewById(R.id.cp_text_1);
            cpText1.setTextColor(Color.WHITE);

            TextView cpText2 = (TextView) findViewById(R.id.cp_text_2);
            cpText2.setTextColor(Color.WHITE);

            TextView cpText3 = (TextView) findViewById(R.id.cp_text_3);
            cpText3.setTextColor(Color.WHITE);

            TextView cpText4 = (TextView) findViewById(R.id.cp_text_4);
            cpText4.setTextColor(Color.WHITE);

            TextView cpText5 = (TextView) findViewById(R.id.cp_text_5);
            cpText5.setTextColor(Color.WHITE);

            TextView cpText6 = (TextView) findViewById(R.id.cp_text_6);
            cpText6.setTextColor(Color.WHITE);

            TextView cpText7 = (TextView) findViewById(R.id.cp_text_7);
            cpText7.setTextColor(Color.WHITE);

            findViewById(R.id.cp_feature).setBackgroundResource(R.drawable.custom_border_grey_shadow);
            findViewById(R.id.cp_ads_view).setBackgroundResource(R.drawable.custom_border_grey_shadow);
            button.setBackgroundResource(R.drawable.custom_border_grey_shadow);
        }
    }

    // Option menu on action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // BaseModel listener
    @Override
    public void onReceiver(String modName, BaseModel model) {
        if(model instanceof BillingModel) {

            // Premium is cached as a string under "premium" and compared without case, so "TRUE"
            // also counts. A null value or any other text leaves the buttons as laid out.
            String isPremium = CacheData.getValuesByKey(this, "premium");
            Debug.d(PremiumActivity.class.getName(), "premium: "+isPremium);
            if(isPremium != null && isPremium.equalsIgnoreCase("true")) {
                findViewById(R.id.donate01).setVisibility(View.GONE);
                findViewById(R.id.cp_done_button).setVisibility(View.VISIBLE);
            }

            // Both conditions are needed, so a code-0 status reply never restarts the app even
            // when premium is owned.
            if(((BillingModel)model).isNoteEverythingPremium() && ((BillingModel)model).getRequestCode() == 5) {

                finish();

                android.os.Process.killProcess(android.os.Process.myPid());
                Intent it = new Intent(this, SplashActivity.class);
                startActivity(it);
            }
        }
    }
}
