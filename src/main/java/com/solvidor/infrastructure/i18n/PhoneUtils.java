package com.solvidor.infrastructure.i18n;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.ShortNumberInfo;

import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers over the b6 phone-number library. The as-you-type formatter and its region are
 * shared, unsynchronized static state.
 */
public class PhoneUtils 
{
	@Deprecated
	public enum eNumberType
	{
		Regular,TollFree,Emergency, dialThru, Error, FeatureCode
	}
	
	private static PhoneNumberUtil phoneNumberUtil=PhoneNumberUtil.getInstance();
	private static ShortNumberInfo emergencyNumberUtil = ShortNumberInfo.getInstance();
	private static AsYouTypeFormatter asYouTypeFormatter;
	private static String formatterRegion;
	
	//this holds a phone number with its DTMF
	public static class PhoneNumberWithDTMF
	{
		private String phoneNumber;
		private String dtmf;
		
		public PhoneNumberWithDTMF(String phoneNumber, String dtmf)
		{
			this.phoneNumber = phoneNumber;
			this.dtmf = dtmf;
		}
		
		public String getDTMF()
		{
			return dtmf;
		}
		
		public String getPhoneNumber()
		{
			return phoneNumber;
		}
		
		public String getPhoneNumberWithDTMF()
		{
			return phoneNumber + dtmf;
		}
	}
	
	/**
	 * Will check a given input for validity.<br>
	 * @return the type of the input string
	 */
	@Deprecated
	public static eNumberType basicNumberVerification(String contactNumber, String isoCountryName)
	{
		// Checks run in this order: empty gives Error; a leading '*' gives FeatureCode; 7
		// characters or fewer go through the short-number rules; 41 or more give Error; anything
		// else must be digits with an optional leading '+'. Examples: "123" (not an emergency
		// number) gives dialThru, "12345" gives Error, and "+15551234567" gives Regular.
		if(StringUtils.isNullOrEmpty(contactNumber)) 
			return eNumberType.Error;
		
		else
		{
			if(contactNumber.startsWith("*"))
				return eNumberType.FeatureCode;
				
			else if (contactNumber.length() <= 7)
			{
				// Emergency is tested before the 3-character rule, so a short emergency number
				// returns Emergency, not dialThru.
				if(isEmergencyNumber(contactNumber,isoCountryName))
					return eNumberType.Emergency;
				
				else if(contactNumber.length()<=3)
					return eNumberType.dialThru;
				
				else 
					return eNumberType.Error;
			}
			
			else if (contactNumber.length()>=41)
				return eNumberType.Error;
			else //check that the number holds digits only, apart from a leading '+'
			{
				if(contactNumber.startsWith("+"))
				{
					if(TextUtils.isDigitsOnly(contactNumber.substring(1)))
						return eNumberType.Regular;
					else 
						return eNumberType.Error;
				}
				
				else
				{
					if(TextUtils.isDigitsOnly(contactNumber))
						return eNumberType.Regular;
					else
						return eNumberType.Error;
				}
			}
		}
	}
	
	public static void formatAsYouType(Editable editText, String IsoCountryName)
	{
		Logger.get().debug("formatAsYouType() edtText=%s region=%s",editText, IsoCountryName);
		
		// The formatter is rebuilt only when the region changes, compared case-insensitively.
		// IsoCountryName must not be null.
		if(asYouTypeFormatter==null || !IsoCountryName.equalsIgnoreCase(formatterRegion))
		{
			Logger.get().debug("Getting mAsYouTypeFormater");
			asYouTypeFormatter=phoneNumberUtil.getAsYouTypeFormatter(IsoCountryName);
			formatterRegion=IsoCountryName;
		}
		char[] chars = editText.toString().toCharArray();
		String internationalNumber = "";
		// Characters are fed in order and only the output after the last one is kept. Empty text
		// leaves the field empty.
		for (char c : chars) 
		{
			 internationalNumber = asYouTypeFormatter.inputDigit(c);
		}
		
		editText.clear();
		editText.append(internationalNumber);
		// Clearing resets the cached formatter, because each call re-feeds the whole text from the
		// start.
		asYouTypeFormatter.clear();
	}
	
	public static int getCountryCode(String isoCountryName)
	{
		// isoCountryName must not be null.
		int countryCode=phoneNumberUtil.getCountryCodeForRegion(isoCountryName.toUpperCase());
		Logger.get().debug("PhoneUtils:getCountryCode() - country code=" + countryCode + ",isoCountryName=" + isoCountryName);
		
		return countryCode;
	}
	
	/** 
	 * @return returns the enum PhoneNumberType type of the number if exists, else returns null
	 */
	public static PhoneNumberUtil.PhoneNumberType getE164NumberType(String e164Number)
	{
		String num = e164Number;
		// Region "ZZ" supplies no default country, so the input must carry its own country code to
		// parse.
		PhoneNumber pn=parsePhoneNumber(num,"ZZ");
		if(pn!= null)
		{
			return phoneNumberUtil.getNumberType(pn);
		}
		
		return null;
	}
	
	/** 
	 * @return returns the ISO 3166-1 alpha-2 region code for the given country calling code.
	 */
	public static String getISOCountryName(int countryCode)
	{			
		String countryName=phoneNumberUtil.getRegionCodeForCountryCode(countryCode);
		Logger.get().debug("PhoneUtils:getCountryName() - country code=" + countryCode + ",isoCountryName=" + countryName);
		
		return countryName;
	}
	
	/**
	 * @return returns the ISOCountryName OR NULL if countryName can't be retrieved
	 */
	public static String getRegionForNumber(String ContactNumber)
	{		
		PhoneNumber pn=parsePhoneNumber(ContactNumber,"ZZ");
		if(pn!=null)
		{
			return phoneNumberUtil.getRegionCodeForNumber(pn);
		}
		return null;
	}
	
	
	/**
	 * isoCountryName must not be null.
	 */
	public static boolean isEmergencyNumber(String validatedPhoneNumber, String isoCountryName)
	{
		//the emergency check requires the ISO country code in upper case.
		return emergencyNumberUtil.isEmergencyNumber(validatedPhoneNumber, isoCountryName.toUpperCase(Locale.ENGLISH));
	}
	
	public static boolean isMobileNumber(String e164Number)
	{
		PhoneNumberUtil.PhoneNumberType typeOfNumber = getE164NumberType(e164Number);
		// FIXED_LINE_OR_MOBILE counts as mobile. A number that fails to parse has a null type and
		// so gives false.
		return (typeOfNumber==PhoneNumberUtil.PhoneNumberType.MOBILE || typeOfNumber==PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
	}
	
	/**
	 * @param phoneNumberToValidate the phone number to validate
	 * @param region  the given phonenumber is supposed to belong to
	 * @return null if the number can't be parsed or is invalid, otherwise the parsed PhoneNumber object
	 */
	public static PhoneNumber isValidNumber(String phoneNumberToValidate, String region)
	{
		PhoneNumber pn=parsePhoneNumber(phoneNumberToValidate, region);
		if(pn!=null && phoneNumberUtil.isValidNumber(pn))
		{
			return pn;
		}
		
		return null;
	}
	
	/**
	 * Will parse the given phone number to e164.<br>
	 * @param preParsedPhoneNumber the phone number to parse
	 * @param isoCountryName  the given phonenumber is supposed to belong to
	 * @param returnPhoneNumberIfFailToParse return the phone number even if we failed to parse it.
	 * @return Formatted phone number, or the same one passed to the function if parsing failed and "returnPhoneNumberIfFailToParse" is true
	 */

	public static String parseE164WithFallBack(String preParsedPhoneNumber, String isoCountryName, boolean returnPhoneNumberIfFailToParse)
	{
		String parsedE164 = parseToE164(preParsedPhoneNumber,isoCountryName);
		
		// A successful parse always wins. On failure, the original text comes back when
		// returnPhoneNumberIfFailToParse is true, and null when it is false.
		return parsedE164 != null || !returnPhoneNumberIfFailToParse ? parsedE164 : preParsedPhoneNumber;
	}
	
	/**
	 * Will parse the given phone number.
	 * @param phoneNumberToParse the phone number to parse
	 * @param isoRegion case insensitive - "US" or "us"
	 * @return null if number can't be parsed
	 */
	public static PhoneNumber parsePhoneNumber(String phoneNumberToParse, String isoRegion)
	{
		// A null number or region returns null without logging. Parse failures are logged at info
		// level and also return null.
		if(phoneNumberToParse == null || isoRegion==null)
			return null;
		
		try
		{
			PhoneNumber pn = phoneNumberUtil.parse(phoneNumberToParse, isoRegion.toUpperCase(Locale.ENGLISH));
			return pn;
		}
		catch(NumberParseException e)
		{
			Logger.get().info("PhoneUtils.parsePhoneNumber failed. phoneNumberToParse=%s, Region=%s, Message[%s]", phoneNumberToParse, isoRegion,e.getMessage());
			return null;
		}
	}
	
	/**
	 * parses string number to PhoneNumberWithDTMF
	 * @param phoneNumberToParse e.g. 5550100,,,,2# is parsed into number=5550100 and DTMF=,,,,2#
	 * @param isoRegion case insensitive - "US" or "us"
	 * @return the phone number and its DTMF. the number is kept as is if it can't be parsed to e164
	 */
	public static PhoneNumberWithDTMF parsePhoneNumberToPhoneNumberWithDTMF(String phoneNumberToParse, String isoRegion)
	{
		String dtmf = PhoneNumberUtils.extractPostDialPortion(phoneNumberToParse);
		
		if(!dtmf.equals(""))
		{
			// Pattern.quote makes the DTMF text match literally; otherwise a '*' in it would act
			// as a regex quantifier.
			String[] split = phoneNumberToParse.split(Pattern.quote(dtmf));
			// When the whole input is DTMF, split drops the trailing empty strings and returns an
			// empty array.
			phoneNumberToParse = split.length!=0? split[0]:""; //extractPostDialPortion will include the dtmf only
		}
		
		// Fallback is on, so an unparseable number is kept as typed instead of becoming null.
		String parsedE164 = parseE164WithFallBack(phoneNumberToParse,isoRegion,true);
		return new PhoneNumberWithDTMF(parsedE164, dtmf);
	}
	
	/**
	 * Will try to parse the phone number into international e164<br>.
	 * Next, will <b>validate</b> the number - if it is invalid , will return null.<br>
	 * IMPORTANT: e164 standard prefixes the country code with '+'
	 * @param phoneNumberToParse the phone number to parse
	 * @param isoCountryName  the given phonenumber is supposed to belong to
	 * @return The formatted number if it's valid, the number as is if it's an emergency number, or null in any other case.
	 */
	public static String parseToE164(String phoneNumberToParse, String isoCountryName)
	{
		PhoneNumber pn = isValidNumber(phoneNumberToParse, isoCountryName);
		String parsed =  pn!=null ? phoneNumberUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
		// The emergency check runs only when validation fails, so a number that validates comes
		// back in E.164 form. isoCountryName must not be null here, because a null region reaches
		// isEmergencyNumber, which upper-cases it.
		if (parsed == null && isEmergencyNumber(phoneNumberToParse, isoCountryName)) {
			return phoneNumberToParse;
		}
		else
			return parsed;
	}
	
	/**
	 * Will try to parse the phone number into the international format<br>.
	 * Next, will <b>validate</b> the number - if it is invalid - will return null.<br>
	 * @param phoneNumberToParse the phone number to parse
	 * @param isoRegionCode  the given phonenumber is supposed to belong to
	 * @return The formatted number if it's valid, the number as is if it's an emergency number, or null in any other case.
	 */
	public static String parseToInternational(String phoneNumberToParse,	String isoRegionCode)
	{
		PhoneNumber pn = isValidNumber(phoneNumberToParse, isoRegionCode);
		String parsed =  pn!=null ? phoneNumberUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL) : null;
		if (parsed == null && isEmergencyNumber(phoneNumberToParse, isoRegionCode)) {
			return phoneNumberToParse;
		}
		else 
			return parsed;
	}
	
	public static String parseToNationalNumber(String isoRegion, String e164Number)
	{
		// Returns "" rather than null when parsing fails. Otherwise returns the national number as
		// digits, without a country code.
		PhoneNumber pn = parsePhoneNumber(e164Number,isoRegion);
		if(pn!=null)
			return Long.toString(pn.getNationalNumber());
		
		return "";
	}

}
