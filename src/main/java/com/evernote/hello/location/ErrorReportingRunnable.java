/*
 * Tells a task's listener that a places lookup failed; the error itself is not passed on.
 */
package com.evernote.hello.location;

final class ErrorReportingRunnable implements Runnable {
  ErrorReportingRunnable(PlacesTask task, PlaceException e) {
    owner = task;
    error = e;
  }
  final PlacesTask owner;
  final PlaceException error;
  public final void run() {
    error.getMessage();
    owner.listener.onPlacesError();
  }
}
