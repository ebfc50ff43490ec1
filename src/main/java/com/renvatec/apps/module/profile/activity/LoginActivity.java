/*
 * Asks for, sets or changes the profile password, in the mode given by the REQUEST_LOCK extra.
 * onCreate hides the fields that mode does not use, and onClick runs the matching check on OK. The
 * password is stored under KEY_PASSWORD in CacheData as a salt and PBKDF2 hash from hashPassword.
 * isSavedPassword also accepts an older unsalted form, which a successful login rewrites. Success
 * sets RESULT_OK and finishes; cancel and back set RESULT_CANCELED, which ProfileModule reports as
 * STATUS_FAIL. A failed check only shows a toast and leaves the screen open.
 */
package com.renvatec.apps.module.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.apps.framework.ui.activity.BaseAppCompatActivity;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.profile.model.ProfileModel;
import com.renvatec.apps.note.R;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
        // Falls back to -1 when the extra is missing; no case matches it, so every field stays
        // visible and OK does nothing.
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
                // This screen closes straight away without setResult, so its own caller receives
                // RESULT_CANCELED.
                finish();
            }
        });
        // Request codes: 4 = verify login, 5 = set a new password, 6 = change the password
        switch (requestCode) {
            case ProfileModel.REQUEST_LOGIN:
                newPasswordEditText.setVisibility(View.GONE);
                confirmNewPasswordEditText.setVisibility(View.GONE);
                break;
            case ProfileModel.REQUEST_NEW_PASSWORD:
                passwordEditText.setVisibility(View.GONE);
                break;
            // REQUEST_CHANGE_PASSWORD lands here and keeps all three fields visible.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(okButton)) { //Save
            switch (requestCode) {
                case ProfileModel.REQUEST_LOGIN:
                    String existPassword = CacheData.getValuesByKey(this, KEY_PASSWORD);
                    // With nothing saved, OK in login mode does nothing at all, not even a toast.
                    if (CheckValidate.isNotEmpty(existPassword)) {
                        String currentPassword = passwordEditText.getText().toString();
                        if (isSavedPassword(existPassword, currentPassword)) {
                            // Saved again, so a password kept in the old form moves to the salted one
                            CacheData.addKey(this, KEY_PASSWORD, hashPassword(currentPassword));
                            finishSuccessfully();
                        } else {
                            Toast.makeText(this, R.string.profile_login_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case ProfileModel.REQUEST_NEW_PASSWORD:
                    String firstPassword = newPasswordEditText.getText().toString();
                    String confirmPassword = confirmNewPasswordEditText.getText().toString();
                    // Only the two fields are compared with each other; what gets stored is the
                    // salted form, never the typed text.
                    if (firstPassword.equals(confirmPassword)) {
                        CacheData.addKey(this, KEY_PASSWORD, hashPassword(firstPassword));
                        Toast.makeText(this, R.string.profile_msg_new_password, Toast.LENGTH_SHORT).show();
                        finishSuccessfully();
                    } else {
                        Toast.makeText(this, R.string.profile_msg_not_match_password, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ProfileModel.REQUEST_CHANGE_PASSWORD:
                    String oldPassword = passwordEditText.getText().toString();
                    String newPass = newPasswordEditText.getText().toString();
                    String confirmNewPass = confirmNewPasswordEditText.getText().toString();
                    String currentPass = CacheData.getValuesByKey(this, KEY_PASSWORD);
                    // If no password is saved, currentPass is null and isSavedPassword returns
                    // false, so the wrong-old-password toast shows.
                    if (isSavedPassword(currentPass, oldPassword)) {
                        if (newPass.equals(confirmNewPass)) {
                            CacheData.addKey(this, KEY_PASSWORD, hashPassword(newPass));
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

    /**
     * The password is kept as "salt:hash", PBKDF2 with a random salt, both in Base64.
     */
    private static String hashPassword(String password) {
        // A fresh 16-byte salt per call means the same password saved twice gives two different
        // strings. That is why isSavedPassword re-hashes with the stored salt instead of calling
        // this method.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // 10000 iterations and a 256-bit key give 32 hash bytes. Base64 turns the 16-byte salt
            // into 24 characters and the hash into 44, so the stored value is 69 characters long,
            // and NO_WRAP keeps newlines out of it.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm becomes an unchecked exception that propagates out of the
            // click handler.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A saved value without a salt is a password saved before as its String hash code.
     */
    private static boolean isSavedPassword(String saved, String password) {
        // Base64 output never contains ':', so the first colon splits salt from hash; a null saved
        // value takes the old-form path and compares unequal.
        int colon = saved == null ? -1 : saved.indexOf(':');
        if (colon < 0) {
            // Old-form example: "a".hashCode() is 97, so a saved "97" matches the password "a".
            return String.valueOf(password.hashCode()).equals(saved);
        }
        byte[] salt = Base64.decode(saved.substring(0, colon), Base64.NO_WRAP);
        // Re-hashing with the saved salt rebuilds the exact stored string when the password is
        // right, so the whole salt:hash text is compared; differing lengths give false.
        return MessageDigest.isEqual(saved.getBytes(), hashPassword(password, salt).getBytes());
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
