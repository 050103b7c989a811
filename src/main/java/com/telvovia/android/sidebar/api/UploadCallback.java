/*
 * Receives an upload's file size, its progress, and then a success response or a failure text.
 */
package com.telvovia.android.sidebar.api;

public interface UploadCallback {
	
	void initUpload(int fileSize);
	void progressChanged(int uploadSize);
	void onSuccess(String response);
	void onFailure(String err);

}
