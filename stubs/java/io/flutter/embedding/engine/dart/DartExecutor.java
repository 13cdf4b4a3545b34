// Stand-in for the Flutter embedding's DartExecutor, which can't be had here: no Dart runs. Its
// messenger joins the app's end of every channel to a Dart end, which the start code and the tests
// use as the Dart program would; each end's messages reach the other end's handlers.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public final class DartExecutor {

	private final End app = new End();
	private final End dart = new End();

	public DartExecutor() {
		app.other = dart;
		dart.other = app;
	}

	public BinaryMessenger getBinaryMessenger() {
		return app;
	}

	/** The Dart program's end of the channels. */
	public BinaryMessenger getDartMessenger() {
		return dart;
	}

	private static final class End implements BinaryMessenger {
		private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
		private End other;

		@Override
		public void send(String channel, Object message, BinaryReply callback) {
			BinaryMessageHandler handler = other.handlers.get(channel);
			BinaryReply reply = callback != null ? callback : answer -> { };
			if (handler == null) {
				reply.reply(null);
			} else {
				// The handler runs at once on the sender's thread, while Flutter's engine delivers
				// messages asynchronously.
				handler.onMessage(message, reply);
			}
		}

		@Override
		public void setMessageHandler(String channel, BinaryMessageHandler handler) {
			if (handler == null) {
				handlers.remove(channel);
			} else {
				handlers.put(channel, handler);
			}
		}
	}
}
