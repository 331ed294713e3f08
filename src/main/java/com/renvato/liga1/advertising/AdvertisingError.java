/*
 * Holds a network error code and message passed to LigaInterstitial.onFailed; retry decisions use
 * only the code, and the name appears only in toString.
 */
package com.renvato.liga1.advertising;

public class AdvertisingError {
	private int errorCode;
	private String errorName;
	
	public AdvertisingError(int errorCode, String errorName) {
		this.errorCode = errorCode;
		this.errorName = errorName;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "AdvertisingError [errorCode=" + errorCode + ", errorName="
				+ errorName + "]";
	}
}
