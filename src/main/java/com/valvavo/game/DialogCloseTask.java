/*
 * Serves as the button action for an InputDialog. Kinds 0 and 2 cancel. Kind 1, and any kind above
 * 2, call submit, which gathers the fields and passes them to the callback.
 */
package com.valvavo.game;

/** Cancels or submits an input dialog, chosen by kind. */
public final class DialogCloseTask implements Runnable {
    public final int kind;
    public final InputDialog dialog;

    public DialogCloseTask(InputDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                // Cancelling hides the dialog and drops onSubmit, so the consumer never runs. A
                // later submit returns at once because visible is false.
                dialog.visible = false;
                dialog.onSubmit = null;
            }
            case 1 -> dialog.submit();
            case 2 -> {
                dialog.visible = false;
                dialog.onSubmit = null;
            }
            default -> dialog.submit();
        }
    }
}
