/*
 * Runs one CLI command string off the UI thread and streams its text output into a TextView.
 * doInBackground wraps a TaskOutputStream, which is given this task, in a PrintStream. Text
 * written there can reach publish and publishProgress, and Android then calls onProgressUpdate on
 * the UI thread to append it. Errors and the closing completion line go to the same stream.
 */
package com.evernote.client.andrcli;

import android.os.AsyncTask;
import android.widget.TextView;

import com.evernote.cli.CommandLine;

import java.io.PrintStream;

public class CliAsyncTask  extends AsyncTask<String, String, Void> {
    private CommandLine cli;
    private TextView output;
    
    public CliAsyncTask(TextView output, CommandLine cli) {
        this.cli = cli;
        this.output = output;
    }

    /**
     * The system calls this to perform background computation.
     * This method can call publishProgress to publish updates on the UI thread.
     */
    @Override
    protected Void doInBackground(String... args) {
        PrintStream out = null;
        long startMs = 0;
        
        try {
            TaskOutputStream tstream = new TaskOutputStream(this);
            out = new PrintStream(tstream);

            // Exactly one argument is accepted. Returning here still runs the finally block, which
            // prints the completion line without a timing because startMs is still 0.
            if (1 != args.length) {
                out.printf("ERROR! Expected 1 cmd in doInBackground (CLI), see %d\n",args.length);
                return null;
            }
            
            String cmdString = args[0];
            out.printf("Running CLI command (%s)\n",cmdString);
            
            startMs = System.currentTimeMillis();
            cli.execute(out, cmdString);
        }
        catch (Throwable t) {
            out.println("\nError running CLI command: " + t.toString() );
            t.printStackTrace(out);
        }
        finally {
            if (null != out) {
                if (0 == startMs) {
                    out.printf("\nCOMMAND COMPLETED\n");
                }
                else {
                    out.printf("\nCOMMAND COMPLETED in %d ms\n",System.currentTimeMillis() - startMs);
                }

                out.flush();
                out.close();
            }
        }
        
        return null;
    }

    /**
     * Lets TaskOutputStream publish text from doInBackground.
     */
    final void publish(String progress) {
        publishProgress(progress);
    }

    /**
     * The system calls this on the UI thread with the updates
     * published from doInBackground()
     */
    @Override
    protected void onProgressUpdate(String... progress)
    {
        // With a null view, published text is dropped; otherwise each chunk is appended in the
        // order it was published.
        if (null != output) {
            for(String prog : progress) {
                output.append(prog);
            }
        }
    }
}
