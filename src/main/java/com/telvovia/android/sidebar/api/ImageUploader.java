/*
 * Uploads one image file as a multipart/form-data POST to the configured HTTP endpoint and reports
 * progress and the outcome through an UploadCallback. upload wraps the path in a File, and
 * uploadFile starts a new thread running ImageUploadTask, which calls doUpload, so the network
 * work does not block the caller. doUpload reads the current user and the URL from AppConfig,
 * writes the text fields, then the file part and the closing boundary, then reads the response.
 * Each callback notification is posted to the application's delay handler as a small Runnable, so
 * the callback runs on that handler's thread rather than on the upload thread.
 */
package com.telvovia.android.sidebar.api;

import android.os.Handler;
import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.model.User;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImageUploader {
    private static final String TAG = "ImageUploader";
    /**
     * read time out
     */
      private static final int readTimeOut = 30 * 1000;
     /**
      * connect time out
      */
      private static final int connectTimeout = 30 * 1000;
      /**
                * boundary prefix
                */
      private static final String PREFIX = "--"; 
      /**
                     * line break
                     */
      private static final String LINE_END = "\r\n";
      /**
       * Joined with the per-request boundary to form the Content-Type header value.
       */
      private static final String CONTENT_TYPE = "multipart/form-data"; 
     
      /**
       * Uploads the file at the given path on a background thread; the outcome is posted to the callback.
       *
       * @param filePath the path of the file to upload
       * @param fileKey the form field name of the file part
       * @param dataString the value sent in the "data" field
       * @param callback receives progress and the result
       */
    public static void upload(final String filePath, final String fileKey, final String dataString,
                              final UploadCallback callback) {

        
        File file;
        try {
            file = new File(filePath);
        }catch(Exception e){
        	callback.onFailure("The file in given path does not exist");
            return;
        }
        uploadFile(file, fileKey, dataString, callback);
    }

    private static void uploadFile(final File file, final String fileKey, final String dataString,
                                   final UploadCallback callback) {
        // Each call starts its own thread, so several uploads run in parallel, each on its own
        // connection.
        Thread uploadThread = new Thread(new ImageUploadTask(file, fileKey, dataString, callback));
        uploadThread.start();
    }

    /**
     * Runs on the upload thread and blocks on file and network I/O; every outcome reaches the
     * callback only through delay.post.
     */
    static void doUpload(File file, String fileKey, String dataString,
                         UploadCallback callback) {

        Handler delay = Application.getInstance().getDelayHandler();
        AppConfig appConfig = AppConfig.getInstance();
        User currentUser = appConfig.getUser();
        // Without a signed-in user there is no token or id to send, so the callback, if one is
        // given, gets an unauthenticated notice and no request is made.
        if(currentUser == null) {
            if(callback != null) {
                delay.post(new UnauthenticatedRunnable(callback));
            }
            return;
        }

		// Three text fields go first: data, the access token as cutk and the user id as cuid;
		// ImmutableMap.of rejects null values, so a null here throws before any connection is
		// opened.
		Map<String, String> params = ImmutableMap.of("data", dataString, "cutk", currentUser.accessToken, "cuid",
                currentUser.id);
        String RequestURL = appConfig.getHttpUrl();

        try {
			URL url = new URL(RequestURL);
            // A random UUID is the multipart boundary, so it is very unlikely to occur inside the
            // file bytes or the field values.
            String BOUNDARY = UUID.randomUUID().toString(); 
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both the read and connect timeouts are 30 seconds (30 * 1000 ms).
            conn.setReadTimeout(readTimeOut);
            conn.setConnectTimeout(connectTimeout);
            conn.setDoInput(true); 
            conn.setDoOutput(true); 
            conn.setUseCaches(false); 
            conn.setRequestMethod("POST"); 
            conn.setRequestProperty("Proxy-Connection", "keep-alive");
            conn.setRequestProperty("Connection", "keep-alive");
            // The boundary named in this header must match the one written before each part and in
            // the closing --boundary-- line, or the server cannot split the parts.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
				for (String key : keys) {
                    StringBuffer sb = new StringBuffer(); 
					String value = params.get(key);
					// Each text part is --boundary CRLF, a Content-Disposition line with the field
					// name, a blank line, then the value and CRLF.
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"")
							.append(LINE_END).append(LINE_END);
					sb.append(value).append(LINE_END);
					String param = sb.toString();
					// the access token is not written to the log
					Log.i(TAG, key + "=" + ("cutk".equals(key) ? "<hidden>" : param) + "##");
					out.write(param.getBytes());
                }
            }
            
            StringBuffer sb = new StringBuffer(); 
            String fileName = file.getName();
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			// The file part names the form field fileKey, sends the file's own name as filename
			// and always declares image/jpeg as the content type.
			sb.append("Content-Disposition:form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(fileName).append("\"").append(LINE_END);
			sb.append("Content-Type:image/jpeg").append(LINE_END).append(LINE_END); 
			String frontFileParam = sb.toString();
			Log.i(TAG, fileName + "=" + frontFileParam + "##");
            out.write(frontFileParam.getBytes());// write the file part header
            InputStream is = new FileInputStream(file);
			// Init is posted before the first chunk; posts to one handler run in order, so the
			// callback sees init before any progress.
			delay.post(new UploadInitRunnable(callback, file));
            byte[] bytes = new byte[1024];

            int len = 0;
            // curLen is the running total of file bytes written: after a 1024-byte chunk and a
            // 500-byte tail it is 1524, with one progress post per chunk.
            int curLen = 0;
			try {
				while ((len = is.read(bytes)) != -1) {
					curLen += len;
					out.write(bytes, 0, len);
					delay.post(new ProgressRunnable(callback, curLen));
				}
			} finally {
				// Closes the file stream even when a read or write throws.
				is.close();
			}
			// CRLF ends the file data, then --boundary-- marks the end of the whole multipart
			// body.
			out.write(LINE_END.getBytes());
			out.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
            out.flush();
            out.close();
			// getResponseCode waits for the server's status line; only 200 counts as success.
			int res = conn.getResponseCode();
			Log.e(TAG, "response code:" + res);
            if (res == HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "request success");
                InputStream input = conn.getInputStream();
                StringBuilder responseText = new StringBuilder();
                int nextByte;
				while ((nextByte = input.read()) != -1) {
                    // Each byte becomes one char, so bytes 0 to 255 map straight to characters
                    // with no charset decoding.
                    responseText.append((char) nextByte);
                }
                input.close();
                String result = responseText.toString();
				delay.post(new SuccessRunnable(callback, result));
            } else {
				Log.e(TAG, "request error");
				// Any other status, 201 and redirects included, reaches the callback as the
				// numeric code.
				delay.post(new UploadFailureCodeRunnable(callback, res));
            }
            conn.disconnect();
		} catch (MalformedURLException e) {
			delay.post(new MalformedUrlRunnable(callback, e));
			Log.d("JSONException", e.toString());
		} catch (IOException e) {
			// I/O failures, timeouts included, go to the callback as the exception itself.
			delay.post(new IoExceptionRunnable(callback, e));
			Log.d("JSONException", e.toString());
        }
    }
}
