/*
 * Serializable record of one queued purchase: request and result codes plus the purchase JSON and
 * signature strings. setData copies the two extras out of an Intent, and getData builds a new
 * Intent from them, so only plain strings are written to the queue file.
 */
package com.zensavio.gpublib;

import android.content.Intent;

import java.io.Serializable;

public class AppRequestedData implements Serializable {

	/**
	 * A fixed id keeps records written earlier readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	int requestCode;
	int resultCode;
	String purchaseData;
	String dataSignature;
	
	void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	int getRequestCode() {
		return requestCode;
	}

	void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	int getResultCode() {
		return resultCode;
	}

	void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	String getPurchaseData() {
		return purchaseData;
	}

	void setDataSignature(String dataSignature) {
		this.dataSignature = dataSignature;
	}

	String getDataSignature() {
		return dataSignature;
	}

	void setData(Intent data) {
		setPurchaseData(data.getStringExtra("INAPP_PURCHASE_DATA"));
		setDataSignature(data.getStringExtra("INAPP_DATA_SIGNATURE"));
	}

	Intent getData() {
		Intent intent = new Intent();
		intent.putExtra("INAPP_PURCHASE_DATA", purchaseData);
		intent.putExtra("INAPP_DATA_SIGNATURE", dataSignature);
		return intent;
	}
}
