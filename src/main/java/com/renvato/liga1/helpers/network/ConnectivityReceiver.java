package com.renvato.liga1.helpers.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver relaying every received broadcast to its
 * {@link ConnectivityListener}
 */
public class ConnectivityReceiver extends BroadcastReceiver
{
	/**
	 * Callback interface for received broadcasts
	 */
	public interface ConnectivityListener
	{
		void onConnectivityChanged();
	}

	/**
	 * May be null; in that case broadcasts are received but ignored.
	 */
	private final ConnectivityListener listener;

	public ConnectivityReceiver(ConnectivityListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Every broadcast is relayed without looking at the intent, so whatever is registered
		// decides which events arrive.
		if (listener != null)
		{
			listener.onConnectivityChanged();
		}
	}
}
