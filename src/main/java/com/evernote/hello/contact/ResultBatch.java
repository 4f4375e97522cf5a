/*
 * Pairs an optional message, null at first, with a list of items that starts empty.
 */
package com.evernote.hello.contact;

import java.util.ArrayList;

final class ResultBatch
{

    public ResultBatch()
    {
        super();
        this.message = null;
        this.items = new ArrayList();
    }

    public String message;
    public ArrayList items;
}
