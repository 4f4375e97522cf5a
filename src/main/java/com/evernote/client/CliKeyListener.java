package com.evernote.client;

import android.view.KeyEvent;
import android.view.View;

import com.evernote.client.andrcli.CliAsyncTask;

/**
 * Enter or D-pad centre runs the typed query, and Shift+/ ('?') asks for help on it; both go
 * through CliAsyncTask into resultView.
 */
final class CliKeyListener implements View.OnKeyListener {
    final EvernoteClientCli cli;
    CliKeyListener(EvernoteClientCli app) {
        this.cli = app;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        // If the event is a key-down event on the "enter" button

        if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
            && (cli.client != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            String query = cli.queryField.getText().toString();

            // The whole query is selected so that the next keystrokes replace it.
            cli.queryField.setSelection(0, query.length());

            cli.resultView.setText("");
            new CliAsyncTask(cli.resultView, cli.client).execute(query);

            cli.queryField.requestFocus();

            return true;
        }

        // Shift+/ is consumed on both key down and key up, so '?' is never typed into the field;
        // only key up requests help.
        if ((keyCode == KeyEvent.KEYCODE_SLASH) && (event.isShiftPressed())) {

            if ((cli.client != null) && (event.getAction() == KeyEvent.ACTION_UP)) {
                // shift+slash ('?'): show context sensitive help for the current query

                String query = cli.queryField.getText().toString() + "?";

                try {
                    cli.resultView.setText("");
                    new CliAsyncTask(cli.resultView, cli.client).execute(query);

                    // Drops the '?' of the sent query, e.g. "ls note?" leaves "ls note". On an
                    // empty query the field stays empty.
                    cli.queryField.setText(query.substring(0, query.length() - 1));

                    cli.queryField.setSelection(query.length() - 1);
                } catch (Throwable t) {
                    cli.resultView.setText("Error getting context sensitive help: " + t.toString());
                }
            }

            cli.queryField.requestFocus();

            return true;
        }

        return false;
    }
}
