/*
 * Collects recipient addresses and emails an exported file as an attachment. onCreate shows the
 * name from the "filename" extra and pre-fills the address field with the text stored under the
 * preference key "a_sample_key". On send, the addresses are parsed and validated, the
 * "attachmentPath" extra is resolved to a canonical file and turned into a FileProvider URI, and
 * TerpsAppUtil composes the email. The raw address text is then saved under the same key for next
 * time, while invalid input turns the help text red until the field is tapped.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.utils.TerpsAppUtil;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.elvevan.usbterps.utils.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class EmailDetailsActivity extends AppCompatActivity {

    private Button btnSendEmail, btnClose;
    private EditText emailAddresses;
    private TextView emailHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_details);

        btnSendEmail = findViewById(R.id.btn_sendEmail);
        btnClose = findViewById(R.id.btn_closeEmail);
        emailAddresses = findViewById(R.id.editText_email);
        emailHelp = findViewById(R.id.tv_emailHelp);
        EditText subject = findViewById(R.id.editText_subject);
        // The subject field is display only; the subject actually sent comes from the export name
        // resource.
        subject.setEnabled(false);
        TextView filename = findViewById(R.id.tv_filename);

        filename.setText(getIntent().getStringExtra("filename"));

        // Pre-fill happens only when a non-empty value was saved by an earlier send.
        if(!TextUtils.isEmpty(TerpsPreferenceManager.getInstance(getApplicationContext()).getString("a_sample_key"))) {
            emailAddresses.setText(TerpsPreferenceManager.getInstance(this)
                    .getString("a_sample_key"));
        }

        setOnClickListeners();
    }

    private void setOnClickListeners() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw text is split into separate addresses, and every one must pass
                // validation before anything is sent.
                String[] parsedEmailAddresses = TerpsAppUtil.getParsedEmailAddresses(emailAddresses.getText().toString());
                if (ValidationUtils.areValidEmailAddresses(parsedEmailAddresses)) {
                    String emailSubject = getString(R.string.data_log_export_file_name);
                    String emailAttachmentPath = getIntent().getStringExtra("attachmentPath");
                    Uri emailAttachmentUri;
                    // The path APIs exist only from API 26; below it the canonical path alone
                    // resolves the file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Making the path absolute and normalizing it removes "." and ".."
                        // segments before the canonical path is taken.
                        Path path = Paths.get(emailAttachmentPath);
                        path = path.toAbsolutePath();
                        emailAttachmentPath = path.normalize().toString();
                    }
                    try {
                        File file = new File(emailAttachmentPath);
                        // The canonical path also resolves symbolic links; FileProvider throws
                        // IllegalArgumentException for a file outside the roots configured for its
                        // authority.
                        file = new File(file.getCanonicalPath());
                        emailAttachmentUri = FileProvider.getUriForFile(EmailDetailsActivity.this, ApplicationConstants.EmailDetailsActivityConstants.FILE_PROVIDER_AUTHORITY, file);
                        TerpsAppUtil.composeEmail(EmailDetailsActivity.this, parsedEmailAddresses, emailSubject, emailAttachmentUri);

                        // Saved only after the email is composed, so addresses that failed
                        // validation are never stored.
                        TerpsPreferenceManager
                                .getInstance(getApplicationContext())
                                .put("a_sample_key", emailAddresses.getText().toString());
                    } catch (IOException e) {
                        // getCanonicalPath can throw IOException, which is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                } else {
                    indicateEmailValidationError();
                }
            }
        });

        // Tapping the field restores the grey help text after a validation error.
        emailAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEmailHelp();
            }
        });
    }

    private void indicateEmailValidationError() {
        emailHelp.setText(R.string.invalid_email);
        emailHelp.setTextColor(Color.RED);
    }

    private void resetEmailHelp() {
        emailHelp.setText(R.string.multiple_email_help);
        emailHelp.setTextColor(Color.GRAY);
    }
}
