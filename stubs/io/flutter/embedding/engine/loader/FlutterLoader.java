// Stand-in for the Flutter engine's loader (outside code, not served by any registry): there is no
// native library or Dart snapshot to load.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
}
