package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214808_3138cd7a5e$18 implements Runnable {
	final Audioplayer_1589214808_3138cd7a5e this$0;
	final AudioItem val$ai;

	Audioplayer_1589214808_3138cd7a5e$18(Audioplayer_1589214808_3138cd7a5e audioplayer,
		AudioItem item) {
		this.this$0 = audioplayer;
		this.val$ai = item;
	}

	@Override
	public final void run() {
		// Gives the same fields as onTrackInfo with null info.
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfo();
		this.this$0.trackTitle = this.val$ai.title;
		this.this$0.trackArtist = "";
		this.this$0.trackAlbum = "";
		this.this$0.trackYear = "";
		this.this$0.trackShoutcast = "";
		this.this$0.trackDescription = this.val$ai.description;
		this.this$0.updateTrackInfoViews();
		// trackInfoShowing turns true only after the fields are updated.
		this.this$0.trackInfoShowing = true;
		this.this$0.showDialog(2);
	}
}
