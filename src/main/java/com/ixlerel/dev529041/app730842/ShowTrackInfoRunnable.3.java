package com.ixlerel.dev529041.app730842;

final class ShowTrackInfoRunnable implements Runnable {

  final Audioplayer_1589214957_9060238102 outer;
  final AudioItem item;

  ShowTrackInfoRunnable(Audioplayer_1589214957_9060238102 outer,
      AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run() {
    // Shows only the item's title and description, clearing the other fields. Listeners are
    // notified before the new fields are set.
    outer.removeDialog(3);
    outer.resetTrackInfo();
    outer.fireIcyInfoUpdated();
    outer.trackInfoTitle = item.title;
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoYear = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.setTrackInfoUi();
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
