/*
 * Builds a list of countries once from a string-array resource and caches it, then answers lookups
 * on it. Each resource entry is split into a dialing code, a short name and a long name, and the
 * list is sorted by long name. The lookups find the device's dialing code from the SIM or network
 * country ISO, the position of a code in the list, and every short name that shares a code. They
 * also check a phone number with libphonenumber and turn a local number into "+" form. The cache
 * is a static field built under the class lock, and resetCountriesList drops it so the next call
 * rebuilds it.
 */
package com.obrono.Utility;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrono.Entity.Country;
import com.obrono.gcloudbackup.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CountryUtils {

	/**
	 * Shared cache, null until the first getAllCountries call; every caller gets this same list
	 * instance, so a change made through one reference is seen by all.
	 */
	private static ArrayList<Country> al_countries;
	/**
	 * Fallback dialing code, returned when neither the SIM nor the network country matches any
	 * entry.
	 */
	private final static String DEFAULT_COUNTRY_CODE = "1";

	/**
	 * Synchronized on the class, like resetCountriesList, so two threads cannot build the list at
	 * once or reset it halfway through a build.
	 */
	public synchronized static  ArrayList<Country> getAllCountries(Context mContext) {
		if (al_countries == null) {
			al_countries = new ArrayList<Country>();
			String row;
			String[] values;
			Country country;
			String[] arr_sCountries_codes = mContext.getResources().getStringArray(R.array.countries_code);
			for (String value : arr_sCountries_codes) {
				row = value;
				// The entry is split on a literal ";" and needs at least three fields; for example
				// "44;GB;United Kingdom" gives code "44", short name "GB" and long name "United
				// Kingdom".
				values = row.split(Pattern.quote(";"));
				country = new Country();
				country.setCode(values[0]);
				country.setShortName(values[1]);
				country.setLongName(values[2]);
				al_countries.add(country);
			}
			// Sorting happens once at build time, so positions from getCountryCodePosInList refer
			// to this alphabetical order.
			sort(al_countries);
		}

		return al_countries;
	}

	/**
	 * 
	 * @param sId
	 * @return resId of variable sId, -1 if not exist
	 */
	@SuppressWarnings("unused")
	private static int getResId(String sId, Class<?> cType) {
		// Looks up a static int field by name on the given class through reflection; a missing
		// field, a field of the wrong type or any other failure gives -1.
		try {
			Field field = cType.getDeclaredField(sId);
			return field.getInt(field);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Sort countries by name
	 * @param list : list of countries
	 */
	private static void sort(List<Country> list) {
		Collections.sort(list, new Comparator<Country>() {
			@Override
			public int compare(Country c1, Country c2) {
				// Uses String.compareTo, which is case-sensitive and orders by character code, not
				// by locale.
				return c1.getLongName().compareTo(c2.getLongName());
			}
		});
	}

	/**
	 * 
	 * @param strPhone
	 *            : phone number to check
	 * @param strCountryCode
	 *            : current country code
	 * @return boolean
	 */
	public static boolean isValidPhoneNumber(Context mContext, String strCountryCode, String strPhone) {
		boolean isValid = false;
		try {
			// A null number or one shorter than 7 characters is rejected without being parsed.
			if (strPhone != null && strPhone.length() >= 7) {
				// One dialing code can belong to several regions, so each matching short name is
				// tried until one of them accepts the number; an unknown code gives an empty list
				// and the result stays false.
				ArrayList<String> al_SortName = CountryUtils.getShortNameFromCountryCode(mContext, strCountryCode);
				for (String SN : al_SortName) {
					com.google.i18n.phonenumbers.PhoneNumberUtil numberUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
					com.google.i18n.phonenumbers.Phonenumber.PhoneNumber oPhone;
					// The "+" and the code are put in front, so the parser reads the country code
					// from the string itself; for example code "44" and phone "7911123456" are
					// parsed as "+447911123456".
					oPhone = numberUtil.parse(("+" + strCountryCode) + strPhone, SN);
					isValid = numberUtil.isValidNumber(oPhone);
					if (isValid) {
						break;
					}
				}
			}
		} catch (Exception e) {
			// A parse failure, such as a NumberParseException on malformed digits, counts as
			// invalid.
			isValid = false;
		}

		return isValid;
	}

	/**
	 * 
	 * @param mContext
	 * @return a current country code of the device
	 */
	public static String getCurCountryCode(Context mContext) {
		ArrayList<Country> al_countries = CountryUtils.getAllCountries(mContext);
		String sCountrySN = null, sCountryCode = DEFAULT_COUNTRY_CODE;
		try {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
				Context.TELEPHONY_SERVICE);
			// If this call or the network fallback throws, the catch below leaves the default "1"
			// in place.
			sCountrySN = tm.getSimCountryIso().toUpperCase(Locale.US).trim();
			// An empty SIM country, for example when there is no SIM, falls back to the network
			// country.
			if (GSUtilities.isNullOrEmpty(sCountrySN)) {
				sCountrySN = tm.getNetworkCountryIso().toUpperCase(Locale.US)
						.trim();
			}
			// Short names are compared without regard to case; the first match in long-name order
			// wins.
			for (Country country : al_countries) {
				if (country.getShortName().equalsIgnoreCase(sCountrySN)) {
					sCountryCode = country.getCode();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sCountryCode;
	}

	/**
	 * 
	 * @param mContext
	 * @param sCountryCode
	 * @return the position of country match this code
	 */
	public static int getCountryCodePosInList(Context mContext, String sCountryCode) {
		// Returns 0 both for a match on the first entry and when nothing matches, so the two cases
		// look the same to a caller.
		int pos = 0;
		ArrayList<Country> al_countries = CountryUtils.getAllCountries(mContext);
		for (Country country : al_countries) {
			if (country.getCode().equalsIgnoreCase(sCountryCode)) {
				return pos;
			}
			pos++;
		}
		return 0;
	}

	/**
	 * get short name from country code
	 * 
	 * @param mContext
	 * @param sCountryCode
	 * @return short name array of this country code
	 */
	public static ArrayList<String> getShortNameFromCountryCode(Context mContext, String sCountryCode) {
		ArrayList<Country> al_countries = CountryUtils.getAllCountries(mContext);
		ArrayList<String> al_country_shortName = new ArrayList<String>();
		for (Country country : al_countries) {
			// Collects every matching short name, in long-name order; no match gives an empty
			// list, never null.
			if (country.getCode().equalsIgnoreCase(sCountryCode)) {
				al_country_shortName.add(country.getShortName());
			}
		}
		return al_country_shortName;
	}

	/**
	 * get the full phone number with country code, the format: +1231231234
	 * @param mContext
	 * @param strPhoneNumber: phone number
	 */
	public static String getFullPhoneNumberWithCountryCode(Context mContext, String strPhoneNumber) {
		String strDisplayName = null, sCurCountryCode = null;
		// A null or empty input returns null.
		if (TextUtils.isEmpty(strPhoneNumber)) {} else if (strPhoneNumber.startsWith("+")) {
			strDisplayName = strPhoneNumber;
		} else if (strPhoneNumber.startsWith("00")) {
			strDisplayName = strPhoneNumber;
			strDisplayName = strDisplayName.substring("00".length());
			strDisplayName = "+" + strDisplayName;

		} else {
			sCurCountryCode = getCurCountryCode(mContext);
			if (!TextUtils.isEmpty(sCurCountryCode)) {
				// One leading trunk zero is dropped before the device's code is added: "07911"
				// with code "44" gives "+447911".
				if (strPhoneNumber.startsWith("0")) {
					strPhoneNumber = strPhoneNumber.substring(1);
				}
				strDisplayName = "+" + sCurCountryCode.concat(strPhoneNumber);
			} else {
				strDisplayName = strPhoneNumber;
			}
		}
		return strDisplayName;
	}

	/**
	 * Dropping the cache makes the next getAllCountries rebuild it from resources; lists already
	 * returned to callers are left as they are.
	 */
	public synchronized static void resetCountriesList() {
		if (al_countries != null) {
			al_countries = null;
		}
	}
}
