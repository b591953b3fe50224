/*
 * Receives the metadata lookup result for one audio item and copies it into the outer player's
 * track-info fields, then swaps progress dialog 3 for info dialog 2. Title and description come
 * from the item captured at construction; artist, album and year come from the TrackInfo, and the
 * stream status text is always blank.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212071_1ff884d362_InfoCallback implements InfoCallback {
  final Audioplayer_1589212071_1ff884d362 outer;
  final AudioItem item;

  Audioplayer_1589212071_1ff884d362_InfoCallback(final Audioplayer_1589212071_1ff884d362 outer, final AudioItem item) {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo info) {
    // A null result leaves artist, album and year as empty strings, never null. The comment is
    // always cleared, and trackInfoShowing is set before dialog 2 is shown.
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    this.outer.trackTitle = this.item.title;
    if (info != null) {
      this.outer.trackArtist = info.artist;
      this.outer.trackAlbum = info.album;
      this.outer.trackYear = info.year;
    } else {
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackYear = "";
    }
    this.outer.trackShoutcast = "";
    this.outer.trackDescription = this.item.description;
    this.outer.resetTrackInfoScroll();
    this.outer.trackInfoShowing = true;
    this.outer.showDialog(2);
  }
}
