/*
 * Implements the command that asks a background service to sync one account. execute needs
 * AppContextHolder to hold a Context and resolves the login from the parameters. It then sends an
 * ACTION_SYNC intent to AndrCliSyncService carrying the account's username, its service host and a
 * primary-sync flag. The sync itself runs in that service, not in this command.
 */
package com.evernote.client.andrcli;

import android.content.Intent;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StartSyncCommand extends CliCommand {

    public static void register(CommandLine commandLine) {

        // create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        List enrollHelpStage = new ArrayList();

        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.syncNode);
        enrollListStage.add(new GrammarNode("start", 
                null, "Start sync operation"));

        // required options and parameters
        // none

        // other options
        enrollHelpStage.add(CommandNodes.usernameOption());
        enrollHelpStage.add(CommandNodes.hostOption());

        commandLine.register(enrollListStage, new StartSyncCommand(enrollHelpStage));
    }

    @Override
    public String getKeyword() {
        return "Start a synchronizing effort to a database";
    }

    private StartSyncCommand(List enrollHelpStage) {
        super(enrollHelpStage);

    }


    @Override
    public void execute(PrintStream out, Map params) {

        // These raw parameters only name the account in the failure message; after a successful
        // lookup they are replaced by the login's own values.
        String username = (String)params.get("username");
        String serviceHost = (String)params.get("serviceHost");

        // AppContextHolder.setContext must have run first, because without a Context no intent can
        // be built or sent.
        if (null == AppContextHolder.appContext) {
            out.printf("Developer must initialize an app context before using");
        } else {

            // Step 1: Figure out which account to sync
            LoginInfo li = null;
            // Resolution errors are caught so that they fall through to the same "no such account"
            // message as a null result.
            try {
                li = CliUtils.resolveLoginInfo(out, params);
            } catch (Throwable t) {
                out.printf("Failed to obtain loginInfo for sync: %s\n", t.toString());
            }

            if (null == li) {
                out.printf("No such account for sync, user(%s) host(%s)\n", 
                        username, serviceHost);
            } else {

                // The resolved login, not the raw parameters, decides which account the intent
                // names.
                username = li.getUsername();
                serviceHost = li.getServiceHost();

                out.printf("Will sync for user(%s) host(%s)\n", 
                        username, serviceHost);

                // Step 2: Send intent to AndrCliSyncService to start a sync

                Intent syncIntent = new Intent(AppContextHolder.appContext, AndrCliSyncService.class);
                syncIntent.setAction(Intent.ACTION_SYNC);
                // These extra keys are what the receiving service gets, so renaming one here
                // changes what it receives.
                syncIntent.putExtra("com.evernote.extra.sync_primary", true);
                syncIntent.putExtra("com.evernote.extra.username", username);
                syncIntent.putExtra("com.evernote.extra.service_host", serviceHost);
                // startService returns without waiting for the sync, so no progress or result is
                // reported back here.
                AppContextHolder.appContext.startService(syncIntent);

                out.printf("Intent sent to start sync\n");
            }
        }
    }
}
