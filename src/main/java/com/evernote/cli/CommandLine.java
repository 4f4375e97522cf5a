package com.evernote.cli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the grammar tree under a ROOT node, plus the alias settings used to expand each line
 * before it is parsed.
 */
public final class CommandLine
{
    public CommandLine()
    {
        settings = new AliasSettings();
        // "ROOT" is never matched as a token. Parsing starts from its children, and help paths
        // stop before it.
        root = new GrammarNode("ROOT", null, "");
    }

    /**
     * Add a command to the CLI.
     */
    public final void register(List<GrammarNode> grammar, CliCommand cmd)
    {
        // An empty path would put the command on the root itself.
        if (grammar == null || grammar.size() <= 0) {
            // We must have at least one required parameter
            throw new IllegalArgumentException("CLI cmd: need >= 1 required param");
        }
        if (cmd == null) {
            throw new IllegalArgumentException("You must supply a CLI cmd");
        }

        // Walk down the tree, reusing nodes that already exist
        GrammarNode current = root;
        for (GrammarNode node : grammar) {
            // Shared prefixes reuse existing nodes, so registering [note, list] and [note, delete]
            // gives one "note" node with two children.
            current = current.addChild(node);
        }

        // The last node of the path completes the command
        current.setCommand(cmd);
    }

        
    public final AliasSettings getSettings()
    {
    	return settings;
    }

    
    public final void printHelp(PrintStream out, boolean verbose)
    {
        printNode(out, root, verbose);
    }
    
    /**
     * Take a line and try to execute it.
     * @throws ParseException 
     */
    public final void execute(PrintStream out, String line)
        throws ParseException
    {
        // Filled by each constraint under its parameter name. A repeated parameter overwrites the
        // earlier value.
        Map parameters = new HashMap();
        int index = 0;

        //
        // Expand the tokens
        //
        List tokens = settings.tokenize(line);

        Grammar last = root;
        Match status = new Match();

        // A line ending in '?' is parsed and checked but not executed.
        boolean isHelpRequest = (line.length() > 1 && line.charAt(line.length()-1) == '?');

        while (index < tokens.size()) {
            String token = null;

            // i is the position after the current token, so subList(0, i-1) holds the tokens
            // accepted before it.
            int i = index+1;
            token = (String)tokens.get(index);
            index = i;
            
            // Take the next step.
            last.step(token, status);

            if (status.match == null || status.node == null) {
                // There will be two legal cases: we couldn't find a word or
                // the word was too short.  Provide good help for both of those cases.
                String msg = "Syntax error";
                if (status.match != null) {
                    msg += "(state)";
                }
                
                // One additional complication: we support context sensitive help.
                // If a word ends with a single '?', it means that we should print
                // everything under that level, display it, and return.
                boolean displayHelp = false;
                // A trailing '?' asks for the candidates instead of an error. "li?" lists keywords
                // starting with "li", and a bare "?" uses an empty prefix that matches every
                // keyword.
                if (token.length() > 0 && token.charAt(token.length()-1) == '?') {
                    // Ok - we should display doc and return
                    displayHelp = true;
                    token = token.substring(0, token.length()-1);
                }
                
                Set expected = last.matchPrefix(token);
                // When nothing even starts with the token, the error offers every keyword at this
                // level.
                if (expected != null && expected.size() <= 0) {
                    // Nothing even resembles what we have, so return everything
                    expected = last.keywords();
                }
                if (!displayHelp) {
                    throw new ParseException(msg)
                        .setContext(token)
                        .setPath(tokens.subList(0, i-1))
                        .setExpected(expected);
                }

                out.printf("Context sensitive help:\n");
                for (Object st : expected) {
                    out.printf("    %s\n", st);
                }
                return;
            }

            // Does this node impose a Constraint^TM?
            Parameter constraint = status.match.getConstraint();
            if (constraint != null) {
                // The keyword was the last token, so there is no value to parse.
                if (index >= tokens.size()) {
                    // Missing value for parameter
                    throw new ParseException("Missing value")
                            .setContext(token)
                            .setPath(tokens);
                }
                
                String value = (String)tokens.get(index);
                // A value ending in '?' shows what the parameter accepts instead of parsing it.
                if (value.endsWith("?")) {
                    // Ok - we should display doc and return
                    out.printf("Value: %s\n", constraint.describe());
                    return;
                }

                // Numeric parameters throw ParseException. StringParameter throws
                // IllegalArgumentException, which passes through unchecked.
                constraint.parse(value, parameters);
                // Skips the value token so it is not taken as a keyword.
                index++;
            }

            // Continue walking the grammar
            last = status.node;
        }

        // No more tokens.  If we're not at a terminal node, we're done because
        // we have incomplete syntax
        last.step(null, status);
        // Only a command can end a line. Stopping on a plain node reports the keywords that could
        // follow.
        if (!(status.node instanceof CliCommand)) {
            throw new ParseException("Incomplete command")
                .setPath(tokens)
                .setExpected(last.keywords());
        }

        if (isHelpRequest) {
            return;
        }

        // Execute the specific command
        CliCommand cmdfunc = (CliCommand)status.node;
        cmdfunc.execute(out, parameters);
    }

    /**
     * Builds the usage line from the root down. For example, "note", then "title" with a string
     * constraint, then a command with a long "size" option gives "note title (string) { size
     * (long) }*".
     */
    private String describePath(GrammarNode child)
    {
        StringBuffer out = new StringBuffer();

        CliCommand cmd = child.getCommand();
        if (cmd != null) {
            out.append(cmd.describe());
        }
        
        GrammarNode n = child;
        // Stops at the root so "ROOT" is not printed.
        while (n != root) {
            Parameter constraint = n.getConstraint();
            if (constraint != null) {
                out.insert(0, ") ");
                out.insert(0, constraint.getTypeName());
                out.insert(0, "(");
            }
            out.insert(0, " ");
            out.insert(0, n.getKeyword());
            n = n.getParent();
        }
        return out.toString();
    }
    
    /**
     * Prints only nodes that complete a command. Recursion stops there, so nodes below a command
     * node are not listed.
     */
    private void printNode(PrintStream out, GrammarNode node, boolean verbose)
    {
        CliCommand cmd = node.getCommand();
        if (cmd != null) {
            out.println("** " + describePath(node));
            
            if (verbose) {
                out.println("  " + cmd.getKeyword());

                GrammarNode n = node;
                // Walks from the command up to the root, so the deepest required parameter is
                // listed first.
                while (n != root) {
                    Parameter constraint = n.getConstraint();
                    if (constraint != null) {
                        out.printf("    %-12s", n.getKeyword());
                        out.print("; " + n.getHelp());
                        out.print("; " + constraint.describe());
                        out.println("");
                    }
                    n = n.getParent();
                }

                for (Object o : cmd.childValues()) {
                    GrammarNode child = (GrammarNode)o;
                    Parameter constraint = child.getConstraint();
                    if (constraint != null) {
                        out.printf("    %-12s", child.getKeyword());
                        out.print("; " + child.getHelp());
                        out.print("; " + constraint.describe());
                        out.println("");
                    }
                }
                out.println("");
            }
        }
        else {
            // Copied because getChildren returns a live view. Sorted case-insensitively through
            // compareTo for alphabetical output.
            List children = new ArrayList(node.getChildren());
            Collections.sort(children);
            
            for (Object o : children) {
                GrammarNode n = (GrammarNode)o;
                printNode(out, n, verbose);
            }
        }
    }
    
    private AliasSettings settings;
    private GrammarNode root;
}
