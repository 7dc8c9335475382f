/*
 * Holds one SMS record with every column as a string and maps smssync header names to the matching
 * field values.
 */
package com.obrono.Api;

import java.io.Serializable;

/**
 * Every field is a String, even where the column comment says Integer or Datetime, so converting
 * values is left to the caller.
 */
public class UserMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sID;               //   _ID	                Integer
    private String sPERSON;

    private String sADDRESS;          //   ADDRESS	            String	   Optional
    private String sBODY;             //   BODY                  String
    private String sTYPE;             //   TYPE                  Integer (1-inbox, 2-sent, 3-outbox, 4-failed)
    private String sDATE;             //   DATE                  Datetime
    private String sTHREAD_ID;        //   THREAD_ID
    private String sREAD;             //   READ                  Integer
    private String sSTATUS;           //   STATUS                Integer

    /* smssync API fields */
    private String sSERVICE_CENTER;
    private String sPROTOCOL;
    private String sDURATION;
    private String sDISPLAYNAME;

    /**
     * Every field starts out null: the first nine calls pass null, and the last four pass field
     * values that are still null at this point.
     */
    public UserMessage() {

        setID(null);
        setPERSON(null);
        setADDRESS(null);
        setBODY(null);
        setTYPE(null);
        setDATE(null);
        setTHREADID(null);
        setREAD(null);
        setSTATUS(null);

        setSERVICE_CENTER(sSERVICE_CENTER);
        setPROTOCOL(sPROTOCOL);
        setDURATION(sPROTOCOL);
        setDISPLAYNAME(sDISPLAYNAME);
    }

    /**
     * Matches the header name exactly and case-sensitively; because equals is called on each
     * constant, a null header yields "". For example, "X-smssync-read" returns getREAD(), and an
     * unknown name returns "". ID, PERSON, BODY, THREAD_ID and DISPLAYNAME have no header, and an
     * unset field makes the result null.
     */
    public String getHeader(String header) {
        String retVal = "X-smssync-type".equals(header) ? getTYPE() :
                "X-smssync-address".equals(header) ? getADDRESS() :
                        "X-smssync-protocol".equals(header) ? getPROTOCOL() :
                                "X-smssync-service_center".equals(header) ? getSERVICECENTER() :
                                        "X-smssync-date".equals(header) ? getDATE() :
                                                "X-smssync-status".equals(header) ? getSTATUS() :
                                                        "X-smssync-read".equals(header) ? getREAD() :
                                                                "X-smssync-duration".equals(header) ? getDURATION() :
                                                                        "";
        return retVal;
    }

    public void setID(String val) {
        sID = val;
    }

    public String getID() {
        return sID;
    }

    public void setPERSON(String val) {
        sPERSON = val;
    }

    public String getPERSON() {
        return sPERSON;
    }

    public void setADDRESS(String val) {
        sADDRESS = val;
    }

    public String getADDRESS() {
        return sADDRESS;
    }

    public void setBODY(String val) {
        sBODY = val;
    }

    public String getBODY() {
        return sBODY;
    }

    public void setTYPE(String val) {
        sTYPE = val;
    }

    public String getTYPE() {
        return sTYPE;
    }

    public void setDATE(String val) {
        sDATE = val;
    }

    public String getDATE() {
        return sDATE;
    }

    public void setTHREADID(String val) {
        sTHREAD_ID = val;
    }

    public String getTHREADID() {
        return sTHREAD_ID;
    }

    public void setREAD(String val) {
        sREAD = val;
    }

    public String getREAD() {
        return sREAD;
    }

    public void setSTATUS(String val) {
        sSTATUS = val;
    }

    public String getSTATUS() {
        return sSTATUS;
    }

    public void setSERVICE_CENTER(String val) {
        sSERVICE_CENTER = val;
    }

    /**
     * The getter is spelled without the underscore that its setter uses.
     */
    public String getSERVICECENTER() {
        return sSERVICE_CENTER;
    }

    public void setPROTOCOL(String val) {
        sPROTOCOL = val;
    }

    public String getPROTOCOL() {
        return sPROTOCOL;
    }

    public void setDURATION(String val) {
        sDURATION = val;
    }

    public String getDURATION() {
        return sDURATION;
    }

    public void setDISPLAYNAME(String val) {
        sDISPLAYNAME = val;
    }

    public String getDISPLAYNAME() {
        return sDISPLAYNAME;
    }
}
