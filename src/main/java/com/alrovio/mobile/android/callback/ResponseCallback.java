package com.alrovio.mobile.android.callback;

/*-----------------------------------------------------------------------------------------
 *@desc Reply of an asynchronous request; both methods are called on a worker thread
 *-----------------------------------------------------------------------------------------
 **/
public interface ResponseCallback {

	public void rendercallback(String data, String connectionKey);

	public void errorcallback(String message);
}
