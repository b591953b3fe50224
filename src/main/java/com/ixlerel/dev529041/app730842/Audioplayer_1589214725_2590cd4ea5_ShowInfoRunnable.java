/*
 * Runs as a task that, for one item, closes the owner's dialog 3, clears its lookup state, fills
 * the owner's track fields from only the item's title and description, resets the scroll position
 * and then opens dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214725_2590cd4ea5_ShowInfoRunnable implements Runnable
{
	final Audioplayer_1589214725_2590cd4ea5 owner;
	final AudioItem item;

	Audioplayer_1589214725_2590cd4ea5_ShowInfoRunnable(Audioplayer_1589214725_2590cd4ea5 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Same as the track-info callback but with all track fields blank. Dialog 2 is shown last,
		// after the fields are set.
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackYear = "";
		owner.trackAlbum = "";
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.resetTrackInfoScroll();
		owner.trackInfoShowing = true;
		owner.showDialog(2);
	}
}
