package com.elvevan.usbterps.uicomponents.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvevan.usbterps.R;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;

public class TermsConditions extends AppCompatActivity {
	
	private TerpsPreferenceManager terpsPreferenceManager;
	private boolean doubleBackPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);
		TextView licenseValue = findViewById(R.id.license_text);
		
		licenseValue.setText(getCombinedLicenseText());
		
		terpsPreferenceManager = TerpsPreferenceManager.getInstance(this);
		// Check if the user has accepted the terms and conditions
		boolean hasAccepted = terpsPreferenceManager.getBoolean("agreed", false);
		// With "agreed" already stored this screen closes at once, though the layout is still
		// built first.
		if (hasAccepted) {
			// User has already accepted, go directly to the main activity
			goToMainActivity();
		}
	}
	
	private String getCombinedLicenseText() {
		String[] licensePartsArray = getResources().getStringArray(R.array.license_text_parts);
		// The parts are joined as they are; each part carries its own ending.
		return TextUtils.join("", licensePartsArray);
	}
	
	@Override
	public void onBackPressed() {
		Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
		
		if (doubleBackPressed) {
			// Reached only when a press comes within 2000 ms of an earlier one.
			finishAffinity(); //Close the app
		}
		
		doubleBackPressed = true;
		// The reset runs on this thread's looper, so the flag is touched on one thread only.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackPressed = false;
			}
		}, 2000);
	}
	
	public void acceptTermsAndCondition(View view) {
		// Set the flag to indicate that the user has accepted the terms and conditions
		boolean hasAccepted = TerpsPreferenceManager.getInstance(this).getBoolean("agreed", false);
		if (!hasAccepted) {
			// "agreed" must match the key read in onCreate.
			terpsPreferenceManager.put("agreed", true);
		}
		goToMainActivity();
	}
	
	public void rejectTermsAndCondition(View view) {
		finishAffinity();
	}
	
	private void goToMainActivity() {
		// Only finishes this activity; it starts nothing itself.
		finish();
	}
}
