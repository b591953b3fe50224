package com.ixlerel.dev529041.app730842;

/**
 * Listener for {@link StreamInfoTask} results of a track.
 */
   final class TrackResultListener implements StreamInfoTask.LoadCallback
    {
        final Audioplayer_1589215279_3163f51486 outer;
                final AudioItem item;

        TrackResultListener(Audioplayer_1589215279_3163f51486 _outer, AudioItem item)
        {
                outer = _outer;
                this.item = item;
        }
        
        @Override
        public final void onError(String message, int code)
        {
            // Only codes -3 and -1 store the message as the error message. Every other code is
            // ignored.
            switch (code)
            {
                case -3:
                case -1:
                    outer.lastBadHtml = message;
                    break;
                default:
            }            
        }

        @Override
        public final void onResult(TrackResult result)
        {
        	outer.showTrackInfo(item, result);
        }
    }
