/*
 * Closes the owner's progress dialog 3 and shows a long toast saying the track info could not be
 * fetched, using the owner as the toast's Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589214725_2590cd4ea5_ToastRunnable implements Runnable
{
	final Audioplayer_1589214725_2590cd4ea5 owner;

	Audioplayer_1589214725_2590cd4ea5_ToastRunnable(Audioplayer_1589214725_2590cd4ea5 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
