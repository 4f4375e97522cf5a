package com.evernote.client.dao2;

import java.io.IOException;

/**
 * This exception is thrown to report an unexpected media state.
 */
public final class MediaStateException extends IOException {

  private final String mediaState;

  /**
   * The raw state is kept, and the message adds a prefix to it.
   */
  public MediaStateException(String mediaState) {
    super("Current media state: " + mediaState);
    this.mediaState = mediaState;
  }
}
