package com.ixlerel.dev529041.app730842;

/**
 * Fills the track info fields from the fetched {@link TrackInfo}
 * and shows the track info dialog.
 */
 final class TrackInfoLoadedCallback implements TrackInfoCallback
{
    final Audioplayer_1589215279_3163f51486 outer;
        final AudioItem item;

        TrackInfoLoadedCallback(Audioplayer_1589215279_3163f51486 _outer, AudioItem item)
        {
                outer = _outer;
                this.item = item;
        }
        @Override        
        public final void onTrackInfo(TrackInfo trackInfo)
        {
                outer.removeDialog(3);

                outer.hideProgress();
                outer.infoTitle = item.title;
                // A null trackInfo clears artist, album and description, so values from a
                // previously shown track do not remain.
                if (trackInfo != null)
                {
                        outer.infoArtist = trackInfo.artist;
                        outer.infoAlbum = trackInfo.album;
                        outer.infoDescription = trackInfo.description;
                }
                else
                {
                        outer.infoArtist = "";
                        outer.infoAlbum = "";
                        outer.infoDescription = "";
                }
                outer.infoComment = "";
                outer.infoPath = item.path;
                // All fields and trackInfoReady are set before showDialog, so the dialog is
                // prepared and shown with this track's values.
                outer.updateTrackInfoViews();
                outer.trackInfoReady = true;
                outer.prepareTrackInfoDialog();
                outer.showDialog(2);
        }
}
