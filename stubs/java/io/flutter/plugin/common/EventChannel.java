// Stand-in for the Flutter embedding's EventChannel, which can't be had here. The other end's "listen"
// and "cancel" calls reach the stream handler; the sink sends each event back on the same channel as
// [event], [code, message, details], or null for the end of the stream.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

public final class EventChannel {

	private final BinaryMessenger messenger;
	private final String name;

	public EventChannel(BinaryMessenger messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	public void setStreamHandler(StreamHandler handler) {
		new MethodChannel(messenger, name).setMethodCallHandler(handler == null ? null : (call, result) -> {
			if (call.method.equals("listen")) {
				// Unlike Flutter's EventChannel, a repeat listen does not cancel the earlier
				// stream, and this sink still sends after endOfStream.
				handler.onListen(call.arguments, new EventSink() {
					@Override
					public void success(Object event) {
						messenger.send(name, Collections.singletonList(event), null);
					}

					@Override
					public void error(String errorCode, String errorMessage, Object errorDetails) {
						messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails), null);
					}

					@Override
					public void endOfStream() {
						messenger.send(name, null, null);
					}
				});
			} else if (call.method.equals("cancel")) {
				handler.onCancel(call.arguments);
			} else {
				result.notImplemented();
				return;
			}
			result.success(null);
		});
	}

	public interface StreamHandler {
		void onListen(Object arguments, EventSink events);

		void onCancel(Object arguments);
	}

	public interface EventSink {
		void success(Object event);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void endOfStream();
	}
}
