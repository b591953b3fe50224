/*
 * Copies track details from a looked-up TrackInfo and from the AudioItem captured at construction
 * into the owning player's fields, then opens the player's info dialog.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214725_2590cd4ea5_InfoCallback implements InfoCallback
{
	final Audioplayer_1589214725_2590cd4ea5 owner;
	final AudioItem item;

	Audioplayer_1589214725_2590cd4ea5_InfoCallback(Audioplayer_1589214725_2590cd4ea5 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed first. Dialog 2 is shown only after every info field has been
		// filled.
		owner.removeDialog(3);
		owner.clearTrackInfo();
		// The title comes from the item, not from trackInfo, so it is set even when trackInfo is
		// null.
		owner.trackTitle = item.title;
		// Without track info, artist, year and album are blank. The shoutcast text is always blank.
		if (trackInfo != null)
		{
			owner.trackArtist = trackInfo.artist;
			owner.trackYear = trackInfo.year;
			owner.trackAlbum = trackInfo.album;
		} else
		{
			owner.trackArtist = "";
			owner.trackYear = "";
			owner.trackAlbum = "";
		}
		owner.trackShoutcast = "";
		// The description also comes from the item, so it is kept even without track info.
		owner.trackDescription = item.description;
		owner.resetTrackInfoScroll();
		owner.trackInfoShowing = true;
		owner.showDialog(2);
	}
}
