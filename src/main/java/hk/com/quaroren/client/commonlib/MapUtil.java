/*
 * Computes the great-circle distance in meters between two latitude/longitude points with the
 * spherical law of cosines; main prints one sample distance.
 */
package hk.com.quaroren.client.commonlib;

public class MapUtil {

    public static double distanceMeter(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        // Rounding can push the cosine just above 1, which would make acos return NaN for
        // identical points, so it is capped at 1.
        dist = Math.acos(Math.min(1.0, dist));
        dist = rad2deg(dist);
        // Each degree of arc is taken as 60 nautical miles of 1.1515 statute miles, then 1.609344
        // km per mile, so one degree gives about 111,190 m.
        double miles = dist * 60 * 1.1515;
        return miles * 1.609344 * 1000;
    }

    // 这个函数将十进制度化为弧度
    private static double deg2rad(double degree) {
        return (degree / 180 * Math.PI);
    }

    // 这个函数将弧度转化为十进制度
    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    public static void main(String args[]) {
        double lon1 = 106.486654;
        double lat1 = 29.490295;
        double lon2 = 106.581515;
        double lat2 = 29.615467;
        System.out.println("坐标1: " + lon1 + ", " + lat1);
        System.out.println("坐标2: " + lon2 + ", " + lat2);
        double dOut = distanceMeter(lat1, lon1, lat2, lon2);
        System.out.println("距离(单位: 米): " + dOut);
    }
}
