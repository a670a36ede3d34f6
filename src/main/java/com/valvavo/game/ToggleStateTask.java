/*
 * Changes a LobbyUi's open panels and selected spell slot, chosen by kind. Opening quick chat, the
 * spell panel or a slot closes the others. Kinds 0, 2 and 3 only close a single panel.
 */
package com.valvavo.game;

/**
 * Applies one small UI-state change to the lobby, selected by kind.
 */
public final class ToggleStateTask implements Runnable {
	public final int kind;
	public final LobbyUi client;

	public ToggleStateTask(LobbyUi client, int kind) {
		this.kind = kind;
		this.client = client;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			client.lanePickerOpen = false;
			break;
		case 1:
			client.lanePickerOpen ^= true;
			client.modeMenuOpen = false;
			break;
		case 2:
			client.quickChatOpen = false;
			break;
		case 3:
			client.spellPanelOpen = false;
			break;
		case 4:
			client.spellPanelOpen ^= true;
			client.quickChatOpen = false;
			// -1 is the value used throughout for no selected slot.
			client.spellSlot = -1;
			break;
		case 5:
			client.showAvailableOnly ^= true;
			break;
		case 6:
			// Choosing the slot already selected clears it, so kind 6 run twice gives 0 and then
			// -1.
			client.spellSlot = client.spellSlot == 0 ? -1 : 0;
			client.quickChatOpen = false;
			client.spellPanelOpen = false;
			break;
		case 7:
			client.spellSlot = client.spellSlot == 1 ? -1 : 1;
			client.quickChatOpen = false;
			client.spellPanelOpen = false;
			break;
		case 8:
			client.quickChatOpen ^= true;
			client.spellSlot = -1;
			client.spellPanelOpen = false;
			break;
		default:
			client.spellSlot = -1;
			break;
		}
	}
}
