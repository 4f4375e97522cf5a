package com.evernote.cli;

/**
 * Reads Unicode code points one at a time, tracking whether each one
 * was escaped with a backslash.
 * 
 */
public final class CodePointReader
{
    /**
     * Reads code points from the string, turning a backslash plus the next code point into one
     * escaped code point. One code point can be pushed back.
     */
    public CodePointReader(String codePoints)
    {
        this.text = codePoints;
        pos = 0;

        escaped = false;
        pushedBack = false;
        lastChar = 0;
    }

    
    public final boolean hasMore()
    {
        // A pushed-back code point still counts as remaining input.
        return pushedBack || pos < text.length();
    }

    
    // Return the next code point
    public final int next()
    {
        int ret;
        
        if (pushedBack) {
            pushedBack = false;
            // Replays the last code point. The escaped flag is left unchanged, so it still
            // describes that code point.
            ret = lastChar;
        }
        else if (!hasMore()) {
            // Returns -1 at the end of input.
            ret = -1;
        }
        else {
            int ch = readCodePoint();
            // The backslash itself is never returned. "\\\\" yields a single escaped backslash.
            if (ch == '\\') {
                // Ok, we have an escaped char
                if (!hasMore()) {
                    // A trailing backslash has nothing to escape.
                    throw new IllegalArgumentException("Cannot end with escape char");
                }
                ch = readCodePoint();
                escaped = true;
            }
            else {
                escaped = false;
            }
            
            // We've got the character.  Update the state
            lastChar = ch;
            ret = lastChar;
        }
        return ret;
    }

    
    public final boolean isEscaped()
    {
        return escaped;
    }

    
    public final void pushBack()
    {
        // Only one code point can be pushed back before the next call to next().
        if (pushedBack) {
            throw new IllegalStateException("You may only push back a single char");
        }
        // pos == 0 means nothing has been read yet.
        if (pos == 0) {
            throw new IllegalStateException("No character to push back");
        }

        // The last char is returned again by the next call
        pushedBack = true;
    }

    
    private int readCodePoint()
    {
        int ch = text.codePointAt(pos);
        // charCount is 2 for supplementary code points, so surrogate pairs are never split.
        pos += Character.charCount(ch);
        return ch;
    }

    private final String text;
    private int pos;
    
    private boolean escaped;
    private boolean pushedBack;
    private int lastChar;
}
