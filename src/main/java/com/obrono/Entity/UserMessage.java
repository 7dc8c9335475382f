/*
 * Holds one message record as a serializable set of string fields with plain getters and setters.
 * getHeader maps a fixed set of "X-smssync-" header names onto these fields, so the record can be
 * read by header key.
 */
package com.obrono.Entity;

import java.io.Serializable;

public class UserMessage implements Serializable
{
	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String sID;
	private String sPERSON;
	private String sDISPLAYNAME;
	private String sADDRESS;
	private String sBODY;
	private String sTYPE;
	private String sDATE;
	private String sTHREAD_ID;
	private String sREAD;
	private String sSTATUS;
	private String sSERVICE_CENTER;
	private String sPROTOCOL;
	private String sDURATION;
	

	/**
	 * Every field ends null, since the last four calls pass fields that still hold their default
	 * null.
	 */
	public UserMessage()
	{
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
	 * Matches the key with case-sensitive equals against eight names and returns the mapped field,
	 * which may be null. Any other key, including null, returns an empty string. For example,
	 * "X-smssync-read" returns getREAD(), while "X-smssync-body" returns "" because body, ID,
	 * person, display name and thread id have no header.
	 */
	public String getHeader(String key)
	{
		return "X-smssync-type".equals(key) ? getTYPE() : 
			   "X-smssync-address".equals(key) ? getADDRESS() : 
				"X-smssync-protocol".equals(key) ? getPROTOCOL() : 
					"X-smssync-service_center".equals(key) ? getSERVICECENTER() : 
						"X-smssync-date".equals(key) ? getDATE() : 
							"X-smssync-status".equals(key) ? getSTATUS() : 
								"X-smssync-read".equals(key) ? getREAD() : 
									"X-smssync-duration".equals(key) ? getDURATION() : "";			
	}
	
	public void setID(String ID)
	{
		this.sID = ID;
	}
	
	public String getID()
	{
		return sID;
	}
	
	public void setPERSON(String PERSON)
	{
		this.sPERSON = PERSON;
	}
	
	public String getPERSON()
	{
		return sPERSON;
	}
	
	public void setADDRESS(String ADDRESS)
	{
		this.sADDRESS = ADDRESS;
	}
	
	public String getADDRESS()
	{
		return sADDRESS;
	}
	
	public void setBODY(String BODY)
	{
		this.sBODY = BODY;
	}
	
	public String getBODY()
	{
		return sBODY;
	}
	
	public void setTYPE(String TYPE)
	{
		this.sTYPE = TYPE;
	}
	
	public String getTYPE()
	{
		return sTYPE;
	}
	
	public void setDATE(String DATE)
	{
		this.sDATE = DATE;
	}
	
	public String getDATE()
	{
		return sDATE;
	}
	
	public void setTHREADID(String THREADID)
	{
		this.sTHREAD_ID = THREADID;
	}
	
	public String getTHREADID()
	{
		return sTHREAD_ID;
	}
	
	public void setREAD(String READ)
	{
		this.sREAD = READ;
	}
	
	public String getREAD()
	{
		return sREAD;
	}
	
	public void setSTATUS(String STATUS)
	{
		this.sSTATUS = STATUS;
	}
	
	public String getSTATUS()
	{
		return sSTATUS;
	}
	
	public void setSERVICE_CENTER(String SERVICE_CENTER)
	{
		this.sSERVICE_CENTER = SERVICE_CENTER;
	}
	
	/**
	 * This getter is named without the underscore that setSERVICE_CENTER keeps, so callers must
	 * use both spellings.
	 */
	public String getSERVICECENTER()
	{
		return sSERVICE_CENTER;
	}
	
	public void setPROTOCOL(String PROTOCOL)
	{
		this.sPROTOCOL = PROTOCOL;
	}
	
	public String getPROTOCOL()
	{
		return sPROTOCOL;
	}
	
	public void setDURATION(String DURATION)
	{
		this.sDURATION = DURATION;
	}
	
	public String getDURATION()
	{
		return sDURATION;
	}
	
	public void setDISPLAYNAME(String DISPLAYNAME)
	{
		this.sDISPLAYNAME = DISPLAYNAME;
	}
	
	public String getDISPLAYNAME()
	{
		return sDISPLAYNAME;
	}
}
