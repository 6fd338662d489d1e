/*
 * Holds a current version number, a mandatory version number and a shop link, filled through
 * setters. It has no logic or validation; the numbers default to 0 and the link to null until set.
 */
package com.weltarix.android.models;

public class ApiLevel {
	
	private int currentVersion;
	private int mandatoryVersion;
	private String shopLink;

	public ApiLevel() {
		
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public int getMandatoryVersion() {
		return mandatoryVersion;
	}

	public void setMandatoryVersion(int mandatoryVersion) {
		this.mandatoryVersion = mandatoryVersion;
	}

	public String getShopLink() {
		return shopLink;
	}

	public void setShopLink(String shopLink) {
		this.shopLink = shopLink;
	}

}
