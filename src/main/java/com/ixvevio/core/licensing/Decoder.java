/*
 * Decodes a license string into a license type, expiry date, seat count, days left and a table of
 * user fields. The constructor optionally unwraps a contract envelope, decrypts the hex key
 * through LibsodiumNativeWrapper, and splits the plaintext at its first "]" into pipe-separated
 * header fields and semicolon-separated key=value pairs. It then picks a LicenseType from those
 * fields and, for contracts, cross-checks the decrypted data against the envelope in
 * verifyLicence. Any failure along the way surfaces as one Exception with a fixed message.
 */
package com.ixvevio.core.licensing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

public final class Decoder {

	private final LicenseData licence;
	private final LicenseType licenseType;
	private final Date expiryDate;
	private final int seats;
	private final Hashtable<String, String> userData;
	private final int daysLeft;

	final boolean isTrial(){
		return licenseType == LicenseType.Trial;
	}

	final boolean isTrialOrFull(){
		return licenseType == LicenseType.Trial || licenseType == LicenseType.Full;
	}

	/**
	 * Returns "" only for a Decoder built without data; otherwise a missing field yields whatever
	 * Hashtable.get gives for an absent key.
	 */
	public String getUserData(final String fieldName) {
		return userData == null ?"": userData.get(fieldName);
	}

	public enum LicenseType{
		NotSet(1),Trial(2),Full(32),TrialExpired(64),SubscriptionExpired(128),InvalidLicence(255);

		private final int code;

		LicenseType(final int value) {
			this.code = value;
		}
	}

	/**
	 * Package-private empty state: NotSet type, epoch expiry, no seats and null user data.
	 */
	Decoder() {
		licenseType = LicenseType.NotSet;
		expiryDate = new Date(0);
		seats = 0;
		daysLeft = 0;
		userData = null;
		licence = LicenseData.EMPTY;
	}

	public Decoder(String license)  throws Exception {
		LicenseType licenceType = LicenseType.NotSet;
		Date expiryDate;
		int seats;
		int daysLeft;
		Hashtable<String, String> userData;

		LicenseData objectLicence = LicenseData.EMPTY;

		LicenseData extraLicence = null;
		try{

			final String strSignPrefix = "<LICENSECONTRACT>";

			// Upper-casing makes the envelope tag match in any letter case; the inner key replaces
			// the input so the decryption below sees only the key.
			if(license.toUpperCase(Locale.ENGLISH).contains(strSignPrefix)) {
				extraLicence = LicenseData.parseContract(license);
				license = extraLicence.licenseKey;
			}

			// decrypt
			String publicKey = "LICENSE_PUBLIC_KEY_HEX_PLACEHOLDER";
			String secretKey = "LICENSE_SECRET_KEY_HEX_PLACEHOLDER";
			// The first 48 hex characters are the nonce, which decodes to the 24 bytes the wrapper
			// insists on; the rest is ciphertext.
			String nonce = license.substring(0, 48);
			String cipher = license.substring(48);

			byte[] plainTextSecretRolBytes = LibsodiumNativeWrapper.decryptLicence(publicKey, secretKey, nonce, cipher);
			String plainTextSecretRol = new String(plainTextSecretRolBytes, "UTF-8");


			// Header fields by index: [0] expiry as dd-MMM-yyyy, [1] seat count, [3] a short flag
			// whose nonzero value selects the trial branch.
			String Fecha_Serial_Plan = plainTextSecretRol.substring(0, plainTextSecretRol.indexOf(("]")));
			String informationLicence = plainTextSecretRol.substring(plainTextSecretRol.indexOf(("]")) + 1);

			String[] splitLicence = Fecha_Serial_Plan.split(Pattern.quote("|"));

			userData = parseUserData(informationLicence);

			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			expiryDate = simpleDateFormat.parse(splitLicence[0]);
			seats = Integer.parseInt(splitLicence[1]);

			final Date today = new Date();

			final Date subscriptionExpDate = simpleDateFormat.parse(userData.get("SubscriptionValidTo"));

			boolean allowCustomer = Short.parseShort(splitLicence[3]) != 0;

			// The effective expiry is the earlier of the license date and SubscriptionValidTo, and
			// daysLeft is counted to that same date.
			if (subscriptionExpDate.before(expiryDate)) {
				daysLeft = daysUntil(subscriptionExpDate);
				expiryDate = subscriptionExpDate;
			}else {
				daysLeft = daysUntil(expiryDate);
			}

			boolean isDevTeam = userData.get("Customer").equals("DevTeam");

			// Type selection order: this DevTeam key prefix, then a ProductCode without "ANDROID",
			// both give InvalidLicence; a nonzero flag gives Trial or TrialExpired by today's
			// date; otherwise the subscription date is compared with a fixed millisecond
			// timestamp.
			if (isDevTeam && license.startsWith("0f232415280bc19828c6294d90635ebef4fda87f67b7a13ba49e6067458f4270a3ecb4bf8"))
				licenceType = LicenseType.InvalidLicence;
			else {
				final boolean isAndroid = userData.get("ProductCode").contains("ANDROID");

				if (!isAndroid)
					licenceType = LicenseType.InvalidLicence;
				else if (allowCustomer)
					licenceType = today.after(expiryDate) ? LicenseType.TrialExpired : LicenseType.Trial;
				else {
					if (1541660294424L <= subscriptionExpDate.getTime())
						licenceType = LicenseType.Full;
					else
						licenceType = LicenseType.SubscriptionExpired;
				}
			}
			objectLicence = new LicenseData(licenceType, userData.get("Customer"), userData.get("OrderId"),
					seats, expiryDate.getTime(),
					allowCustomer, userData.get("ProductCode"), license);

			objectLicence = verifyLicence(extraLicence, objectLicence);
			
		} catch (Exception ex) {

			licenceType = LicenseType.InvalidLicence;
			expiryDate = new Date(0);
			seats = 0;
			userData = null;
			daysLeft = 0;
			objectLicence = LicenseData.INVALID;
			throw new Exception("Error occurred deserializing the license");
		}

		this.seats = seats;
		this.licenseType = licenceType;
		this.expiryDate = expiryDate;
		this.userData = userData;
		this.daysLeft = daysLeft;
		this.licence = objectLicence;

	}

	/**
	 * Without an envelope the decrypted data stands alone; with one, customer and order id
	 * (case-insensitive), seats and trial flag must all match or the result is INVALID.
	 */
	private LicenseData verifyLicence(LicenseData extraLicence, LicenseData cryptoLic) {
		if(extraLicence == null) {
			return cryptoLic;
		}
		if(cryptoLic.customer.equalsIgnoreCase(extraLicence.customer) &&
				cryptoLic.orderId.equalsIgnoreCase(extraLicence.orderId) &&
				cryptoLic.seats == extraLicence.seats &&
				cryptoLic.isTrial == extraLicence.isTrial){
			return cryptoLic;
		}
		return LicenseData.INVALID;
	}

	/**
	 * Each pair is split at its first "=", so values may contain "="; a pair lacking "=" throws,
	 * and a repeated key keeps its last value.
	 */
	private Hashtable<String, String> parseUserData(String userData) {
		Hashtable<String, String> userDataDic = new Hashtable<String, String>();
			for (String pair : userData.split(Pattern.quote(";"))) {
				String fieldName = pair.substring(0, pair.indexOf("="));
				String value = pair.substring(pair.indexOf("=")+1);
				userDataDic.put(fieldName, value);
			}
		return userDataDic;
	}

	/**
	 * Integer division truncates toward zero: a date 36 hours ahead gives 1 day, and one 12 hours
	 * past gives 0.
	 */
	private static int daysBetween(Long date1, Long date2) {
		final long diff = date1 - date2;
		return (int) (diff / (24 * 60 * 60 * 1000));
	}
	private static int daysUntil(final Date futureDate) {
		long today =  System.currentTimeMillis();
		int days = daysBetween(futureDate.getTime(), today);
		return days;
	}

	final int getDaysLeft(){
		return daysLeft;
	}

	final LicenseType getLicenseType() {
		return licenseType;
	}
}
