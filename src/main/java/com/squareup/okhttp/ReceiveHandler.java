/*
 * Callback interface for response header, response data, completion and failure; the first three
 * may throw IOException.
 */
package com.squareup.okhttp;

import java.io.IOException;

public interface ReceiveHandler {

	void onResponseHeader(h response) throws IOException;

	void onResponseData(h response) throws IOException;

	void onResponseFinished(h response) throws IOException;
	
	void onFailure(d tags);

}
