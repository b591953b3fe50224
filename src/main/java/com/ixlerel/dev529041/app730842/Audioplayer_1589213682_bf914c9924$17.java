package com.ixlerel.dev529041.app730842;

/**
 * Fills the track info fields for one item and then shows the info dialog.
 */
final class Audioplayer_1589213682_bf914c9924$17
  implements InfoCallback
{
  final Audioplayer_1589213682_bf914c9924 this$0;
  final AudioItem val$item;

  Audioplayer_1589213682_bf914c9924$17(Audioplayer_1589213682_bf914c9924 paramAudioplayer_1589213682_bf914c9924, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1589213682_bf914c9924;
    this.val$item = paramAudioItem;
  }

  @Override
  public void onTrackInfo(TrackInfo info)
  {
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfo();
    this.this$0.trackInfoTitle = this.val$item.title;

    if (info != null)
    {
      this.this$0.trackInfoArtist = info.artist;
      this.this$0.trackInfoAlbum = info.album;
      this.this$0.trackInfoYear = info.year;
    }
    else
    {
      // Blank values stop the previous track's artist, album and year from showing.
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }

    // Always cleared for a track, whether or not info arrived.
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.updateTrackInfoViews();
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
