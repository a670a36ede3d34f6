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
        switch (this.kind) {
            case 0:
                target.loginBusy = true;
                break;
            case 1:
                target.recovering = true;
                break;
            case 2:
                target.dialogPending = true;
                break;
            case 3:
                target.removing = true;
                break;
            case 4:
                target.recovering = false;
                break;
            case 5:
                target.loginBusy = false;
                break;
            case 6:
                target.removing = false;
                break;
            case 7:
                target.dialogPending = false;
                break;
            default:
                target.dialogPending = false;
                break;
        }
    }
}
