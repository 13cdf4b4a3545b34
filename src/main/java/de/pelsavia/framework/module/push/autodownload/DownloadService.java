/*
 * Android service that starts an e-paper auto-download from an intent. It checks the epaperId
 * extra and reports the push named by the pushId extra as opened. It then parses the id and runs a
 * Downloader on a new thread. Every path returns START_NOT_STICKY, so the system does not recreate
 * the service for this command after killing it.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.push.counting.PushCountingWebService;

public class DownloadService extends Service{

	public DownloadService() {
		super();
	}
	
	/**
	 * Binding is not supported; the service is driven only by start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent == null || intent.getStringExtra("epaperId") == null) {
			Logger.getLogger(DownloadService.class)
			.panic("Konnte den Auto-Download nicht starten: intent -> " + intent + " epaperId -> " + (intent != null ? intent.getStringExtra("epaperId") : null));
			return START_NOT_STICKY;
		}
		
		// The push is marked opened before the id is parsed, so a non-numeric epaperId still
		// counts as opened.
		new PushCountingWebService().setOpened(getApplicationContext(), intent.getStringExtra("pushId"));
		
		int epaperId = 0;
		String type = "";
		
		try {
			// Only parseInt can throw here; type stays null when that extra is missing.
			epaperId = Integer.parseInt(intent.getStringExtra("epaperId"));
			type = intent.getStringExtra("type");
		}catch(NumberFormatException ex) {
			Logger.getLogger(DownloadService.class).panic(ex);
			return START_NOT_STICKY;
		}
		
		start(new Downloader(getApplicationContext(),epaperId,type));
		
		return START_NOT_STICKY;
	}
	
	private void start(Runnable runnable) {
		new Thread(runnable).start();
	}
}
