package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214808_3138cd7a5e$17 implements InfoCallback {
	final Audioplayer_1589214808_3138cd7a5e this$0;
	final AudioItem val$ai;

	Audioplayer_1589214808_3138cd7a5e$17(Audioplayer_1589214808_3138cd7a5e audioplayer,
		AudioItem item) {
		this.this$0 = audioplayer;
		this.val$ai = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfo();
		// Title and description come from the item, so they are filled even when info is null.
		this.this$0.trackTitle = this.val$ai.title;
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
		this.this$0.trackDescription = this.val$ai.description;
		this.this$0.updateTrackInfoViews();
		// The fields are populated before trackInfoShowing turns true and dialog 2 is shown.
		this.this$0.trackInfoShowing = true;
		this.this$0.showDialog(2);
	}
}
