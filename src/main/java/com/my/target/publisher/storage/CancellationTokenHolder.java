/*
 * Keeps at most one current token: issuing a new token cancels the previous one, and cancelCurrent
 * cancels and forgets the current one.
 */
package com.my.target.publisher.storage;

import java.util.concurrent.atomic.AtomicReference;

public final class CancellationTokenHolder
{
	private final AtomicReference<CancellationToken> currentToken = new AtomicReference<>();

	public synchronized void cancelCurrent()
	{
		CancellationToken cancellationToken = currentToken.getAndSet(null);

		if(cancellationToken != null)
		{
			cancellationToken.cancel();
		}
	}

	public synchronized CancellationToken newToken()
	{
		CancellationToken cancellationToken = new CancellationToken();
		// Swapping first and cancelling after means that once token B is issued, an earlier token
		// A reports cancelled.
		CancellationToken previousToken = currentToken.getAndSet(cancellationToken);

		if(previousToken != null)
		{
			previousToken.cancel();
		}

		return cancellationToken;
	}
}
