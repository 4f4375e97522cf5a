/*
 * Registers two Recorder commands whose paths share the keyword "ls" and differ in the second
 * keyword. Lines are run through CommandLine.execute, and each test checks which Recorder received
 * which parsed parameters. The tests cover unique-prefix matching, refusal of an ambiguous prefix,
 * ${...} substitution from the settings, value errors, and the "?" help text written to the
 * captured stream.
 */
package com.evernote.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the command grammar that every console command rests on.
 */
public class CommandLineTest
{
    /** Remembers what it was called with. */
    static class Recorder extends CliCommand
    {
        /**
         * Stays null until execute runs, so a null after a failed line shows the command never
         * ran.
         */
        Map params;

        Recorder()
        {
            // Each Recorder's own grammar adds the keyword "port" with a long value stored under
            // "servicePort"; the "po 443" line reaches it by prefix.
            super(Arrays.asList(new GrammarNode("port", new LongParameter("servicePort"), "port")));
        }

        public String getKeyword()
        {
            return "recorder";
        }

        public void execute(PrintStream out, Map parsedParams)
        {
            params = parsedParams;
        }
    }

    private CommandLine cli;
    private Recorder notebooks;
    private Recorder notes;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Autoflush writes the help text into bytes at once, so it can be read right after execute.
     */
    private final PrintStream out = new PrintStream(bytes, true);

    @Before
    public void setUp()
    {
        cli = new CommandLine();
        notebooks = new Recorder();
        notes = new Recorder();
        // "notebooks" takes no value, while "notes" needs a string note-id; "note" is a prefix of
        // both.
        cli.register(Arrays.asList(new GrammarNode("ls", null, "list"),
                new GrammarNode("notebooks", null, "notebooks")), notebooks);
        cli.register(Arrays.asList(new GrammarNode("ls", null, "list"),
                new GrammarNode("notes", new StringParameter("note-id"), "notes")), notes);
    }

    @Test
    public void keywordMatchedByUniquePrefix() throws Exception
    {
        // "noteb" matches only notebooks and "po" matches port, so 443 is parsed and stored as a
        // Long.
        cli.execute(out, "ls noteb po 443");
        assertEquals(443L, notebooks.params.get("servicePort"));
    }

    @Test
    public void ambiguousPrefixRefused() throws Exception
    {
        try {
            // The parse fails before either command executes, which the null params below confirm.
            cli.execute(out, "ls note");
            fail();
        }
        catch (ParseException e) {
            assertTrue(e.toString(), e.toString().startsWith("Syntax error while parsing(note)"));
        }
        assertEquals(null, notebooks.params);
        assertEquals(null, notes.params);
    }

    @Test
    public void aliasExpanded() throws Exception
    {
        cli.getSettings().set("id", "n42");
        // ${id} is replaced by the settings value n42 before parsing.
        cli.execute(out, "ls notes ${id}");
        assertEquals("n42", notes.params.get("note-id"));
    }

    @Test
    public void badValueAndMissingValueReported()
    {
        try {
            // "many" fails the LongParameter; the next line leaves out the value that notes
            // requires.
            cli.execute(out, "ls notebooks port many");
            fail();
        }
        catch (ParseException e) {
            assertEquals("Not a number(many)", e.getMessage());
        }
        try {
            cli.execute(out, "ls notes");
            fail();
        }
        catch (ParseException e) {
            assertEquals("Missing value", e.getMessage());
        }
    }

    @Test
    public void trailingQuestionMarkListsCandidates() throws Exception
    {
        // A trailing "?" prints the keywords matching "note" instead of running a command.
        cli.execute(out, "ls note?");
        String shown = bytes.toString();
        assertTrue(shown, shown.startsWith("Context sensitive help:"));
        assertTrue(shown, shown.contains("    notes\n") && shown.contains("    notebooks\n"));
        assertEquals(null, notebooks.params);
    }
}
