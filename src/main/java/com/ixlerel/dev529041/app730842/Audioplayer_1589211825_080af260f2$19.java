package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589211825_080af260f2$19
    implements Runnable
{

    final Audioplayer_1589211825_080af260f2 this$0;

    Audioplayer_1589211825_080af260f2$19(Audioplayer_1589211825_080af260f2 audioplayer_1589211825_080af260f2)
    {
        this$0 = audioplayer_1589211825_080af260f2;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
