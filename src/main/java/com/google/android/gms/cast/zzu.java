/*
 * Runnable that holds a service and its notification settings, and when run passes both to a
 * static accessor on CastRemoteDisplayLocalService.
 */
package com.google.android.gms.cast;

final class zzu implements Runnable {
	private CastRemoteDisplayLocalService.NotificationSettings zzapM;
	private CastRemoteDisplayLocalService zzapJ;

	zzu(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings)
	{
		this.zzapJ = service;
		this.zzapM = settings;
	}

	@Override
	public final void run()
	{
		CastRemoteDisplayLocalService.access$6100(zzapJ, zzapM);
	}
}
