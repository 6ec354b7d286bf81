/*
 * One-way cancellation flag: once cancelled it stays cancelled, and the atomic boolean makes the
 * change visible to other threads.
 */
package com.my.target.publisher.storage;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellationToken
{
	private AtomicBoolean cancelled = new AtomicBoolean(false);

	/* package */ CancellationToken()
	{
	}

	/* package */ void cancel()
	{
		cancelled.set(true);
	}

	/* package */ boolean isCancelled()
	{
		return cancelled.get();
	}
}
