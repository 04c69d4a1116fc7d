/*
 * Checked exception for player failures; each constructor passes a message, a cause, both or
 * neither straight to Exception.
 */
package com.zalbetor.backsound.components.sound.primitives;

public class JaPlayerException extends Exception {

    public JaPlayerException() {
        super();
    }

    public JaPlayerException(String msg) {
        super(msg);
    }

    public JaPlayerException(Throwable cause) {
        super(cause);
    }

    public JaPlayerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
