// Stand-in for audio_service's AudioServiceFragmentActivity (a Flutter FragmentActivity), which can't
// be had here: it makes the Flutter engine and hands it to configureFlutterEngine, whose base
// registers the app's plug-ins. No Dart runs and no audio service is bound.
package com.ryanheise.audioservice;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class AudioServiceFragmentActivity extends FragmentActivity {

	private FlutterEngine flutterEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new engine is made on each onCreate, while audio_service's activity shares one cached
		// engine with its service.
		flutterEngine = new FlutterEngine(this);
		configureFlutterEngine(flutterEngine);
	}

	public void configureFlutterEngine(FlutterEngine flutterEngine) {
		GeneratedPluginRegistrant.registerWith(flutterEngine);
	}

	public FlutterEngine getFlutterEngine() {
		return flutterEngine;
	}
}
