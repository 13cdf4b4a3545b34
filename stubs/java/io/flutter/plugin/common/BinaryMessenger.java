// Stand-in for the Flutter embedding's BinaryMessenger, which can't be had here (no Flutter engine runs).
// Messages pass between the app's end and the Dart end as objects, not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

	/** Sends message to the other end's handler on channel; its answer comes back through callback. */
	void send(String channel, Object message, BinaryReply callback);

	/** Handles this end's messages on channel; null removes the handler. */
	void setMessageHandler(String channel, BinaryMessageHandler handler);

	interface BinaryMessageHandler {
		void onMessage(Object message, BinaryReply reply);
	}

	interface BinaryReply {
		void reply(Object reply);
	}
}
