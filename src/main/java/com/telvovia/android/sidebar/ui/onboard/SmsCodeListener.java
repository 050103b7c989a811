/*
 * Receives the access code from a sign-in response through setSMSCode.
 */
package com.telvovia.android.sidebar.ui.onboard;

public interface SmsCodeListener {
	public void setSMSCode(String code);
}
