/*
 * Edits a ten-entry phone book that arrives and leaves as one string. onCreate splits the "dhb"
 * extra into entries by '-' and each entry into phone and name by ',', filling one input pair per
 * entry. confirm joins all ten pairs back into that format and returns it as the "dhbs" result
 * with RESULT_OK. onResult fills customer text views from a JSON reply with state 0.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBook extends Activity implements SoapWebService.ResultListener {

    private EditText[] nameInputs, phoneInputs;

    /**
     * Parallel to phoneIds: index i holds row i's name and phone, so both arrays must keep the
     * same length and order.
     */
    private int[] nameIds = {R.id.et_name1, R.id.et_name2, R.id.et_name3, R.id.et_name4, R.id.et_name5, R.id.et_name6, R.id.et_name7, R.id.et_name8, R.id.et_name9, R.id.et_name10
    };

    private int[] phoneIds = {R.id.et_phone1, R.id.et_phone2, R.id.et_phone3, R.id.et_phone4, R.id.et_phone5, R.id.et_phone6, R.id.et_phone7, R.id.et_phone8, R.id.et_phone9, R.id.et_phone10
    };

    private String contactsExtra;

    /**
     * Stays null when the extra is missing or has 4 characters or fewer, leaving every row empty.
     */
    String[] contactEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.phonebook);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        contactsExtra = getIntent().getStringExtra("dhb");

        if (contactsExtra != null && contactsExtra.length() > 4) {
            contactEntries = contactsExtra.split("-");
        }

        nameInputs = new EditText[nameIds.length];
        phoneInputs = new EditText[phoneIds.length];

        for (int i = 0; i < nameIds.length; i++) {
            nameInputs[i] = findViewById(nameIds[i]);
            // Hint is the name label plus a 1-based row number.
            nameInputs[i].setHint(getResources().getString(R.string.name) + (i + 1));
            phoneInputs[i] = findViewById(phoneIds[i]);

            // Rows past the last parsed entry stay empty; "111,A-222,B" fills only rows 1 and 2.
            if (contactEntries != null && contactEntries.length >= i + 1 && contactEntries[i] != null) {
                // A saved empty row "," splits to zero parts and leaves both fields empty; "111,"
                // gives one part, so only the phone is set.
                String[] entry = contactEntries[i].split(",");
                if (entry != null && entry.length >= 1) {
                    phoneInputs[i].setText(entry[0]);
                }
                if (entry != null && entry.length >= 2) {
                    nameInputs[i].setText(entry[1]);
                }
            }
        }
    }

    private void confirm() {
        String name_phones = "";

        // Every row is written, empty or not, phone then name, with '-' only between rows: rows
        // ("111","A") and ("","") give "111,A-,".
        for (int i = 0; i < phoneIds.length; i++) {
            name_phones += phoneInputs[i].getText().toString() + "," + nameInputs[i].getText().toString();
            if (i < phoneIds.length - 1) {
                name_phones += "-";
            }
        }

        // The string is only handed back to the caller; nothing is sent from here.
        Intent it = new Intent();
        it.putExtra("dhbs", name_phones);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    @Override
    public void onResult(String action, int taskId, String result) {
        try {
            JSONObject json = new JSONObject(result);
            int state = json.getInt("state");
            // Only state 0 fills the fields; any other state shows a load error toast.
            if (state == 0) {
                ((TextView) findViewById(R.id.textView_customername)).setText(json.getString("name"));
                ((TextView) findViewById(R.id.textView_username)).setText(json.getString("loginName"));
                ((TextView) findViewById(R.id.textView_contact)).setText(json.getString("contact"));
                ((TextView) findViewById(R.id.textView_contactphone)).setText(json.getString("phone"));
                ((TextView) findViewById(R.id.textView_email)).setText(json.getString("email"));
                ((TextView) findViewById(R.id.textView_address)).setText(json.getString("address"));
            } else {
                Toast.makeText(this, R.string.getdataerror, 3000).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
