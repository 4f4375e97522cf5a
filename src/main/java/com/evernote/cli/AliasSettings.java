package com.evernote.cli;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

  /**
   * Stores aliases as Properties and turns a line into tokens after expanding $name and ${name}
   * references.
   */
  public final class AliasSettings
  {
    public final void set(String key, String value)
    {
        aliases.setProperty(key, value);
    }
    
    
    public final void remove(String key)
    {
        aliases.remove(key);
    }
    
    
    private String get(String key)
    {
        // Null when no alias of that name exists.
        return aliases.getProperty(key);
    }
    

    public final void load(String filename)
    	throws IOException
    {
        InputStream in = new FileInputStream(filename);
        try {
            // Loaded entries are added to the current aliases, replacing ones with the same key.
            // Properties.load reads ISO 8859-1.
            aliases.load(in);
        }
        finally {
        	try {
        		// A failure while closing is ignored, so only read errors reach the caller.
        		in.close();
        	}
        	catch (Throwable t) {
        		// ignore
        	}
        }
    }
   

    public final void save(String filename)
        throws IOException
    {
    	OutputStream os = new FileOutputStream(filename);
        try {
            // Replaces the whole file. Properties.store still writes a timestamp comment even with
            // a null header.
            aliases.store(os, null);
        }
        finally {
        	try {
        		os.close();
        	}
        	catch (Throwable t) {
        		// ignore
        	}
        }
    }


    public final void list(PrintStream out)
    {
        aliases.list(out);
    }
    
    
    // Loop through the input, replacing aliases with their values
    private String expandAliases(String input)
    {
        // Null or empty input is returned unchanged.
        if (input != null && input.length() > 0) {
            StringBuilder out = new StringBuilder();
            CodePointReader p = new CodePointReader(input);
            while (p.hasMore()) {
                int ch = p.next();
                // CodePointReader has already removed the backslash, so an escaped '$' is copied
                // as a plain '$'.
                if (p.isEscaped() || ch != '$') {
                    if (p.isEscaped() && ch != '$') {
                        // Keep the escape so tokenize still sees it.
                        out.append('\\');
                    }
                    out.appendCodePoint(ch);
                }
                else {
                    // Consume a alias
                    if (!p.hasMore()) {
                        // A trailing '$' has no name after it.
                        throw new IllegalArgumentException("String ends with alias character '$'");
                    }
                    
                    // Pull it out - we're looking for [A-Za-z0-9_]*
                    StringBuilder alias = new StringBuilder();

                    ch = p.next();
                    // ${...} allows any characters up to '}'. The bare form takes letters, digits
                    // and '_', which includes non-ASCII letters.
                    if (ch == '{') {
                        // We should walk until we run out of stuff or find a } char
                        while (true) {
                            if (!p.hasMore()) {
                                throw new IllegalArgumentException("Now ending '}' for alias");
                            }
                            ch = p.next();
                            if (ch == '}') {
                                // Reads the character after '}' so it can be copied after the
                                // value. It is -1 when '}' ends the input.
                                ch = p.next();  // Consume the '}'
                                break;
                            }
                            alias.appendCodePoint(ch);
                        }
                    }
                    else {
                        while (Character.isLetterOrDigit(ch) || ch == '_') {
                            alias.appendCodePoint(ch);
                            if (!p.hasMore()) {
                                // -1 marks end of input, so nothing is appended after the value.
                                ch = -1;
                                break;
                            }
                            ch = p.next();
                        }
                    }
                    String key = alias.toString();
                    String value = get(key);
                    if (value == null) {
                        // An unknown alias is an error rather than being left as literal text.
                        throw new IllegalArgumentException("Unknown alias(" + key + ")");
                    }
                    // The value is inserted as-is and not expanded again, so '$' inside a value is
                    // literal.
                    out.append(value);
                    
                    // Keep the character that ended the alias
                    if (ch != -1) {
                        // The character that ended the name is kept. With dir=notes, "$dir/x"
                        // becomes "notes/x".
                        p.pushBack();
                    }
                }
            }
            input = out.toString();
        }
        return input;
    }

    
    /**
     * Returns a raw List of String tokens, empty for a blank line.
     */
    public final List tokenize(String in)
    {
    	ArrayList ret = new ArrayList();
        
        in = expandAliases(in).trim();
    	if (in != null && in.length() > 0) {
            // Now we just walk through the line and pull out words.  You can
            // either surround words with double quotes to put whitespace in
            // them or use backslash to escape whitespace.  Repeated spaces
            // are ignored.
            CodePointReader p = new CodePointReader(in);
            int ch = p.next();
            // Leading unescaped whitespace is skipped. Otherwise the first character is pushed
            // back for readToken.
            if (!p.isEscaped() && Character.isWhitespace(ch)) {
                p.pushBack();
                AliasSettings.skipSeparator(p);
            }
            else {
                p.pushBack();
            }

            // Alternates between a token and a separator until the input runs out.
            while (p.hasMore()) {
                String word = AliasSettings.readToken(p);
                if (word != null) {
                    ret.add(word);
                }
                
                // Consume next separator unless we're at the end of the argument line
                if (p.hasMore()) {
                    AliasSettings.skipSeparator(p);
                }
            }
    	}
    	return ret;
    }

    
    /**
     * Requires at least one unescaped whitespace character, consumes the whole run, and pushes
     * back the first character of the next token.
     */
    private static void skipSeparator(CodePointReader p)
        // Get rid of separator before next token.  The only legal
        // separator is a non-escaped whitespace character.
    {
        if (!p.hasMore()) {
            throw new IllegalArgumentException("Missing Whitespace between tokens");
        }
            
        // Separate to the next word or consume last run of whitespace
        int ch = p.next();
        // For example, "a"b fails here because nothing separates the closing quote from b.
        if (!Character.isWhitespace(ch) || p.isEscaped()) {
            throw new IllegalArgumentException("Missing whitespace between tokens");
        }

        while (p.hasMore()) {
            ch = p.next();
            if (!Character.isWhitespace(ch) || p.isEscaped()) {
                p.pushBack();
                break;
            }
        }
    }


    /**
     * A quoted token runs to the next unescaped '"', drops the quotes and may hold whitespace. ""
     * gives an empty token. An unquoted token ends at unescaped whitespace and keeps any quotes
     * inside it.
     */
    private static String readToken(CodePointReader p)
    {
        String ret;
        
        if (!p.hasMore()) {
            ret = null;
        }
        else {
            int ch = p.next();
            StringBuilder word = new StringBuilder();
            if (ch == '"' && !p.isEscaped()) {
                // Walk forward until we hit an unescaped '"'
                while (true) {
                    if (!p.hasMore()) {
                        throw new IllegalArgumentException("Missing double quote");
                    }
                    ch = p.next();
                    if (ch == '"' && !p.isEscaped()) {
                        break;
                    }
                    word.appendCodePoint(ch);
                }
            }
            else {
                // Now, we should accumulate code points until we run
                // out of characters or hit whitespace.
                while (true) {
                    word.appendCodePoint(ch);
                    if (!p.hasMore()) {
                        break;
                    }
                    
                    ch = p.next();
                    if (Character.isWhitespace(ch) && !p.isEscaped()) {
                        // The whitespace is left for skipSeparator to consume.
                        p.pushBack();
                        break;
                    }
                }
            }
            ret = word.toString();
        }
        return ret;
    }
    
    private Properties aliases = new Properties();  // Alias names and their values
}
