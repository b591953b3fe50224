package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212071_1ff884d362$18 implements Runnable {
  final Audioplayer_1589212071_1ff884d362 this$0;
  final AudioItem val$a;

  Audioplayer_1589212071_1ff884d362$18(final Audioplayer_1589212071_1ff884d362 outer, final AudioItem item) {
    this.this$0 = outer;
    this.val$a = item;
  }
  
  @Override
  public final void run() {
    // Same end state as a null result in $17, except access$5500 runs before the info fields and
    // trackInfoAvailable are set.
    this.this$0.removeDialog(3);
    Audioplayer_1589212071_1ff884d362.access$5300(this.this$0);
    Audioplayer_1589212071_1ff884d362.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoComment = "";
    this.this$0.infoUrl = this.val$a.url;
    Audioplayer_1589212071_1ff884d362.access$5100(this.this$0);
    this.this$0.trackInfoAvailable = true;
    this.this$0.showDialog(2);
  }
}
