/*
 * Holds one set of session values in static fields, so any code reads and writes them without an
 * instance. Each setter overwrites one field and each getter returns it, with no checks, copies or
 * links between fields. Until set, id is 0, the coordinates are 0.0 and every string is null.
 */
package com.hyphenate.easeui;

/**
 * The logged-in user's session. Every member is static: an instance (new User()) only writes the same
 * global state.
 */
public class User {
    /**
     * Stays 0 until setId runs, so 0 cannot be told apart from a real id of 0.
     */
    private static int id;
    private static String token;
    private static String userName;
    private static String passWork;
    private static String sex;
    private static String city;
    private static String icon;
    private static String nickname;
    private static String signature;
    /**
     * Longitude and latitude start at 0.0, which reads as a real position; callers cannot tell
     * "unset" from a stored zero.
     */
    private static double longitude;
    private static double latitude;
    private static String locationDescribe;

    /**
     * Has an empty body, so new User() neither resets nor copies any field; all state stays in the
     * static fields.
     */
    public User() {
    }

    public static int getId() {
        return id;
    }

    public static void setId(int id) {
        // The class name is needed because the parameter shadows the static field; a bare "id =
        // id" would only assign the parameter.
        User.id = id;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        User.token = token;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        User.userName = userName;
    }

    public static String getPassWork() {
        return passWork;
    }

    public static void setPassWork(String passWork) {
        User.passWork = passWork;
    }

    public static String getSex() {
        return sex;
    }

    public static void setSex(String sex) {
        User.sex = sex;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String city) {
        User.city = city;
    }

    public static String getIcon() {
        return icon;
    }

    public static void setIcon(String icon) {
        User.icon = icon;
    }

    public static String getNickname() {
        return nickname;
    }

    public static void setNickname(String nickname) {
        User.nickname = nickname;
    }

    public static String getSignature() {
        return signature;
    }

    public static void setSignature(String signature) {
        User.signature = signature;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        User.longitude = longitude;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        User.latitude = latitude;
    }

    public static String getLocationDescribe() {
        return locationDescribe;
    }

    public static void setLocationDescribe(String locationDescribe) {
        User.locationDescribe = locationDescribe;
    }
}
