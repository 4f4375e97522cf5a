/*
 * Lists the notebook lifecycle states stored as integer codes in the notebooks state column;
 * fromCode turns a stored code back into its state.
 */
package com.evernote.client.dao2;

public enum NotebookState {

    NORMAL(0),
    FORWARD_REF(1),
    ZOMBIE(2);

    private int code;

    NotebookState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Any code other than 0, 1 or 2 throws IllegalArgumentException, so an unexpected value in the
     * state column fails loudly when read.
     */
    public static NotebookState fromCode(int code) {
        switch(code) {
            case 0:
                return NORMAL;
            case 1:
                return FORWARD_REF;
            case 2:
                return ZOMBIE;
            default:
                throw new IllegalArgumentException("Unknown/bad DB value: " + code);
        }
    }
}
