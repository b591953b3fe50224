/*
 * Forwards the outcome of a stream-info load for one audio item to its owner: a result goes to
 * showTrackInfo, and only some errors keep their HTML.
 */
package com.ixlerel.dev529041.app730842;

final class ShowTrackInfoListener implements StreamInfoTask.LoadCallback {
   final Audioplayer_1589214176_14a2024318 owner;
   final AudioItem item;

   ShowTrackInfoListener (Audioplayer_1589214176_14a2024318 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onResult (final TrackResult result) {
      owner.showTrackInfo(item, result);
   }

   @Override
   public final void onError (final String html, final int httpStatus) {
      // Any other error status leaves the owner's lastBadHtml unchanged.
      if ((httpStatus == -3)  ||  (httpStatus == -1)) {
         owner.lastBadHtml = html;
      }
   }
}
