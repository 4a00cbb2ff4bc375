/*
 * Extends a spam-filter entry with blocking switches for calls and SMS, incoming and outgoing
 * direction flags, a caller name, and two flags recording which component blocked it. The
 * number-only constructor starts with call and SMS blocking on, while the no-argument one leaves
 * every flag false. The overriding getters and setters use the same inherited fields as the base
 * versions. Equality adds the four block and direction flags to the base check on number and
 * reason, and leaves out the name, date, id, version and blocked-by flags.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

public class SFEntityBlacklist  extends SFEntity {
	public boolean isCallBlocked;
	public boolean isSmsBlocked;

	public boolean isIncoming;
	public boolean isOutgoing;

	public String callerName;

	/**
	 * Neither blocked-by flag takes part in equals, so entries differing only here compare equal.
	 */
	public boolean blockedByPAC; //blocked by PAC
	public boolean blockedBySF;  //blocked by SF

	public boolean isBlockCall() {
		return isCallBlocked;
	}

	public boolean isBlockSMS() {
		return isSmsBlocked;
	}


	public void setBlockCall(boolean isCallBlocked) {
		this.isCallBlocked = isCallBlocked;
	}


	public void setBlockSMS(boolean isSmsBlocked) {
		this.isSmsBlocked = isSmsBlocked;
	}


	/**
	 * A new entry for a number blocks both channels until a setter turns one off.
	 */
	public SFEntityBlacklist(String phoneNumber) {
		super(phoneNumber);
		isCallBlocked = true;
		isSmsBlocked = true;
	}

	/**
	 * Java defaults leave every flag false and every string null.
	 */
	public SFEntityBlacklist() {

	}

	public boolean isOutgoing() {
		return isOutgoing;
	}


	public void setOutgoing(boolean isOutgoing) {
		this.isOutgoing = isOutgoing;
	}


	public boolean isIncomming() {
		return isIncoming;
	}


	public void setIncomming(boolean isIncoming) {
		this.isIncoming = isIncoming;
	}


	public String getName() {
		return callerName;
	}


	public void setName(String name) {
		this.callerName = name;
	}


	public boolean isBlockedByPAC() {
		return blockedByPAC;
	}


	public void setBlockedByPAC(boolean blockedByPAC) {
		this.blockedByPAC = blockedByPAC;
	}


	public boolean isBlockedBySF() {
		return blockedBySF;
	}


	public void setBlockedBySF(boolean blockedBySF) {
		this.blockedBySF = blockedBySF;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public String getSender() {
		return phoneNumber;
	}

	@Override
	public String getServerId() {
		return id;
	}

	@Override
	public int getServerVersion() {
		return version;
	}

	@Override
	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public void setSender(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void setServerId(String id) {
		this.id = id;
	}

	@Override
	public void setServerVersion(int version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object obj) {
		// A plain SFEntity is compared by the base rule on number and reason only, the same rule
		// the base class applies in the other direction, so such comparisons give the same answer
		// either way.
		if(!(obj instanceof SFEntityBlacklist)){
			return super.equals(obj);
		}
		SFEntityBlacklist objSFEntity = (SFEntityBlacklist)obj;
		if(phoneNumber==null){
			if(objSFEntity.phoneNumber!=null)
				return false;
		}else if(!phoneNumber.equals(objSFEntity.phoneNumber)){
			return false;
		}
		// Every flag must match: the same number and reason with different SMS blocking is not
		// equal.
		if(isCallBlocked!=objSFEntity.isCallBlocked)
			return false;
		if(isSmsBlocked!=objSFEntity.isSmsBlocked)
			return false;
		if(isOutgoing!=objSFEntity.isOutgoing)
			return false;
		if(isIncoming!=objSFEntity.isIncoming)
			return false;

		if(reason==null){
			if(objSFEntity.reason!=null)
				return false;
		}else if(!reason.equals(objSFEntity.reason)){
			return false;
		}
		return true;
	}
}
