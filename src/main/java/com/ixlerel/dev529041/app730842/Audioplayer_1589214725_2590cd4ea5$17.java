package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214725_2590cd4ea5$17 implements TrackInfoCallback
{
	final Audioplayer_1589214725_2590cd4ea5 owner;
	final AudioItem val$audioItem;

	Audioplayer_1589214725_2590cd4ea5$17(Audioplayer_1589214725_2590cd4ea5 owner, AudioItem paramAudioItem)
	{
		this.owner = owner;
		val$audioItem = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed first. Dialog 2 is shown only after every info field has been
		// filled.
		owner.removeDialog(3);
		Audioplayer_1589214725_2590cd4ea5.access$5300(owner);
		owner.infoItemTitle = val$audioItem.title;
		// Without track info, artist, title and album are blank. The comment is always blank.
		if (trackInfo != null)
		{
			owner.infoArtist = trackInfo.artist;
			owner.infoTitle = trackInfo.title;
			owner.infoAlbum = trackInfo.album;
		} else
		{
			owner.infoArtist = "";
			owner.infoTitle = "";
			owner.infoAlbum = "";
		}
		owner.infoComment = "";
		owner.infoDescription = val$audioItem.description;
		Audioplayer_1589214725_2590cd4ea5.access$5100(owner);
		owner.infoDialogRequested = true;
		Audioplayer_1589214725_2590cd4ea5.access$5500(owner);
		owner.showDialog(2);
	}
}
