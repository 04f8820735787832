/*
 * Checks EmailDetailsActivity's address validation and its memory of the last list sent. An empty
 * zip in the cache's Terps folder is passed as the attachmentPath and filename extras. Several
 * malformed lists are tried, and none may start an activity. A good list with stray spaces and a
 * trailing semicolon is then sent as exactly two addresses. After that a bad list is tried, and a
 * fresh screen shows the good list exactly as it was typed.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EmailDetailsActivityTest {

    /**
     * Send refuses a list with any malformed address; the last list sent is offered next time.
     */
    @Test
    public void sendRefusesMalformedAddressesAndKeepsTheLastGoodList() throws Exception {
        Application application = Host.prepare();
        // The attachment is shared as a content URI, so FileProvider must see this test's cache
        // folder.
        DataLogExportsTest.forgetFileProviderRoots();
        DataLogExportsTest.install("mail.Compose", Intent.ACTION_SEND, "message/rfc822");
        File zip = new File(new File(application.getCacheDir(), "Terps"), "TERPS data log - 01-01-2024 10.00.00.zip");
        zip.getParentFile().mkdirs();
        zip.createNewFile();
        Intent intent = new Intent(application, EmailDetailsActivity.class)
                .putExtra("attachmentPath", zip.getAbsolutePath()).putExtra("filename", zip.getName());
        EmailDetailsActivity email = Robolectric.buildActivity(EmailDetailsActivity.class, intent).setup().get();
        EditText addresses = email.findViewById(R.id.editText_email);
        TextView help = email.findViewById(R.id.tv_emailHelp);

        // The bad lists are: empty, an empty item between two semicolons, a domain without a dot,
        // and an address without an at sign.
        for (String malformed : new String[]{"", "a@b.com;;c@d.org", "a@b.com; c@d", "a.b.com"}) {
            addresses.setText(malformed);
            email.findViewById(R.id.btn_sendEmail).performClick();
            // The input is passed as the assertion message, so a failure names the list that got
            // through.
            assertEquals(malformed, email.getString(R.string.invalid_email), help.getText().toString());
            assertEquals(Color.RED, help.getCurrentTextColor());
        }
        assertNull(shadowOf(email).getNextStartedActivity());
        // Tapping the field replaces the red error with the multiple-address help text.
        addresses.performClick();
        assertEquals(email.getString(R.string.multiple_email_help), help.getText().toString());

        // Spaces around items and a trailing semicolon are dropped, which leaves exactly two
        // addresses.
        addresses.setText(" a@b.com ;c@d.org; ");
        email.findViewById(R.id.btn_sendEmail).performClick();
        Intent mail = shadowOf(email).getNextStartedActivity();
        assertArrayEquals(new String[]{"a@b.com", "c@d.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(email.getString(R.string.data_log_export_file_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // "x@y" has no dot in its domain, so it is refused like "c@d" above and must not replace
        // the stored list.
        addresses.setText("x@y");
        email.findViewById(R.id.btn_sendEmail).performClick();

        EmailDetailsActivity again = Robolectric.buildActivity(EmailDetailsActivity.class, intent).setup().get();
        // The restored text is the last list that was sent, kept verbatim with its spaces and
        // semicolons.
        assertEquals(" a@b.com ;c@d.org; ", ((EditText) again.findViewById(R.id.editText_email)).getText().toString());
    }
}
