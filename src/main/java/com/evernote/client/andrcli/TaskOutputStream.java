/*
 * OutputStream that passes each write straight to its CliAsyncTask through publish, so printed
 * text reaches the task at once instead of being buffered.
 */
package com.evernote.client.andrcli;

import java.io.OutputStream;

final class TaskOutputStream extends OutputStream {


    final CliAsyncTask task;


    public TaskOutputStream(CliAsyncTask cliAsyncTask) {
        super();
        this.task = cliAsyncTask;
    }


    private final void publish(String s) {
        this.task.publish(s);
    }


    @Override
    public final void write(int b) {
        // Maps the byte value to a char with that same value.
        publish(String.valueOf((char)b));
    }


    @Override
    public final void write(byte[] buf, int off, int len) {
        // Decodes the slice with the platform default charset.
        publish(new String(buf, off, len));
    }


    @Override
    public final void write(byte[] buf) {
        write(buf, 0, buf.length);
    }


}
