/*
 * Checked exception with an optional message and no other state.
 */
package com.renvato.liga1.helpers.network;

public class NetworkException extends Exception
{
	public NetworkException()
	{
	}

	public NetworkException(String detailMessage)
	{
		super(detailMessage);
	}
}
