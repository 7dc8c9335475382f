package com.obrono.Entity;

/**
 * A country of the phone number picker: its calling code, short (ISO) name and long name.
 */
public class Country {

    private String code;
    private String shortName;
    private String longName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    @Override
    public String toString() {
        return longName;
    }
}
