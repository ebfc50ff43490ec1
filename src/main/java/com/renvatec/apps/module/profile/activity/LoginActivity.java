package com.renvatec.apps.module.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.apps.framework.ui.activity.BaseAppCompatActivity;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.note.R;

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private EditText passwordEditText;
    private EditText newPasswordEditText;
    private EditText confirmNewPasswordEditText;
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String REQUEST_LOCK = "REQUEST_LOCK";
    private Button okButton;
    private Button cancelButton;
    private int requestCode;
    private TextView forgetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        requestCode = getIntent().getIntExtra(REQUEST_LOCK, -1);
        passwordEditText = findViewById(R.id.al_password_edittext);
        newPasswordEditText = findViewById(R.id.al_new_password_edittext);
        confirmNewPasswordEditText = findViewById(R.id.al_confirm_new_password_edittext);

        cancelButton = findViewById(R.id.al_left_button);
        cancelButton.setOnClickListener(this);
        okButton = findViewById(R.id.al_right_button);
        okButton.setOnClickListener(this);
        forgetPwd = findViewById(R.id.al_reset_pwd);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgetPwdIntent = new Intent(LoginActivity.this, ResetLoginActivity.class);
                startActivityForResult(forgetPwdIntent, 100);
                finish();
            }
        });
        // Request codes: 4 = verify login, 5 = set a new password, 6 = change the password
        switch (requestCode) {
            case 4:
                newPasswordEditText.setVisibility(View.GONE);
                confirmNewPasswordEditText.setVisibility(View.GONE);
                break;
            case 5:
                passwordEditText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(okButton)) { //Save
            switch (requestCode) {
                case 4:
                    String existPassword = CacheData.getValuesByKey(this, KEY_PASSWORD);
                    if (CheckValidate.isNotEmpty(existPassword)) {
                        String currentPassword = passwordEditText.getText().toString();
                        currentPassword = String.valueOf(currentPassword.hashCode());
                        if (existPassword.equals(currentPassword)) {
                            finishSuccessfully();
                        } else {
                            Toast.makeText(this, R.string.profile_login_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 5:
                    String firstPassword = newPasswordEditText.getText().toString();
                    String confirmPassword = confirmNewPasswordEditText.getText().toString();
                    if (firstPassword.equals(confirmPassword)) {
                        CacheData.addKey(this, KEY_PASSWORD, String.valueOf(firstPassword.hashCode()));
                        Toast.makeText(this, R.string.profile_msg_new_password, Toast.LENGTH_SHORT).show();
                        finishSuccessfully();
                    } else {
                        Toast.makeText(this, R.string.profile_msg_not_match_password, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    String oldPassword = passwordEditText.getText().toString();
                    String newPass = newPasswordEditText.getText().toString();
                    String confirmNewPass = confirmNewPasswordEditText.getText().toString();
                    String savePass = String.valueOf(oldPassword.hashCode());
                    String currentPass = CacheData.getValuesByKey(this, KEY_PASSWORD);
                    if (savePass.equals(currentPass)) {
                        if (newPass.equals(confirmNewPass)) {
                            CacheData.addKey(this, KEY_PASSWORD, String.valueOf(newPass.hashCode()));
                            Toast.makeText(this, R.string.profile_msg_change_password, Toast.LENGTH_SHORT).show();
                            finishSuccessfully();
                        } else {
                            Toast.makeText(this, R.string.profile_msg_not_match_password, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.profile_msg_wrong_old_password, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        } else if (cancelButton.equals(view)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishSuccessfully() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
