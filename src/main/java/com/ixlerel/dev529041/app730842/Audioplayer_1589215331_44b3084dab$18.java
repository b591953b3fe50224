package com.ixlerel.dev529041.app730842;

/**
 * Fallback used when no track info is available. It fills the same fields as the info callback,
 * from the audio item only.
 */
final class Audioplayer_1589215331_44b3084dab$18 implements Runnable {
    final Audioplayer_1589215331_44b3084dab this$0;
    final AudioItem paramAudioItem;

    Audioplayer_1589215331_44b3084dab$18(Audioplayer_1589215331_44b3084dab audioplayer_1589215331_44b3084dab, AudioItem audioItem) {
        this.this$0 = audioplayer_1589215331_44b3084dab;
        this.paramAudioItem = audioItem;
    }

    @Override // Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = this.paramAudioItem.title;
        // Everything beyond title and description is blanked, so no values from a previous track
        // remain.
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.paramAudioItem.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
