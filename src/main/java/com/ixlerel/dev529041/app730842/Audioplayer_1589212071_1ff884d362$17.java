package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212071_1ff884d362$17 implements TrackInfoCallback {
  final Audioplayer_1589212071_1ff884d362 this$0;
  final AudioItem val$a;

  Audioplayer_1589212071_1ff884d362$17(final Audioplayer_1589212071_1ff884d362 outer, final AudioItem item) {
    this.this$0 = outer;
    this.val$a = item;
  }
  
  @Override
  public final void onInfoLoaded(final TrackInfo info) {
    // A null result leaves artist, album and year as empty strings, never null. The comment is
    // always cleared, and trackInfoAvailable is set before access$5500 runs and dialog 2 is shown.
    this.this$0.removeDialog(3);
    Audioplayer_1589212071_1ff884d362.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    if (info != null) {
      this.this$0.infoArtist = info.artist;
      this.this$0.infoAlbum = info.album;
      this.this$0.infoYear = info.year;
    } else {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoUrl = this.val$a.url;
    Audioplayer_1589212071_1ff884d362.access$5100(this.this$0);
    this.this$0.trackInfoAvailable = true;
    Audioplayer_1589212071_1ff884d362.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
