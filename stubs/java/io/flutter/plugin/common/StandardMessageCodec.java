// Stand-in for the Flutter embedding's StandardMessageCodec, which can't be had here: messages pass
// as objects (maps, lists, strings, numbers), so nothing is encoded.
package io.flutter.plugin.common;

public class StandardMessageCodec {

	public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
