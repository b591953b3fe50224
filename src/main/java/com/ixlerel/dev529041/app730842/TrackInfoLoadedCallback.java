package com.ixlerel.dev529041.app730842;

/**
 * Fills the track info fields from the fetched {@link TrackInfo}
 * and shows the track info dialog.
 */
 final class TrackInfoLoadedCallback implements InfoCallback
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

                outer.clearTrackInfo();
                outer.trackInfoTitle = item.title;
                // A null trackInfo clears artist, album and year, so values from a previously
                // shown track do not remain.
                if (trackInfo != null)
                {
                        outer.trackInfoArtist = trackInfo.artist;
                        outer.trackInfoAlbum = trackInfo.album;
                        outer.trackInfoYear = trackInfo.year;
                }
                else
                {
                        outer.trackInfoArtist = "";
                        outer.trackInfoAlbum = "";
                        outer.trackInfoYear = "";
                }
                outer.trackInfoShoutcast = "";
                outer.trackInfoDescription = item.description;
                // All fields and showingTrackInfo are set before showDialog, so the dialog is
                // prepared and shown with this track's values.
                outer.resetTrackInfoScroll();
                outer.showingTrackInfo = true;
                outer.showDialog(2);
        }
}
