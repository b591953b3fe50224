package com.ixlerel.dev529041.app730842;

/**
 * Fallback that shows only the item's title and description, with every other field blank.
 */
final class Audioplayer_1589215387_d7bcf05194$18 implements Runnable {
    final Audioplayer_1589215387_d7bcf05194 outer;
    final AudioItem item;

    Audioplayer_1589215387_d7bcf05194$18(Audioplayer_1589215387_d7bcf05194 paramAudioPlayer, AudioItem paramAudioItem) {
        outer = paramAudioPlayer;
        item = paramAudioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1589215387_d7bcf05194.access$5300(outer);
        // Runs before the fields are set here, unlike the callback version, which calls it after
        // setting showingTrackInfo.
        Audioplayer_1589215387_d7bcf05194.access$5500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1589215387_d7bcf05194.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
