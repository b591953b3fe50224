package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212071_1ff884d362$17 implements InfoCallback {
  final Audioplayer_1589212071_1ff884d362 this$0;
  final AudioItem val$a;

  Audioplayer_1589212071_1ff884d362$17(final Audioplayer_1589212071_1ff884d362 outer, final AudioItem item) {
    this.this$0 = outer;
    this.val$a = item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo info) {
    // A null result leaves artist, album and year as empty strings, never null. The comment is
    // always cleared, and trackInfoShowing is set before dialog 2 is shown.
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfo();
    this.this$0.trackTitle = this.val$a.title;
    if (info != null) {
      this.this$0.trackArtist = info.artist;
      this.this$0.trackAlbum = info.album;
      this.this$0.trackYear = info.year;
    } else {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
    }
    this.this$0.trackShoutcast = "";
    this.this$0.trackDescription = this.val$a.description;
    this.this$0.updateTrackInfoViews();
    this.this$0.trackInfoShowing = true;
    this.this$0.showDialog(2);
  }
}
