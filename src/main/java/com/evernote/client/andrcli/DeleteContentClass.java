package com.evernote.client.andrcli;

import com.evernote.api.type.Note;
import com.evernote.api.type.NoteAttributes;
import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.LongParameter;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CLI command "delete contentclass". It fetches a note from the server by the GUID of its local
 * copy, clears the content class of its attributes and sends the note back.
 */
public final class DeleteContentClass extends CliCommand {
	public static void register(CommandLine cmdl) {
		List<GrammarNode> tokens = new ArrayList<GrammarNode>();
		List<GrammarNode> options = new ArrayList<GrammarNode>();

		tokens.add(CommandNodes.deleteNode);
		tokens.add(new GrammarNode("contentclass", new LongParameter("note-id"),
				"Delete content class value on server"));

		options.add(CommandNodes.usernameOption());
		options.add(CommandNodes.hostOption());

		cmdl.register(tokens, new DeleteContentClass(options));
	}

	private DeleteContentClass(List<GrammarNode> options) {
		super(options);
	}

	@Override
	public String getKeyword() {
		return "Delete the content class value, for a note, on the server";
	}

	@Override
	public void execute(PrintStream out, Map<String, Object> vals) {
		LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
		if (null != li) {
			// Guards the unboxing below, since without note-id the cast would throw.
			if (vals.containsKey("note-id")) {
				long localId = (long) vals.get("note-id");
				NoteDao ndao = DaoProvider.getNoteDao(out, li);
				if (null != ndao) {
					try {
						ClientNote clientNote = ndao.getNoteById(localId);
						if (null == clientNote) {
							out.printf("Note(%d) not found\n", localId);
						} else {
							String guid = clientNote.getGuid();
							// A note without a GUID is reported and never sent to the server.
							if (null == guid) {
								out.printf("Note(%d) does not have a GUID\n", localId);
							} else {
								NoteStoreClient client = SessionManager.getInstance().getSession(li).getNoteStore();
								out.printf("Getting note(%s) from server\n", guid);
								Note note = client.getNoteWithOptions(guid, false, false, false, false);
								NoteAttributes location = note.getAttributes();
								// Missing attributes or content class count as nothing to delete,
								// and nothing is uploaded.
								if ((null == location) || !location.hasContentClass()) {
									out.printf("Content class was not already set on note?!?!\n");
								} else {
									// Content, resources and tags are cleared so they are not part
									// of what is uploaded; attributes are put back without the
									// content class.
									note.clearAttributes();
									note.clearContent();
									note.clearResources();
									note.clearTags();

									location.unsetContentClass();
									note.setAttributes(location);

									out.printf("Uploading changes to the server\n");
									client.updateNote(note);
									out.printf("Updated\n");
								}
							}
						}

					} catch (Throwable t) {
						out.printf("ERROR! %s\n", t.toString());
						t.printStackTrace(out);
					}
				}
			} else {
				out.printf("Note ID not found on command line?!?!\n");
			}
		}
	}
}
