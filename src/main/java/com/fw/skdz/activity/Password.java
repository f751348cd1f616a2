/*
 * Lets the user change a password after checking the three inputs locally. The save button rejects
 * an empty old or new password, a new one shorter than six characters, or a confirmation that
 * differs, each with its own toast. Only then are the old and new passwords sent. The stored login
 * type picks the service: type 0 uses UpdateUserPass with the user id, any other type uses
 * UpdateDevicePass with the selected device. onResult treats a reply of 1 as success.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.util.HashMap;

public class Password extends Activity implements SoapWebService.ResultListener {

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.password);

        oldPasswordInput = findViewById(R.id.editText_password);

        newPasswordInput = findViewById(R.id.editText_newpassword);

        confirmPasswordInput = findViewById(R.id.editText_newpassword2);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure; all use trimmed text, so "
                // abc12 " counts as 5 characters and fails the length check.
                if (oldPasswordInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(Password.this, R.string.old_password_cannot_be_empty, 3000).show();
                } else if (newPasswordInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(Password.this, R.string.new_password_cannot_be_empty, 3000).show();
                } else if (newPasswordInput.getText().toString().trim().length() < 6) {
                    Toast.makeText(Password.this, R.string.new_password_length_error, 3000).show();
                } else if (!confirmPasswordInput.getText().toString().trim().equals(newPasswordInput.getText().toString().trim())) {
                    Toast.makeText(Password.this, R.string.confirm_password_error, 3000).show();
                } else {
                    // Login type 0 changes the account password; every other value changes the
                    // selected device's password.
                    if (AppConfig.getInstance(Password.this).getLoginType() == 0) {
                        SoapWebService request = new SoapWebService(Password.this, 0, true, "UpdateUserPass");
                        HashMap<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("UserID", AppConfig.getInstance(Password.this).getUserId());
                        // Trimmed values are sent, matching what the checks above tested.
                        parameters.put("OldPass", oldPasswordInput.getText().toString().trim());
                        parameters.put("NewPass", newPasswordInput.getText().toString().trim());
                        request.addListener(Password.this);
                        request.requestAsync(parameters);
                    } else {
                        SoapWebService request = new SoapWebService(Password.this, 0, true, "UpdateDevicePass");
                        HashMap<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("DeviceID", AppConfig.getInstance(Password.this).getSelectedDevice());
                        parameters.put("OldPass", oldPasswordInput.getText().toString().trim());
                        parameters.put("NewPass", newPasswordInput.getText().toString().trim());
                        request.addListener(Password.this);
                        request.requestAsync(parameters);
                    }
                }
            }
        });
    }

    @Override
    public void onResult(String action, int taskId, String result) {
        // The reply has to be a plain integer; 1 means the change was accepted.
        if (Integer.parseInt(result) == 1) {
            // The stored password is replaced only when login is remembered, keeping the saved one
            // equal to the new password.
            if (AppConfig.getInstance(this).isLoginRemember()) {
                AppConfig.getInstance(this).setUserPass(newPasswordInput.getText().toString().trim());
            }
            Toast.makeText(Password.this, R.string.change_password_success, 3000).show();
            // Closes only on success; after a failure the inputs stay filled for another try.
            finish();
        } else {
            Toast.makeText(Password.this, R.string.change_password_fail, 3000).show();
        }
    }

}
