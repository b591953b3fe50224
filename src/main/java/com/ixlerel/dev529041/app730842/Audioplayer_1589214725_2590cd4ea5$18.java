package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214725_2590cd4ea5$18 implements Runnable
{
	final Audioplayer_1589214725_2590cd4ea5 owner;
	final AudioItem val$audioItem;

	Audioplayer_1589214725_2590cd4ea5$18(Audioplayer_1589214725_2590cd4ea5 owner, AudioItem paramAudioItem)
	{
		this.owner = owner;
		val$audioItem = paramAudioItem;
	}

	@Override
	public final void run()
	{
		// Same as the track-info callback but with all track fields blank. Dialog 2 is shown last,
		// after the fields are set.
		owner.removeDialog(3);
		Audioplayer_1589214725_2590cd4ea5.access$5300(owner);
		Audioplayer_1589214725_2590cd4ea5.access$5500(owner);
		owner.infoItemTitle = val$audioItem.title;
		owner.infoArtist = "";
		owner.infoTitle = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoDescription = val$audioItem.description;
		Audioplayer_1589214725_2590cd4ea5.access$5100(owner);
		owner.infoDialogRequested = true;
		owner.showDialog(2);
	}
}
