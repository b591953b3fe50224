package com.ixlerel.dev529041.app730842;

/**
 * Shows the info dialog using only the item's title and image, with every other field blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589212201_08f93dcbf3 outer;

    ShowTrackInfoRunnable(final Audioplayer_1589212201_08f93dcbf3 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this.outer.removeDialog(3);
        Audioplayer_1589212201_08f93dcbf3.dismissLoadingState(this.outer);
        Audioplayer_1589212201_08f93dcbf3.resetInfoViews(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoAlbum = "";
        this.outer.infoArtist = "";
        this.outer.infoLabel = "";
        this.outer.infoComment = "";
        this.outer.infoImage = this.item.image;
        Audioplayer_1589212201_08f93dcbf3.refreshInfoViews(this.outer);
        this.outer.infoReady = true;
        this.outer.showDialog(2);
    }
}
