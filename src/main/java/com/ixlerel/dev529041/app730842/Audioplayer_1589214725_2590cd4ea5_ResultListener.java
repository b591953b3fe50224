/*
 * Hands the outcome of a stream-info lookup to its owner. A finished lookup becomes a
 * showTrackInfo call with the item captured at construction, while a failure can at most record
 * the uri in lastBadHtml and shows nothing.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214725_2590cd4ea5_ResultListener implements StreamInfoTask.LoadCallback
{
	final Audioplayer_1589214725_2590cd4ea5 owner;
	final AudioItem item;

	Audioplayer_1589214725_2590cd4ea5_ResultListener(Audioplayer_1589214725_2590cd4ea5 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result)
	{
		owner.showTrackInfo(item, result);
	}

	/**
	 * Only codes -3 and -1 store the uri. Other codes are ignored.
	 */
	@Override
	public final void onError(String uri, int code)
	{
		if ((code == -3) || (code == -1))
			owner.lastBadHtml = uri;
	}
}
