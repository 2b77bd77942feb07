/*
 * Groups the fields of one shared record, covering int and long values, location and user text,
 * and img1 to img9 strings, with no methods; the fields are package-private, so only classes in
 * this package can read or write them.
 */
package com.example.nb.myapplication.Entity;

public class MyShare {

    /**
     * Numbers start at zero and strings at empty, so an unset field never reads as null.
     */
    int id = 0;
    String address = "";
    int allNumberPeople = 0;
    int callNumberPeople = 0;
    int category = 0;
    int nowNumberPeople = 0;
    int perMoney = 0;
    int predictMoney = 0;
    int shId = 0;
    long releaseTime = 0L;
    long shareTime = 0L;
    int state = 0;

    String city = "";
    String latitude = "";
    String county = "";
    String icon = "";
    String title = "";
    String province = "";
    String nickname = "";
    String longitude = "";
    String img4 = "";
    String img3 = "";
    String img6 = "";
    String img5 = "";
    String img8 = "";
    String img7 = "";
    String img9 = "";
    String sex = "";
    String spare1 = "";
    String img2 = "";
    String remarks = "";
    String username = "";
    String img1 = "";

}
