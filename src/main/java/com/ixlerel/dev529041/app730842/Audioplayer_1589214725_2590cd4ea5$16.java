package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214725_2590cd4ea5$16 implements InfoFetchTask.ResultListener
{
	final Audioplayer_1589214725_2590cd4ea5 owner;
	final AudioItem val$audioItem;

	Audioplayer_1589214725_2590cd4ea5$16(Audioplayer_1589214725_2590cd4ea5 owner, AudioItem paramAudioItem)
	{
		this.owner = owner;
		val$audioItem = paramAudioItem;
	}

	@Override
	public final void onResult(ListenerStats paramListenerStats)
	{
		Audioplayer_1589214725_2590cd4ea5.access$3300(owner, val$audioItem, paramListenerStats);
	}

	/**
	 * Only codes -3 and -1 store the message. Other codes are ignored.
	 */
	@Override
	public final void onError(String paramString, int paramInt)
	{
		if ((paramInt == -3) || (paramInt == -1))
			owner.listenerStatsError = paramString;
	}
}
