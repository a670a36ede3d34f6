/*
 * Runnable that opens or closes one LoginState panel, chosen by kind. Kinds 0–3 open the server
 * list, login, register and notice panels. Kinds 4–7 close login, server list, notice and
 * register, which is not the same order as the opening kinds. Any other kind also closes the
 * register panel.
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
                state.serverListOpen = true;
                break;
            case 1:
                state.loginOpen = true;
                break;
            case 2:
                state.registerOpen = true;
                break;
            case 3:
                state.noticeOpen = true;
                break;
            case 4:
                state.loginOpen = false;
                break;
            case 5:
                state.serverListOpen = false;
                break;
            case 6:
                state.noticeOpen = false;
                break;
            case 7:
                state.registerOpen = false;
                break;
            default:
                state.registerOpen = false;
                break;
        }
    }
}
