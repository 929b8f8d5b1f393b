/*
 * Builds the country list from libphonenumber's supported regions. Each region is paired with its
 * dialing code and a country name in the given locale's language. The list is sorted with sixteen
 * common countries first, in a fixed order, and the rest by region code. It also checks whether a
 * phone number string is valid for a region.
 */
package hk.com.quaroren.client.commonview.countrycode;

import android.content.Context;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 国家和区号相关工具类
 */
public class CountryPhoneCodeUtils {

    private static final String TAG = CountryPhoneCodeUtils.class.getSimpleName();
    /**
     * This order sets the head of the sorted list: CN first, then HK, and so on. Regions not
     * listed come after these sixteen.
     */
    private static final List<String> COMMON_COUNTRIES = Arrays.asList(
            "CN", "HK", "MO", "US", "CA", "JP", "KR",
            "AU", "NZ", "GB", "FR", "DE", "IT", "CH",
            "TH", "MY");

    /**
     * 列出所有国家与区号
     */
    public static List<CountryPhoneCode> retrieveCountryPhoneInfo(Context context) {
        // Takes the locale from the resources' configuration, so country names follow the app's
        // current language setting.
        Locale systemLocale = context.getResources().getConfiguration().locale;
        return retrieveCountryPhoneInfo(systemLocale);
    }

    /**
     * 列出所有国家与区号
     */
    public static List<CountryPhoneCode> retrieveCountryPhoneInfo(Locale locale) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Set<String> regions = phoneUtil.getSupportedRegions();
        List<CountryPhoneCode> allCodes = new ArrayList<>();
        for (String region : regions) {
            int code = phoneUtil.getCountryCodeForRegion(region);
            // A Locale with only a country part lets getDisplayCountry name the region in the
            // requested language; for example, "JP" with an English locale gives "Japan".
            Locale currentLocale = new Locale("", region);
            String displayName = currentLocale.getDisplayCountry(locale);
            allCodes.add(new CountryPhoneCode(region, code, displayName));
        }
        Collections.sort(allCodes, new Comparator<CountryPhoneCode>() {
            @Override
            public int compare(CountryPhoneCode lhs, CountryPhoneCode rhs) {

                int lIndex = COMMON_COUNTRIES.indexOf(lhs.region);
                int rIndex = COMMON_COUNTRIES.indexOf(rhs.region);

                // If both regions are common, list position decides (HK at 1 comes before US at
                // 3). If only one is common, it goes first. If neither is, region codes are
                // compared alphabetically.
                return lIndex > -1 && rIndex > -1 ? lIndex - rIndex : (lIndex > -1 ? -1 : (rIndex > -1 ? 1 : lhs.region.compareTo(rhs.region)));
            }
        });
        return allCodes;
    }

    /**
     * Blank input is invalid and is never parsed. The number is parsed with region as the default
     * for input without a leading '+', then checked against that same region. A well-formed number
     * from another country therefore returns false. Parse failures are logged and return false.
     */
    public static boolean isValidNumber(String region, String phoneNum) {
        if (StringUtil.isBlank(phoneNum)) return false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phoneNum, region);
            return phoneUtil.isValidNumberForRegion(phoneNumber, region);
        } catch (NumberParseException e) {
            Log.w(TAG, "Failed to parse phone number", e);
        }
        return false;
    }

}
