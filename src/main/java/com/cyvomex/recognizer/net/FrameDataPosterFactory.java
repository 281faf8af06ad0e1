/*
 * Creates the object that posts frame data for a recognition session and picks its implementation
 * by poster type. The shorter overload forwards with the shared default type. Every call stores
 * the requested type in PosterConfig before returning.
 */
package com.cyvomex.recognizer.net;

import android.content.Context;

import com.cyvomex.recognizer.interf.PostFrameInterface;

public class FrameDataPosterFactory {
	/**
	 * Public and mutable, and read on each call of the four-argument overload, so changing it only
	 * affects posters created afterwards.
	 */
	public static PosterType sDefaultPosterType = PosterType.WEBSOCKET_POSTER;

	public enum PosterType {
		HTTP_POSTER, WEBSOCKET_POSTER;
	}

	public static PostFrameInterface generateFrameDataPoster(
			final Context context, final String function, final String sid,
			String serverIp) {
		return generateFrameDataPoster(context, function, sid, serverIp,
				sDefaultPosterType);
	}

	public static PostFrameInterface generateFrameDataPoster(
			final Context context, final String function, final String sid,
			String serverIp, PosterType posterType) {

		PostFrameInterface frameDataPoster = null;
		switch (posterType) {
		case HTTP_POSTER:

			break;
		case WEBSOCKET_POSTER:
			frameDataPoster = new WebSocketFrameDataPoster(context, function,
					sid, serverIp);
			break;
		default:
			break;
		}
		PosterConfig.setPosterType(posterType);
		return frameDataPoster;
	}
}
