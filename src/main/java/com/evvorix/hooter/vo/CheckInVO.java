package com.evvorix.hooter.vo;

import java.io.Serializable;

/** The last check-in: its date and the salon's JSON text, kept in the "CheckInData" file. */
public class CheckInVO implements Serializable {

	/**
	 * These fields make up the serialized form of the saved file. Changing them changes the
	 * class's default serial identity, so existing files would no longer read.
	 */
	private String checkInDate;
	private String salonInfo;

	public CheckInVO() {
	}

	public String getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(String checkInDate) {
		this.checkInDate = checkInDate;
	}

	public String getSalonInfo() {
		return salonInfo;
	}

	public void setSalonInfo(String salonInfo) {
		this.salonInfo = salonInfo;
	}
}
