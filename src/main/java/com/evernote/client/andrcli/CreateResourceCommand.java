/*
 * Implements a CLI command that downloads an image from a URI into the current edit-resource and
 * then links it into that resource's note. execute routes to createResource unless the "which-db"
 * parameter is "server". createResource needs EditResourceState.editResource to be set beforehand,
 * and it gets a ResourceDao and a NoteDao from the resolved login. After streaming the HTTP body
 * into the resource, it appends an en-media tag, built from the resource's body hash and MIME
 * type, to the note's content file and closes the note. updateNoteContent then rehashes that file
 * and stores the new hash and length.
 */
package com.evernote.client.andrcli;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.StringParameter;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.network.DigestReader;
import com.evernote.client.session.LoginInfo;
import com.evernote.codec.ByteCodec;
import com.evernote.api.type.ResourceData;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class CreateResourceCommand extends CliCommand {

	public static void register(CommandLine commandLine) {
		
		// create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        List enrollHelpStage = new ArrayList();
        
        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.createNode);
        // The "uri" parameter name is the key createResource reads from params.
        enrollListStage.add(new GrammarNode(
        		"resource",
        		new StringParameter("uri"),
        		"Create a resource from the current edit-resource"));

 		// required options and parameters
        // none

        // other options
        enrollHelpStage.add(CommandNodes.dbOption());
        enrollHelpStage.add(CommandNodes.connectionOption());
        enrollHelpStage.add(CommandNodes.usernameOption());
        enrollHelpStage.add(CommandNodes.hostOption());

        commandLine.register(enrollListStage, new CreateResourceCommand(enrollHelpStage));
	}

	@Override
	public String getKeyword() {
		return "Create a resource in client.  Only works for regular notes.";
	}

	private CreateResourceCommand(List enrollHelpStage) {
		super(enrollHelpStage);
	}

	@Override
	public void execute(PrintStream out, Map params) {
		String dbLocale = (String)params.get("which-db");
		// A missing "which-db" entry, or any value other than exactly "server", takes the client
		// path.
		if (dbLocale == null || !dbLocale.equals("server")) {
			createResource(out, params);  // default is client
		} else {
			printNotImplemented(out);
		}
	}

	private static void printNotImplemented(PrintStream out) {
		out.printf("Not implemented\n");
	}

	private static void createResource(PrintStream out,
			Map params) {

		// Another command must have set the edit-resource first; without it, nothing is resolved
		// or downloaded.
		if (EditResourceState.editResource == null) {
			out.printf(
				"There is no current edit-resource for creating a new resource.\n" +
				"Please see 'create editresource' and 'update editresource' for details\n");
		} else {
			LoginInfo li = CliUtils.resolveLoginInfo(out, params);
			if (null != li) {
				ResourceDao resourceDao = EditResourceState.getResourceDao(out, li);
				if (null != resourceDao) {

					NoteDao noteDao = EditResourceState.getNoteDao(out, li);
					if (noteDao == null) {
						out.printf("Cannot continue without NoteDao\n");
					} else {

						String uri = (String) params.get("uri");
						String mimeType = null;
						// The MIME type comes only from the URI's suffix, matched
						// case-sensitively: "a.png" gives image/png, while "a.PNG" or "a.jpeg"
						// reaches the abort branch before any network call.
						if (uri.endsWith(".gif")) {
							mimeType = "image/gif";
						} else if (uri.endsWith(".jpg")) {
							mimeType = "image/jpeg";
						} else if (uri.endsWith(".png")) {
							mimeType = "image/png";
						} else {
							out.printf("Sorry, unable to get mime type\n"
									+ "... currently limited implementation, so aborting\n");
							return;
						}

						try {

							HttpClient httpclient = new DefaultHttpClient();
							try {

							HttpGet httpget = new HttpGet(uri);
							HttpResponse response = httpclient.execute(httpget);

							System.out.println(response.getStatusLine());
							HttpEntity entity = response.getEntity();

							if (entity != null) {
								InputStream instream = entity.getContent();
								try {
									resourceDao.createResourceFromStream(EditResourceState.editResource, instream);
									out.printf("Created resource with client-ID(%d), note-ID(%d), from URI(%s)\n",
											EditResourceState.editResource.getLocalId(),
											EditResourceState.editResource.getNoteId(),
											uri);
								} catch (RuntimeException ex) {
									// Aborting the request before rethrowing drops the underlying
									// connection instead of leaving a half-read response; the
									// finally block still closes the stream.
									httpget.abort();
									throw ex;
								} finally {
									instream.close();
								}
							}
							} finally {
								// Shutting down the connection manager releases the client's
								// connections whether or not the download succeeded.
								httpclient.getConnectionManager().shutdown();
							}

						} catch (Throwable t) {

							out.printf("ERROR! %s\n", t.toString());
							t.printStackTrace(out);
						}

						// Now that the resource is created, we need to
						// add it to the note content body
						try {

							// These checks decide whether the note is touched: if the
							// edit-resource has no data or no body hash, nothing is appended.
							if (!EditResourceState.editResource.hasData()) {
								out.printf(
										"ERROR!!! Created resource does not have Data\n");
							} else {

								ResourceData data = EditResourceState.editResource
										.getData();
								if (!data.hasBodyHash()) {
									out.printf("ERROR!!! Created resource body hash is not set\n");
								} else {
									String hexHash = ByteCodec.toHex(data.getBodyHash());
									out.printf(
											"Hash of created resource(%s), size(%d)\n",
											hexHash, data.getSize());

									if (!data.hasSize()) {
										out.printf("WARNING!!! Size is not set in created resource!\n");
									}

									// The tag links the note body to the resource by its hex body
									// hash, for example <en-media hash="<hex hash>"
									// type="image/png"/> for a .png URI.
									String enMedia = String
											.format("<en-media hash=\"%s\" type=\"%s\"/>",
													hexHash, mimeType);

									boolean result = EnNoteAppender
											.appendToNote(
													out,
													noteDao.getContentFile(EditResourceState.editResource.getNoteId()),
													enMedia);
									if (!result) {
										out.printf("ERROR!!! Failed to update note content\n");
									}

									// The note is closed only after the append, and its content is
									// rehashed only after that close.
									noteDao.closeNote(EditResourceState.editResource.getNoteId());
									updateNoteContent(
											CliUtils.openDatabase(out, li),
											noteDao,
											EditResourceState.editResource.getNoteId());
								}
							}

						} catch (Exception e) {
							out.printf(
									"ERROR!!! While updating note content and metadata: %s\n",
									e.toString());
							e.printStackTrace(out);
						}
					}

				}
			}
		}
	}
 
	/**
	 * Recomputes a note's content hash and length from its file and stores them through
	 * NoteDao.updateContentHash.
	 */
	private static void updateNoteContent(SQLiteDatabase db, NoteDao noteDao, long noteId)
			throws EntityFailureException, IOException,
			NoSuchAlgorithmException {

		// Reads the whole file in one pass through DigestReader, which gives both the count and
		// the hash stored below.
		File updatedNoteContentFile = noteDao
				.getContentFile(noteId);

		FileReader fr = new FileReader(updatedNoteContentFile);
		try {
		DigestReader dr = new DigestReader(
				fr);

		dr.drain();
		// Rejects content whose count exceeds 5242880 (5 × 1024 × 1024) before anything is stored;
		// the int cast of the count below relies on this bound.
		if (dr.getCount() > 5242880L) {
			throw new IllegalStateException("Error: note content is too long!");
		}

		NoteDao.updateContentHash(db, noteId ,
				dr.getHashBytes(), (int)dr.getCount(), true);
		} finally {
			fr.close();
		}
	}

}
