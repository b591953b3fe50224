package com.ixlerel.dev529041.app730842;

/**
 * Shows track info for the captured item, replacing dialog 3 with dialog 2.
 */
final class Audioplayer_1589215331_44b3084dab$17 implements InfoCallback {
    final Audioplayer_1589215331_44b3084dab this$0;
    final AudioItem paramAudioItem;

    Audioplayer_1589215331_44b3084dab$17(Audioplayer_1589215331_44b3084dab audioplayer_1589215331_44b3084dab, AudioItem audioItem) {
        this.this$0 = audioplayer_1589215331_44b3084dab;
        this.paramAudioItem = audioItem;
    }

    @Override // com.ixlerel.dev529041.app730842.InfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = this.paramAudioItem.title;
        // A null trackInfo blanks artist, album and year instead of keeping the previous track's
        // values.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // Shoutcast is always cleared, and title and description always come from the audio item.
        // This way nothing from a previously shown track carries over.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.paramAudioItem.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
