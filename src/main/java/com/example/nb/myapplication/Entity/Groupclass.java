/*
 * Pairs a group category's sortName with its gsid key. The no-argument constructor leaves both as
 * empty strings until the setters run.
 */
package com.example.nb.myapplication.Entity;

/**
 * 群类别
 */
public class Groupclass {
    private String sortName = "";
    private String gsid = "";

    public Groupclass() {
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getGsid() {
        return gsid;
    }

    public void setGsid(String gsid) {
        this.gsid = gsid;
    }
}
