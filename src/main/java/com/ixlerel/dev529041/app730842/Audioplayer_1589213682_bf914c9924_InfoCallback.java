/*
 * onTrackInfo runs in a fixed order: remove dialog 3, call clearTrackInfo, write every trackInfo
 * field, reset the scroll, set showingTrackInfo, and only then call showDialog(2). Title and
 * description always come from the captured item. Artist, album and year come from info when it is
 * not null.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the track info fields for one item and then shows the info dialog.
 */
final class Audioplayer_1589213682_bf914c9924_InfoCallback
  implements InfoCallback
{
  final Audioplayer_1589213682_bf914c9924 outer;
  final AudioItem item;

  Audioplayer_1589213682_bf914c9924_InfoCallback(Audioplayer_1589213682_bf914c9924 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo info)
  {
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    this.outer.trackInfoTitle = this.item.title;

    if (info != null)
    {
      this.outer.trackInfoArtist = info.artist;
      this.outer.trackInfoAlbum = info.album;
      this.outer.trackInfoYear = info.year;
    }
    else
    {
      // Blank values stop the previous track's artist, album and year from showing.
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }

    // Always cleared for a track, whether or not info arrived.
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    this.outer.resetTrackInfoScroll();
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
