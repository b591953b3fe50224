/*
 * Applies track info for one AudioItem to the outer activity. The title and description come from
 * the item, while artist, album and year come from the result. It then shows a dialog.
 */
package com.ixlerel.dev529041.app730842;

final class ItemInfoCallback implements InfoCallback {

  final Audioplayer_1589214957_9060238102 outer;
  final AudioItem item;

  ItemInfoCallback(Audioplayer_1589214957_9060238102 outer,
      AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    outer.removeDialog(3);
    outer.clearTrackInfo();
    outer.trackInfoTitle = item.title;
    // A null result blanks the three fields rather than keeping values from the previous item.
    if (info != null) {
      outer.trackInfoArtist = info.artist;
      outer.trackInfoAlbum = info.album;
      outer.trackInfoYear = info.year;
    } else {
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
    // Always cleared, since this callback has no value to fill it.
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.resetTrackInfoScroll();
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
