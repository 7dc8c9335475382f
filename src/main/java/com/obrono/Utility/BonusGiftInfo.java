/*
 * Serializable holder of gift and invitation values (capacity, invite permission, counts, claimed
 * flag, code) with plain getters and setters over package-visible fields.
 */
package com.obrono.Utility;

import java.io.Serializable;

public class BonusGiftInfo implements Serializable
{
	/**
	 * A fixed UID keeps serialized copies readable as long as it stays 1L.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Long and Boolean wrappers start as null, so unboxing their getters before a setter runs
	 * throws. The fields with initializers do not have this problem.
	 */
	Long GiftCapacity;
	public void SetGiftCapacity(Long giftCapacity) {
		this.GiftCapacity = giftCapacity;
	}
	public Long getGiftCapacity() {
		return GiftCapacity;
	}
	
	Boolean CanInvite;
	public void SetCanInvite(Boolean canInvite) {
		this.CanInvite = canInvite;
	}
	public Boolean isCanInvite() {
		return CanInvite;
	}
	
	int Invitations = 0;
	public void SetInvitations(int invitations) {
		this.Invitations = invitations;
	}
	public int GetInvitations() {
		return Invitations;
	}
	
	Boolean Claimed = false;
	public void SetClaimed(Boolean claimed) {
		this.Claimed = claimed;
	}
	public Boolean GetClaimed() {
		return Claimed;
	}
	
	String Code = "";
	public void SetCode(String code) {
		this.Code = code;
	}
	public String GetCode() {
		return Code;
	}
	
	int TotalInvitationCount;

	public void SetTotalInvitationCount(int totalInvitationCount) {
		this.TotalInvitationCount = totalInvitationCount;
	}
	public int GetTotalInvitationCount() {
		return TotalInvitationCount;
	}
}
