/*
 * A successful result and the captured item go together to outer.showTrackInfo, and onError
 * filters failures by code. Both fields are final and set once in the constructor, so one listener
 * always reports for the same item it was created for.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Passes the fetched result for item back to outer.showTrackInfo.
 */
final class Audioplayer_1589212572_5b6ed9eac4_ResultListener
   implements StreamInfoTask.LoadCallback
   {

      @Override
      public final void onResult(TrackResult trackResult)
      {
         outer.showTrackInfo(item, trackResult);
      }

      @Override
      public final void onError(String response, int code)
      {
         // Only codes -3 and -1 keep the response text in lastBadHtml. Any other failure is
         // dropped.
         if (code == -3 || code == -1)
         {
            outer.lastBadHtml = response;
         }
      }

      final Audioplayer_1589212572_5b6ed9eac4 outer;
      final AudioItem item;

      Audioplayer_1589212572_5b6ed9eac4_ResultListener(Audioplayer_1589212572_5b6ed9eac4 outer, AudioItem audioItem)
      {
         this.outer = outer;
         item = audioItem;
      }
}
