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
		// Gives the same fields as onInfo with null info, except that refreshControls runs before
		// the fields are set.
		this.this$0.removeDialog(3);
		this.this$0.cancelInfoLoading();
		this.this$0.refreshControls();
		this.this$0.infoTitle = this.val$ai.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$ai.location;
		this.this$0.updateInfoFields();
		// infoReady turns true only after the fields are updated.
		this.this$0.infoReady = true;
		this.this$0.showDialog(2);
	}
}
