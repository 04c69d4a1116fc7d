/*
 * Callback interface that gets any number of arguments through call.
 */
package com.zalbetor.backsound.ioremoting.socket.client;

public interface Ack {
  void call(Object... args);
}
