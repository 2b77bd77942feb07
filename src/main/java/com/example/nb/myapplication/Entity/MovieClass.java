/*
 * Holds a name and a vcId string, both starting as empty strings, so a getter returns "" rather
 * than null unless null is passed in; the constructors set neither, the name only, or both.
 */
package com.example.nb.myapplication.Entity;

public class MovieClass {
    String name = "";
    String vcId = "";

    public MovieClass() {
    }

    public MovieClass(String name) {
        this.name = name;
    }

    public MovieClass(String name, String vcid) {
        this.name = name;
        this.vcId = vcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVcId() {
        return vcId;
    }

    public void setVcId(String vcId) {
        this.vcId = vcId;
    }

}
