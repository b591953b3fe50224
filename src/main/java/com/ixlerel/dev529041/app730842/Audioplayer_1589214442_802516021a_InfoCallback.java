/*
 * Track info callback bound to one item of the outer Audioplayer_1589214442_802516021a activity.
 * When info arrives it closes dialog 3, clears the outer lookup state, writes the item's title and
 * description plus the returned artist, album and year into the outer info fields, resets the
 * scroll and opens dialog 2.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the info fields for one item and shows dialog 2.
 */
final class Audioplayer_1589214442_802516021a_InfoCallback
  implements InfoCallback
{
  final Audioplayer_1589214442_802516021a outer;
  final AudioItem item;
  
  Audioplayer_1589214442_802516021a_InfoCallback(Audioplayer_1589214442_802516021a outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    this.outer.infoTitle = this.item.title;
    // Null info clears the fields, so they never keep values from a previous item.
    if (info != null)
    {
      this.outer.infoArtist = info.artist;
      this.outer.infoAlbum = info.album;
      this.outer.infoYear = info.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    // Shoutcast text is always blanked, since this path carries no stream status.
    this.outer.infoShoutcast = "";
    this.outer.infoDescription = this.item.description;
    this.outer.resetTrackInfoScroll();
    // showingTrackInfo is set before showDialog(2), so the dialog shows the new values.
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
