/*
 * Clears the saved password and all pattern-lock data once the user shows access to the saved
 * account email through a mailed code. Pressing the button first requires the typed email to match
 * the saved one, ignoring case; otherwise a dialog opens. With the checkbox clear, it then posts
 * the email and a new code to the reset service, and getNameValuePair, which builds those
 * parameters, also saves that code under "code_verify". With the checkbox ticked, it compares the
 * typed code with the saved one and, on a match, deletes the stored keys and finishes.
 */
package com.renvatec.apps.module.profile.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.Utility;
import com.renvatec.apps.module.patternlock.define.Constant;
import com.renvatec.apps.note.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A screen that resets the saved password and pattern lock via a code sent by email.
 */
public class ResetLoginActivity extends AppCompatActivity implements View.OnClickListener, IUrlDownload {
    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mCodeView;
    private Button mResetButton;
    private CheckBox mCheckBox;
    private TextInputLayout mLayoutCodeView;
    /**
     * Service endpoint that receives the parameters built by getNameValuePair.
     */
    private static final String URL_REQUEST_RESET_PWD = "https://notes-service.example/mail/resetpwd";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_login);
        mEmailView = findViewById(R.id.arl_email);
        mCodeView = findViewById(R.id.arl_password);
        mResetButton = findViewById(R.id.arl_reset);
        mCheckBox = findViewById(R.id.arl_show_reset_pwd);
        mLayoutCodeView = findViewById(R.id.arl_layout_password);
        mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticking switches the screen to entering the mailed code; clearing switches it
                // back to sending one.
                if(isChecked) {
                    mLayoutCodeView.setVisibility(View.VISIBLE);
                    mResetButton.setText(R.string.action_verify);
                } else {
                    mLayoutCodeView.setVisibility(View.GONE);
                    mResetButton.setText(R.string.action_sign_in);
                }
            }
        });
        mResetButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.equals(mResetButton)) {
            String email = CacheData.getValuesByKey(this, "kgde");
            // The typed email is not trimmed, so spaces around it make the match fail.
            String inputEmail = mEmailView.getText().toString();
            if(email != null && !email.isEmpty()) {
                if(!email.equalsIgnoreCase(inputEmail)) {
                    DialogUtils.showDialog(this, null, DialogUtils.TYPE_RESET_PWD);
                } else {
                    requestResetPwd();
                }
            } else {
                // No account email is saved, so there is no address the code may go to
                DialogUtils.showDialog(this, null, DialogUtils.TYPE_RESET_PWD);
            }

        }
    }

    private void requestResetPwd() {
        if(mCheckBox.isChecked()) {
            // This is the code saved by the latest getNameValuePair call; each send replaces it,
            // so only the newest mailed code works.
            String codeServer = CacheData.getValuesByKey(this, "code_verify");
            if(codeServer != null) {
                codeServer = codeServer.trim();
            }
            String codeClient = mCodeView.getText().toString().trim();
            // Both codes are trimmed and compared ignoring case; a missing or empty saved code
            // rejects any input, even an empty one.
            if(codeServer != null && !codeServer.isEmpty() && codeServer.equalsIgnoreCase(codeClient)) {
                CacheData.deleteKey(this, LoginActivity.KEY_PASSWORD);
                CacheData.deleteKey(this, Constant.KEY_NUM_FAILED_ATTEMPTS);
                CacheData.deleteKey(this, Constant.KEY_PATTERN);
                CacheData.deleteKey(this, Constant.KEY_PATTERN_LOCK);
                CacheData.deleteKey(this, Constant.KEY_STAGE);
                CacheData.deleteKey(this, "key_bootup_pattern");
                CacheData.deleteKey(this, "saved_pwd");
                CacheData.deleteKey(this, "saved_pattern");
                // The code is deleted too, so it works only once.
                CacheData.deleteKey(this, "code_verify");
                Toast.makeText(this, R.string.prompt_success, Toast.LENGTH_LONG).show();
                // finish runs without setResult, so a caller that started this screen for a result
                // receives RESULT_CANCELED.
                finish();
            } else {
                Toast.makeText(this, R.string.profile_login_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            UrlDownloadContentHelper.download(this, this, URL_REQUEST_RESET_PWD);
        }
    }

    @Override
    public void downloadSuccess(String url, String response) {
        // The toast is posted to the UI thread, where Toast must be shown; the response body
        // itself is not read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResetLoginActivity.this, R.string.prompt_reset_password, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void downloadFail(String url) {

    }

    @Override
    public boolean allowCache() {
        return false;
    }

    @Override
    public List<NameValuePair> getNameValuePair(String url) {
        String email = mEmailView.getText().toString();
        // Verification code that the server mails to the user
        String code = Utility.md5(new SecureRandom().nextLong() + email);
        CacheData.addKey(this, "code_verify", code);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("code_verify", code));
        return params;
    }
}
