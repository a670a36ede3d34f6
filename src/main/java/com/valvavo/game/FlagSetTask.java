/*
 * Runnable that opens or closes one dialog of the desktop gate on LoginState, chosen by kind. Kinds
 * 0–3 open the notice (loginBusy), region (recovering), account (dialogPending) and age-notice
 * (removing) dialogs. Kinds 4–7 close region, notice, age notice and account, which is not the
 * same order as the opening kinds. Any other kind also closes the account dialog.
 */
package com.valvavo.game;

public final class FlagSetTask
        implements Runnable {
    public final int kind;
    public final LoginState target;

    public FlagSetTask(LoginState target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        int i = this.kind;
        LoginState state = this.target;
        switch (i) {
            case 0:
                state.loginBusy = true;
                break;
            case 1:
                state.recovering = true;
                break;
            case 2:
                state.dialogPending = true;
                break;
            case 3:
                state.removing = true;
                break;
            case 4:
                state.recovering = false;
                break;
            case 5:
                state.loginBusy = false;
                break;
            case 6:
                state.removing = false;
                break;
            case 7:
                state.dialogPending = false;
                break;
            default:
                state.dialogPending = false;
                break;
        }
    }
}
