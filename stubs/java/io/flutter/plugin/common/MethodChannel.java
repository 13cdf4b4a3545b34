// Stand-in for the Flutter embedding's MethodChannel, which can't be had here. A call from the other
// end reaches the handler; its result goes back as an envelope: [result], [code, message, details],
// or null for not implemented. A handler that throws answers an "error", as the engine does.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodChannel {

	private final BinaryMessenger messenger;
	private final String name;

	public MethodChannel(BinaryMessenger messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	public void setMethodCallHandler(MethodCallHandler handler) {
		messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
			try {
				handler.onMethodCall((MethodCall) message, new Result() {
					@Override
					public void success(Object result) {
						reply.reply(Collections.singletonList(result));
					}

					@Override
					public void error(String errorCode, String errorMessage, Object errorDetails) {
						reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
					}

					@Override
					public void notImplemented() {
						reply.reply(null);
					}
				});
			} catch (RuntimeException e) {
				// Details are null here; Flutter's MethodChannel sends the stack trace with this
				// error.
				reply.reply(Arrays.asList("error", e.getMessage(), null));
			}
		});
	}

	/** Calls method on the other end; callback (may be null) gets its result. */
	public void invokeMethod(String method, Object arguments, Result callback) {
		messenger.send(name, new MethodCall(method, arguments), reply -> {
			List<?> envelope = (List<?>) reply;
			if (callback == null) {
				return;
			}
			if (envelope == null) {
				callback.notImplemented();
			} else if (envelope.size() == 1) {
				callback.success(envelope.get(0));
			} else {
				callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
			}
		});
	}

	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}

	public interface Result {
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void notImplemented();
	}
}
