/*
 * Sets up the app's main screen: on creation it initializes the account store, the database layer
 * and the shared HTTP session, then wires the query field to a CliKeyListener that runs typed
 * commands. onCreate runs two guarded blocks in order; a throw in the first skips its remaining
 * steps and is only logged, and the second block still binds the views. clientSchemas builds the
 * table list handed to the database helper.
 */
package com.evernote.client;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.cli.CommandLine;
import com.evernote.client.andrcli.AltOutputWriter;
import com.evernote.client.andrcli.AppContextHolder;
import com.evernote.client.andrcli.CliUtils;
import com.evernote.client.andrcli.SyncLogger;
import com.evernote.client.api.http.HttpEvernoteClient;
import com.evernote.client.dao2.AccessLevel;
import com.evernote.client.dao2.AccountDaoFactory;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.DaoOptions;
import com.evernote.client.dao2.DaoOptionsBuilder;
import com.evernote.client.dao2.EvernoteDbHelper;
import com.evernote.client.dao2.LazyMapDdl;
import com.evernote.client.dao2.NoteDdl;
import com.evernote.client.dao2.NoteTagTable;
import com.evernote.client.dao2.NotebookSchema;
import com.evernote.client.dao2.ResourceSchema;
import com.evernote.client.dao2.TagSchemaHelper;
import com.evernote.client.dao2.ThumbnailSchema;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.service.SyncService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main class for the Evernote CLI for Android.
 */
public class EvernoteClientCli extends Activity {

  /**
   * Read by CliKeyListener, which runs queries only while this is non-null.
   */
  CommandLine client;
  EditText queryField;
  TextView resultView;
  private TextView promptView;
  /**
   * Static, so it survives activity re-creation; while it is non-null, onCreate skips factory
   * install and database-helper setup.
   */
  private static AccountDaoFactory daoFactory;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.mainLayoutId);

    try {

      Context ctx = this.getApplicationContext();

      //================================
      // First, init the Application
      //================================
      try {
        // A failure here is logged and ignored, so the database and session setup below still run.
        AccountStore.init(ctx);
      } catch (Exception e) {
          Log.e("EvernoteClientCli", "error initializing the AccountStore", e);
      }

      //================================
      // Create all the database stuff
      //================================

      DaoOptions options = new DaoOptionsBuilder()
              .withAccessLevel(AccessLevel.NO_ACCESS)
              .build();
      List schemas = clientSchemas(options);

      // The factory and the database helper are process-wide singletons, so a re-created activity
      // reuses them.
      if (daoFactory == null) {
        daoFactory = new AccountDaoFactory(options);
        daoFactory.install();
        EvernoteDbHelper.init(ctx, 1, schemas);
      }

      // Directory under the app's external cache that is handed to the HTTP client; if it cannot
      // be created, or the path is not a directory, this is only logged and setup goes on with it.
      File tmpDir = new File(ctx.getExternalCacheDir(),
          "en_thrift");
      if (!tmpDir.exists()) {
          if (!tmpDir.mkdirs()) {
              Log.e("EvernoteClientCli", "Failed to create thrift tmp-dir(" + tmpDir + ")");
          }
      } else if (!tmpDir.isDirectory()) {
          Log.e("EvernoteClientCli", "Thrift tmp-dir(" + tmpDir + ") not a directory");
      }

      final String androidId = Settings.Secure.getString(ctx.getContentResolver(),
              Settings.Secure.ANDROID_ID);

      // For example, BRAND "acme" and MODEL "X1" give "Android-acme-X1".
      final String deviceDescription =
          "Android-" + Build.BRAND + '-' + Build.MODEL;

      HttpEvernoteClient httpClient = new HttpEvernoteClient("EN Client CLI", androidId, deviceDescription, tmpDir);

      // Must run after the HTTP client is built, since the session manager is given that client;
      // the context holder and sync state are set only if this call returns.
      SessionManager.initialize(httpClient, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
      AppContextHolder.setContext(ctx);

      SyncService.setSyncState(new SyncLogger());
    } catch (Throwable t) {
      Log.e("EvernoteClientCli", "Failed init of EvernoteClientCli: " + t.toString());
    }

    // Runs even when the block above failed, so the screen still binds its views and key listener.
    try{
        client = CliUtils.getRegistry();

        queryField = (EditText) findViewById(ViewIds.queryFieldId);
        resultView = (TextView) findViewById(ViewIds.resultViewId);

        promptView = (TextView) findViewById(ViewIds.promptViewId);

        // Leaves the query field as the only focusable view, so key events reach the listener
        // attached to it.
        resultView.setFocusable(false);
        promptView.setFocusable(false);

        View.OnKeyListener input = new CliKeyListener(this);

        // Sends alternate output to the prompt view, not the result view.
        AltOutputWriter.setOutputView(this.promptView);

          // Attached last: if any earlier step in this block throws, no listener is set and key
          // presses run nothing.
          queryField.setOnKeyListener(input);
      } catch (Throwable t) {
        Log.e("EvernoteClientCli", "Failed to init EvernoteClientCli: " + t.toString());
    }
  }

  /** The client library's tables, which the people app's databases hold too. */
  public static List clientSchemas(DaoOptions options) {
      // Every schema that takes options gets the same object; each LazyMapDdl entry takes two
      // table names, the second being notes or resources.
      List schemas = new ArrayList<>();
      schemas.add(new NotebookSchema(options));

      schemas.add(new NoteDdl(options));
      schemas.add(new ResourceSchema(options));

      schemas.add(new TagSchemaHelper(options));
      schemas.add(new NoteTagTable());

      schemas.add(new LazyMapDdl("note_appdata", "notes"));
      schemas.add(new LazyMapDdl("note_classifications", "notes"));
      schemas.add(new LazyMapDdl("resource_appdata", "resources"));
      schemas.add(new ThumbnailSchema(options));
      return schemas;
  }
}
