/*
 * Sends a party invite for a role id through the lobby client and then shows a confirmation that
 * names the invitee. Both modes send the same message. They differ only in the wording: mode 0
 * says a team invite was sent, and other modes say a fellow sect member was invited.
 */
package com.valvavo.game;

public final class InviteNotifier implements Runnable {
	
	public final int mode;
    public final LobbyClient client;
    public final String roleId;
    public final String name;

    public final BattleScreen screen;

    public InviteNotifier(final LobbyClient client, final String roleId, final BattleScreen screen, final String name, final int dim)
    {
        this.mode = dim;
        this.client = client;
        this.roleId = roleId;
        this.screen = screen;
        this.name = name;
    }

    @Override
    public final void run() { 
    	
        final int t = this.mode;
        final var con = this.screen;
        final var id = this.name;
        final var qq = this.client;
        final var uu = this.roleId;
        
        switch (t)
        {
        	case 0 -> {
        		// The invite is sent before the confirmation is shown. The message reports that a
        		// send was made, not that the invite was accepted.
        		qq.send("party.invite", "roleId", uu);
                con.showMessage("已向 " + id + " 发送组队邀请");
        	}
        	
            default -> {
            	qq.send("party.invite", "roleId", uu);
                con.showMessage("已邀请同门 " + id);
            }
        }

    }
    
}
