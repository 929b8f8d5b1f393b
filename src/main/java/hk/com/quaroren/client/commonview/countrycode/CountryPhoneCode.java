/*
 * Holds one region code, its international dialing code and the country name in some language.
 * Equality and hashing cover all three fields.
 */
package hk.com.quaroren.client.commonview.countrycode;

/**
 * 国家和区号对象
 */
public class CountryPhoneCode {

    public String region;
    public int code;
    public String displayName;

    public CountryPhoneCode(String region, int code, String displayName) {
        this.region = region;
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * Compares all three fields. region and displayName must be non-null here, or equals and
     * hashCode throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CountryPhoneCode that = (CountryPhoneCode) o;

        if (code != that.code) return false;
        if (!region.equals(that.region)) return false;
        return displayName.equals(that.displayName);

    }

    @Override
    public int hashCode() {
        // Combines region, code and displayName with the usual multiply-by-31 scheme, over the
        // same fields equals compares.
        int result = region.hashCode();
        result = 31 * result + code;
        result = 31 * result + displayName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CountryPhoneCode{" +
                "region='" + region + '\'' +
                ", code=" + code +
                ", displayName='" + displayName + '\'' +
                '}';
    }

}
