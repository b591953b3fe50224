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
	public final void onInfo(TrackInfo info) {
		this.this$0.removeDialog(3);
		this.this$0.cancelInfoLoading();
		// Title and location come from the item, so they are filled even when info is null.
		this.this$0.infoTitle = this.val$ai.title;
		if (info != null) {
			this.this$0.infoArtist = info.artist;
			this.this$0.infoAlbum = info.album;
			this.this$0.infoGenre = info.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$ai.location;
		this.this$0.updateInfoFields();
		// The fields are populated before infoReady turns true and before controls refresh and
		// dialog 2 is shown.
		this.this$0.infoReady = true;
		this.this$0.refreshControls();
		this.this$0.showDialog(2);
	}
}
