/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.zalbetor.backsound.ioremoting.socket.parser;

public class DecodingException extends RuntimeException {
  public DecodingException(final String message) {
    super(message);
  }
}
