package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214725_2590cd4ea5$16 implements StreamInfoTask.LoadCallback
{
	final Audioplayer_1589214725_2590cd4ea5 owner;
	final AudioItem val$audioItem;

	Audioplayer_1589214725_2590cd4ea5$16(Audioplayer_1589214725_2590cd4ea5 owner, AudioItem paramAudioItem)
	{
		this.owner = owner;
		val$audioItem = paramAudioItem;
	}

	@Override
	public final void onResult(TrackResult paramListenerStats)
	{
		owner.showTrackInfo(val$audioItem, paramListenerStats);
	}

	/**
	 * Only codes -3 and -1 store the message. Other codes are ignored.
	 */
	@Override
	public final void onError(String paramString, int paramInt)
	{
		if ((paramInt == -3) || (paramInt == -1))
			owner.lastBadHtml = paramString;
	}
}
