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

    public InviteNotifier(final LobbyClient client, final String roleId, final BattleScreen screen,
                          final String name, final int mode)
    {
        this.mode = mode;
        this.client = client;
        this.roleId = roleId;
        this.screen = screen;
        this.name = name;
    }

    @Override
    public final void run() { 
    	
        switch (mode)
        {
        	case 0 -> {
        		// The invite is sent before the confirmation is shown. The message reports that a
        		// send was made, not that the invite was accepted.
        		client.send("party.invite", "roleId", roleId);
                screen.showMessage("已向 " + name + " 发送组队邀请");
        	}
        	
            default -> {
            	client.send("party.invite", "roleId", roleId);
                screen.showMessage("已邀请同门 " + name);
            }
        }

    }
    
}
