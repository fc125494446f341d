/*
 * Session callback that, when the remote display ends, logs the status code through zzapq and then
 * calls a static service accessor with false.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

final class zzv implements CastRemoteDisplay.CastRemoteDisplaySessionCallbacks {
	zzv(CastRemoteDisplayLocalService service)
	{
	}

	@Override
	public final void onRemoteDisplayEnded(Status status)
	{
		CastRemoteDisplayLocalService.zzapq.zzb(String.format("Cast screen has ended: %d", Integer.valueOf(status.getStatusCode())));
		CastRemoteDisplayLocalService.access$5500(false);
	}
}
