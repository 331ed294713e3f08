/*
 * Checked exception wrapping an ApiError; all constructors chain to the last, which uses the
 * error's message as its own.
 */
package com.renvato.liga1.helpers.network;

public class ApiException extends Exception
{
	ApiError error;

	public ApiException(int code, String message)
	{
		this(new ApiError(code, message));
	}

	public ApiException(int code, String message, Exception e)
	{
		this(new ApiError(code, message), e);
	}

	public ApiException(ApiError error)
	{
		this(error, null);
	}

	public ApiException(ApiError error, Exception e)
	{
		// A null error throws here, so getError never returns null.
		super(error.getMessage(), e);
		this.error = error;
	}

	/**
	 * @return underlying API error object. Guaranteed to be non-null.
	 */
	public ApiError getError()
	{
		return error;
	}
}
