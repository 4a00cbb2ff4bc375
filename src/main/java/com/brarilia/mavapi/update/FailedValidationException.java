/*
 * Being an IOException, it passes through download code that declares IOException and is caught by
 * any IOException handler.
 */
package com.brarilia.mavapi.update;

import java.io.IOException;

/** A downloaded index or file failed its checksum, size or integrity check. */
public class FailedValidationException extends IOException {
    public FailedValidationException(String message) {
        super(message);
    }
}
