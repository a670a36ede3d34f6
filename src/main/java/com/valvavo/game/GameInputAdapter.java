/*
 * Routes libGDX keyboard, pointer and scroll events into the shared BattleScreen state. Handlers
 * mostly change fields on game, its prompt, appState, shopView and battleView, or send a named
 * command through game.reportAction. keyDown is a chain of gates checked in a fixed order: busy or
 * platform prompt, then an open text prompt, then back and fullscreen keys, then phases other than
 * 12, then in-match hotkeys split by compactLayout and parentScreen. touchDown scales raw pixels
 * to logical coordinates and tries click targets before the minimap, on-screen controls and world
 * clicks. touchDragged and touchUp then continue or end the gestures whose flags touchDown set,
 * and returning true keeps an event from reaching later input processors.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;

/**
 * libGDX input callbacks for {@link BattleScreen}: keyboard hotkeys and text prompt editing, mouse/touch
 * (virtual stick, minimap, camera panning) and scroll wheel.
 */
public final class GameInputAdapter extends InputAdapter {
    /**
     * Screen whose fields every handler reads and writes; the adapter keeps no state of its own,
     * so gestures started in one callback are tracked through flags on this object.
     */
    public final BattleScreen game;

    public GameInputAdapter(BattleScreen game) {
        this.game = game;
    }

    /**
     * Appends printable characters to the focused prompt field. Codes below 32 and code 127 are
     * dropped, and a field stops growing at 96 characters, so further typing is ignored. While a
     * prompt is active this returns true even when the prompt has no edit fields, so typed keys
     * never reach later processors.
     */
    @Override
    public boolean keyTyped(char character) {
        if (!game.prompt.visible) {
            return false;
        }
        // An empty inputs means the prompt takes no text; otherwise selectedIndex must index
        // into inputs.
        if (game.prompt.inputs.length != 0 && character >= 32 && character != 127) {
            final StringBuilder input = game.prompt.inputs[game.prompt.selectedIndex];
            if (input.length() < 96) {
                input.append(character);
            }
        }
        return true;
    }

    /**
     * Gates are checked in a fixed order and the first that applies returns, so moving a branch
     * changes which key wins. Outside phase 12 unhandled keys return false so other processors can
     * react, while in phase 12 every key is consumed.
     */
    @Override
    public boolean keyDown(int keycode) {
        // While the screen is busy or the platform shows its own prompt, every key is swallowed,
        // so it reaches neither the in-game prompt nor the hotkeys.
        if (game.busy || game.inputHandler.prompting()) {
            return true;
        }
        if (game.prompt.visible) {
            // Escape closes the prompt and drops onSubmit, so a later submit cannot run the
            // abandoned action.
            if (keycode == Keys.ESCAPE) {
                game.prompt.visible = false;
                game.prompt.onSubmit = null;
            } else if (keycode == Keys.ENTER) {
                // Enter moves forward through the edit fields and submits only from the last one;
                // a prompt with no fields submits at once. Example: with three fields and field 1
                // active, Enter moves to field 2 and the next Enter submits.
                if (game.prompt.inputs.length > 0
                        && game.prompt.selectedIndex < game.prompt.inputs.length - 1) {
                    game.prompt.selectedIndex++;
                } else {
                    game.prompt.submit();
                }
            } else if (keycode == Keys.TAB && game.prompt.inputs.length > 1) {
                // floorMod wraps in both directions, so with three fields Shift+Tab from field 0
                // gives floorMod(-1, 3) = 2, the last field.
                int dir = (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT)) ? -1 : 1;
                game.prompt.selectedIndex = Math.floorMod(game.prompt.selectedIndex + dir,
                        game.prompt.inputs.length);
            } else if (game.prompt.inputs.length != 0) {
                final StringBuilder input = game.prompt.inputs[game.prompt.selectedIndex];
                if (keycode == Keys.BACKSPACE && input.length() > 0) {
                    input.deleteCharAt(input.length() - 1);
                } else if ((Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT))
                        && keycode == Keys.V) {
                    // Clipboard paste into the active edit field.
                    try {
                        String clip = Gdx.app.getClipboard().getContents();
                        if (clip != null) {
                            // Pasted text goes through the same printable filter and 96-character
                            // cap as keyTyped. Copying stops once the field is full, and the rest
                            // of the clipboard is dropped.
                            for (int i = 0; i < clip.length() && input.length() < 96; i++) {
                                char c = clip.charAt(i);
                                if (c >= 32 && c != 127) {
                                    input.append(c);
                                }
                            }
                        }
                    } catch (RuntimeException ignored) {
                        // Clipboard not available; nothing is pasted.
                    }
                }
            }
            // Every key is consumed while a prompt is open, including keys it does not map, so
            // game hotkeys cannot fire underneath it.
            return true;
        }
        // Once no prompt is open, Back or Escape reaches game.goBack in every phase before any
        // phase-specific handling.
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            game.goBack();
            return true;
        }
        // F11 toggles fullscreen only in compactLayout; in the other layout the key falls through
        // to the phase checks.
        if (game.compactLayout && keycode == Keys.F11) {
            game.inputHandler.toggleFullscreen();
            return true;
        }
        // Outside phase 12 only option cycling in phase 3 and keyboard focus over clickTargets are
        // handled; any other key returns false.
        if (game.phase != 12) {
            if (game.phase == 3 && keycode == Keys.LEFT) {
                game.cycleOption(-1);
                return true;
            }
            if (game.phase == 3 && keycode == Keys.RIGHT) {
                game.cycleOption(1);
                return true;
            }
            // Keyboard focus is offered only while lastScreenState equals phase, the same
            // condition touchDown requires before it accepts clicks on these targets.
            if (game.compactLayout && !game.clickTargets.isEmpty() && game.lastScreenState == game.phase) {
                if (keycode == Keys.TAB) {
                    boolean backward = Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT);
                    // With nothing focused (selectedIndex -1), Tab gives floorMod(0, n) = 0, the
                    // first target. Shift+Tab is forced to -1, so it lands on the last target, n -
                    // 1, rather than on n - 2 as -1 + -1 would give.
                    game.selectedIndex = Math.floorMod(game.selectedIndex < 0 && backward ? -1
                            : game.selectedIndex + (backward ? -1 : 1), game.clickTargets.size());
                    return true;
                }
                // Enter runs the focused target the same way a left click does in touchDown: focus
                // is cleared, the click sound plays unless the platform is silent, then the
                // callback runs. The index is therefore already reset if the callback replaces
                // clickTargets.
                if (keycode == Keys.ENTER && game.selectedIndex >= 0 && game.selectedIndex < game.clickTargets.size()) {
                    PendingTask task = (PendingTask) game.clickTargets.get(game.selectedIndex);
                    game.selectedIndex = -1;
                    if (!game.inputHandler.silent()) {
                        game.audioManager.playSound("ui_click", 0.38f);
                    }
                    task.callback.run();
                    return true;
                }
            }
            return false;
        }
        // From here on the phase is 12; with no gameState yet, keys are consumed but do nothing.
        if (game.gameState == null) {
            return true;
        }
        // spectate is read with a false default, so a state without that key is treated as a
        // playing participant.
        boolean spectating = game.gameState.getBoolean("spectate", false);
        // P toggles the surrender flag only without a parentScreen and when not spectating; with a
        // parentScreen the next check makes P send shop instead.
        if (game.parentScreen == null && !spectating && keycode == Keys.P) {
            game.setSurrenderPending(!game.confirmPending);
            return true;
        }
        if (game.parentScreen != null && keycode == Keys.P) {
            game.reportAction(0, "shop");
            return true;
        }
        // Tab passes the inverse of game.connected to setReturnPending; connected is also one of
        // the flags K clears when it opens the menu.
        if (game.parentScreen == null && keycode == Keys.TAB) {
            game.setReturnPending(!game.connected);
            return true;
        }
        // K opens or closes the compact menu. Opening it clears confirmPending, connected and
        // connecting2, the flags the P and Tab toggles read; closing it leaves them unchanged.
        if (game.compactLayout && game.parentScreen == null && !spectating && keycode == Keys.K) {
            game.appState.menuOpen = !game.appState.menuOpen;
            if (game.appState.menuOpen) {
                game.confirmPending = false;
                game.connected = false;
                game.connecting2 = false;
            }
            return true;
        }
        boolean ctrl = Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT);
        // Ctrl+Z sends undo only for a non-spectating player without a parentScreen, and it is
        // checked before the readiness gate below.
        if (game.parentScreen == null && !spectating && ctrl && keycode == Keys.Z) {
            game.reportAction(0, "undo");
            return true;
        }
        // The remaining hotkeys apply only while isReady() is false and the player is not
        // spectating; otherwise the key reaches the final return and is consumed with no action.
        if (!game.isReady() && !spectating) {
            // In compact layout without a parentScreen, an open menu or picker swallows every key
            // in this block, and most keys handled here return at once.
            if (game.compactLayout && game.parentScreen == null) {
                if (game.appState.menuOpen || game.appState.pickerOpen) {
                    return true;
                }
                if (keycode == Keys.C) {
                    game.appState.detailOpen = !game.appState.detailOpen;
                    return true;
                }
                // With no battleView the camera keys Y, SPACE/F1 and F2-F5 do not return here;
                // they fall through to the checks further down.
                if (keycode == Keys.Y) {
                    // Y toggles the camera lock; locking recenters the camera
                    if (game.battleView != null) {
                        game.battleView.cameraUntouched = !game.battleView.cameraUntouched;
                        if (game.battleView.cameraUntouched) {
                            game.battleView.resetCamera();
                        }
                        return true;
                    }
                }
                if (keycode == Keys.SPACE || keycode == Keys.F1) {
                    // SPACE / F1 - reset camera
                    if (game.battleView != null) {
                        game.battleView.resetCamera();
                        return true;
                    }
                }
                if (keycode >= Keys.F2 && keycode <= Keys.F5) {
                    // F2-F5 - move the camera to the first four allies
                    if (game.battleView != null) {
                        // Allies come from gameState, falling back to game.alliesData when that
                        // list is missing or empty. keycode - F2 gives 0..3; an index past the end
                        // of the list moves nothing but still consumes the key, and a unit without
                        // x or y keeps the current camera coordinate on that axis.
                        JsonValue units = game.gameState.get("allies");
                        if (units == null || units.isEmpty()) {
                            units = game.alliesData;
                        }
                        int idx = keycode - Keys.F2;
                        if (units != null && idx < units.size) {
                            JsonValue unit = units.get(idx);
                            game.battleView.moveCameraTo(unit.getFloat("x", game.battleView.cameraX),
                                    unit.getFloat("y", game.battleView.cameraY));
                        }
                        return true;
                    }
                }
                // updateCamera is called with the cursor before each cursor-aimed command here (G,
                // 4, item keys, attack move), the same order touchDown follows before it reads
                // cameraX2 and cameraY2.
                if (keycode == Keys.G) {
                    game.updateCamera(Gdx.input.getX(), Gdx.input.getY());
                    game.appState.ping(game.pointerUiX(), game.toWorldY(Gdx.input.getY()), game.cameraX2,
                            game.cameraY2, false);
                    return true;
                }
                if (keycode == Keys.H) {
                    game.reportAction(0, "hold");
                    return true;
                }
                if (keycode == Keys.NUM_4) {
                    game.updateCamera(Gdx.input.getX(), Gdx.input.getY());
                    game.reportAction(0, "ward");
                    return true;
                }
                // The number row maps to inventory slots 0-5 and skips 4, which is the ward key:
                // 1, 2, 3 give 0, 1, 2 and 5, 6, 7 give 3, 4, 5.
                int inventorySlot = keycode == Keys.NUM_1 ? 0
                        : keycode == Keys.NUM_2 ? 1
                        : keycode == Keys.NUM_3 ? 2
                        : keycode == Keys.NUM_5 ? 3
                        : keycode == Keys.NUM_6 ? 4
                        : keycode == Keys.NUM_7 ? 5 : -1;
                if (inventorySlot >= 0) {
                    game.updateCamera(Gdx.input.getX(), Gdx.input.getY());
                    game.reportAction(inventorySlot, "item");
                    return true;
                }
                // A works in two steps in compact layout. The first press arms attack-move, and a
                // second press sends attack_move at the cursor; a left click in touchDown also
                // spends the armed state. Because this returns, compact A never reaches the attack
                // command further down.
                if (keycode == Keys.A) {
                    if (game.appState.attackMoveArmed) {
                        game.appState.attackMoveArmed = false;
                        game.updateCamera(Gdx.input.getX(), Gdx.input.getY());
                        game.reportAction(0, "attack_move");
                    } else {
                        game.appState.attackMoveArmed = true;
                    }
                    return true;
                }
            }
            // With a parentScreen these keys send commands without returning, so the key also goes
            // through the slot and command checks below. NUM_1..NUM_6 send keycode - NUM_1
            // directly, so 4 sends slot 3 here, unlike the compact mapping, where 4 is ward.
            if (game.parentScreen != null) {
                if (keycode == Keys.M) {
                    game.reportAction(0, "map");
                }
                if (keycode == Keys.V) {
                    game.reportAction(0, "interact");
                }
                if (keycode == Keys.T) {
                    game.reportAction(0, "dodge");
                }
                if (keycode == Keys.N) {
                    game.reportAction(0, "fly");
                }
                if (keycode >= Keys.NUM_1 && keycode <= Keys.NUM_6) {
                    game.updateCamera(Gdx.input.getX(), Gdx.input.getY());
                    game.reportAction(keycode - Keys.NUM_1, "item");
                }
            }
            // Keycodes outside 0..255 raise IllegalArgumentException before the name lookup.
            if (keycode < 0) {
                throw new IllegalArgumentException(AppUtils.joinWithInt("keycode cannot be negative, keycode: ", keycode, ""));
            }
            if (keycode > 255) {
                throw new IllegalArgumentException(AppUtils.joinWithInt("keycode cannot be greater than 255, keycode: ",
                        keycode, ""));
            }
            // The switch gives each known keycode a display name and null for any other code; only
            // one-character names matter for the slot lookup after it.
            String keyName;
            switch (keycode) {
                case 0: keyName = "Unknown"; break;
                case 1: keyName = "Soft Left"; break;
                case 2: keyName = "Soft Right"; break;
                case 3: keyName = "Home"; break;
                case 4: keyName = "Back"; break;
                case 5: keyName = "Call"; break;
                case 6: keyName = "End Call"; break;
                case 7: keyName = "0"; break;
                case 8: keyName = "1"; break;
                case 9: keyName = "2"; break;
                case 10: keyName = "3"; break;
                case 11: keyName = "4"; break;
                case 12: keyName = "5"; break;
                case 13: keyName = "6"; break;
                case 14: keyName = "7"; break;
                case 15: keyName = "8"; break;
                case 16: keyName = "9"; break;
                case 17: keyName = "*"; break;
                case 18: keyName = "#"; break;
                case 19: keyName = "Up"; break;
                case 20: keyName = "Down"; break;
                case 21: keyName = "Left"; break;
                case 22: keyName = "Right"; break;
                case 23: keyName = "Center"; break;
                case 24: keyName = "Volume Up"; break;
                case 25: keyName = "Volume Down"; break;
                case 26: keyName = "Power"; break;
                case 27: keyName = "Camera"; break;
                case 28: keyName = "Clear"; break;
                case 29: keyName = "A"; break;
                case 30: keyName = "B"; break;
                case 31: keyName = "C"; break;
                case 32: keyName = "D"; break;
                case 33: keyName = "E"; break;
                case 34: keyName = "F"; break;
                case 35: keyName = "G"; break;
                case 36: keyName = "H"; break;
                case 37: keyName = "I"; break;
                case 38: keyName = "J"; break;
                case 39: keyName = "K"; break;
                case 40: keyName = "L"; break;
                case 41: keyName = "M"; break;
                case 42: keyName = "N"; break;
                case 43: keyName = "O"; break;
                case 44: keyName = "P"; break;
                case 45: keyName = "Q"; break;
                case 46: keyName = "R"; break;
                case 47: keyName = "S"; break;
                case 48: keyName = "T"; break;
                case 49: keyName = "U"; break;
                case 50: keyName = "V"; break;
                case 51: keyName = "W"; break;
                case 52: keyName = "X"; break;
                case 53: keyName = "Y"; break;
                case 54: keyName = "Z"; break;
                case 55: keyName = ","; break;
                case 56: keyName = "."; break;
                case 57: keyName = "L-Alt"; break;
                case 58: keyName = "R-Alt"; break;
                case 59: keyName = "L-Shift"; break;
                case 60: keyName = "R-Shift"; break;
                case 61: keyName = "Tab"; break;
                case 62: keyName = "Space"; break;
                case 63: keyName = "SYM"; break;
                case 64: keyName = "Explorer"; break;
                case 65: keyName = "Envelope"; break;
                case 66: keyName = "Enter"; break;
                case 67: keyName = "Delete"; break;
                case 68: keyName = "`"; break;
                case 69: keyName = "-"; break;
                case 70: keyName = "="; break;
                case 71: keyName = "["; break;
                case 72: keyName = "]"; break;
                case 73: keyName = "\\"; break;
                case 74: keyName = ";"; break;
                case 75: keyName = "'"; break;
                case 76: keyName = "/"; break;
                case 77: keyName = "@"; break;
                case 78: keyName = "Num"; break;
                case 79: keyName = "Headset Hook"; break;
                case 80: keyName = "Focus"; break;
                case 81: keyName = "Plus"; break;
                case 82: keyName = "Menu"; break;
                case 83: keyName = "Notification"; break;
                case 84: keyName = "Search"; break;
                case 85: keyName = "Play/Pause"; break;
                case 86: keyName = "Stop Media"; break;
                case 87: keyName = "Next Media"; break;
                case 88: keyName = "Prev Media"; break;
                case 89: keyName = "Rewind"; break;
                case 90: keyName = "Fast Forward"; break;
                case 91: keyName = "Mute"; break;
                case 92: keyName = "Page Up"; break;
                case 93: keyName = "Page Down"; break;
                case 94: keyName = "PICTSYMBOLS"; break;
                case 95: keyName = "SWITCH_CHARSET"; break;
                case 96: keyName = "A Button"; break;
                case 97: keyName = "B Button"; break;
                case 98: keyName = "C Button"; break;
                case 99: keyName = "X Button"; break;
                case 100: keyName = "Y Button"; break;
                case 101: keyName = "Z Button"; break;
                case 102: keyName = "L1 Button"; break;
                case 103: keyName = "R1 Button"; break;
                case 104: keyName = "L2 Button"; break;
                case 105: keyName = "R2 Button"; break;
                case 106: keyName = "Left Thumb"; break;
                case 107: keyName = "Right Thumb"; break;
                case 108: keyName = "Start"; break;
                case 109: keyName = "Select"; break;
                case 110: keyName = "Button Mode"; break;
                case 111: keyName = "Escape"; break;
                case 112: keyName = "Forward Delete"; break;
                case 115: keyName = "Caps Lock"; break;
                case 116: keyName = "Scroll Lock"; break;
                case 120: keyName = "Print"; break;
                case 121: keyName = "Pause"; break;
                case 123: keyName = "End"; break;
                case 124: keyName = "Insert"; break;
                case 129: keyName = "L-Ctrl"; break;
                case 130: keyName = "R-Ctrl"; break;
                case 131: keyName = "F1"; break;
                case 132: keyName = "F2"; break;
                case 133: keyName = "F3"; break;
                case 134: keyName = "F4"; break;
                case 135: keyName = "F5"; break;
                case 136: keyName = "F6"; break;
                case 137: keyName = "F7"; break;
                case 138: keyName = "F8"; break;
                case 139: keyName = "F9"; break;
                case 140: keyName = "F10"; break;
                case 141: keyName = "F11"; break;
                case 142: keyName = "F12"; break;
                case 143: keyName = "Num Lock"; break;
                case 144: keyName = "Numpad 0"; break;
                case 145: keyName = "Numpad 1"; break;
                case 146: keyName = "Numpad 2"; break;
                case 147: keyName = "Numpad 3"; break;
                case 148: keyName = "Numpad 4"; break;
                case 149: keyName = "Numpad 5"; break;
                case 150: keyName = "Numpad 6"; break;
                case 151: keyName = "Numpad 7"; break;
                case 152: keyName = "Numpad 8"; break;
                case 153: keyName = "Numpad 9"; break;
                case 154: keyName = "Num /"; break;
                case 155: keyName = "Num *"; break;
                case 156: keyName = "Num -"; break;
                case 157: keyName = "Num +"; break;
                case 158: keyName = "Num ."; break;
                case 159: keyName = "Num ,"; break;
                case 160: keyName = "Num Enter"; break;
                case 161: keyName = "Num ="; break;
                case 162: keyName = "Num ("; break;
                case 163: keyName = "Num )"; break;
                case 183: keyName = "F13"; break;
                case 184: keyName = "F14"; break;
                case 185: keyName = "F15"; break;
                case 186: keyName = "F16"; break;
                case 187: keyName = "F17"; break;
                case 188: keyName = "F18"; break;
                case 189: keyName = "F19"; break;
                case 190: keyName = "F20"; break;
                case 191: keyName = "F21"; break;
                case 192: keyName = "F22"; break;
                case 193: keyName = "F23"; break;
                case 194: keyName = "F24"; break;
                case 243: keyName = ":"; break;
                default: keyName = null; break;
            }
            // A one-character name is looked up in "QWERDF" to get a slot: Q gives 0, W 1, E 2, R
            // 3, D 4 and F 5. Other letters, multi-character names such as "F1", and null all give
            // -1.
            int slotToPlace = keyName != null && keyName.length() == 1
                    ? "QWERDF".indexOf(keyName)
                    : -1;
            // The cursor is converted before slot keys and A, so cast and attack commands use the
            // current pointer position.
            if (slotToPlace >= 0 || keycode == Keys.A) {
                game.updateCamera(Gdx.input.getX(), Gdx.input.getY());
            }
            if (slotToPlace >= 0) {
                // Ctrl with Q, W, E or R (slots 0-3) sends learn instead of cast; Ctrl with D or F
                // goes on to the normal cast handling.
                if (slotToPlace < 4 && ctrl) {
                    game.reportAction(slotToPlace, "learn");
                } else if (game.compactLayout && game.parentScreen == null && !game.displaySettings.quickCast
                        && game.appState.pendingCast != slotToPlace) {
                    // In compact layout without quickCast, the first press only arms pendingCast
                    // and disarms attack-move, and the next left click in touchDown sends the
                    // cast. Pressing the same key again while it is armed fails the inequality and
                    // casts at once, as does every key outside that mode.
                    game.appState.pendingCast = slotToPlace;
                    if (slotToPlace >= 0) {
                        game.appState.attackMoveArmed = false;
                    }
                } else {
                    game.appState.pendingCast = -1;
                    game.reportAction(slotToPlace, "cast");
                }
            }
            // B, A and S send their commands and then reach the final return. A sends attack only
            // in the non-compact layout or with a parentScreen, because compact layout without one
            // handles A above.
            if (keycode == Keys.B) {
                game.reportAction(0, "recall");
            }
            if (keycode == Keys.A && (!game.compactLayout || game.parentScreen != null)) {
                game.reportAction(0, "attack");
            }
            if (keycode == Keys.SPACE) {
                return true;
            }
            if (keycode == Keys.S) {
                game.reportAction(0, "stop");
            }
            return true;
        }
        // Phase 12 keys pressed while ready or spectating end here, consumed without action.
        return true;
    }
    /**
     * A press goes through, in order: the busy, prompt and phase gates, the picker, click targets,
     * the text prompt, the phase 3 drag start, and then phase 12 input, split into non-compact
     * touch controls and compact mouse handling. Every path returns true, so presses never reach
     * later processors.
     */
    @Override
    public boolean touchDown(int screenXRaw, int screenYRaw, int pointer, int button) {
        if (game.busy) {
            return true;
        }
        if (game.inputHandler.prompting()) {
            return true;
        }
        // Clicks are accepted only while lastScreenState equals phase, the same condition keyDown
        // uses before it offers keyboard focus over clickTargets.
        if (game.phase != game.lastScreenState) {
            return true;
        }
        // x is scaled by screenWidth over the backbuffer width and y goes through toWorldY.
        // Example: with screenWidth 1280 on a 2560-pixel-wide window, a press at pixel 1000
        // becomes x 500.
        float x = screenXRaw * game.screenWidth / Gdx.graphics.getWidth();
        float y = game.toWorldY(screenYRaw);
        // Keyboard focus and the phase 3 drag are cleared on every press; only the branches below
        // set them again.
        game.selectedIndex = -1;
        game.dirty = false;
        // In non-compact phase 12 with confirmPending, a press inside shopView.layout starts
        // list scrolling, which touchDragged then steps; a zero-width layout turns this off.
        if (!game.compactLayout && game.phase == 12 && game.confirmPending) {
            game.shopView.flagged = game.shopView.layout.width > 0 && game.shopView.layout.contains(x, y);
            game.shopView.scroll = y;
        }
        // While the compact picker is open, the right button closes it and any other button goes
        // to pickerClick; the press is consumed either way.
        if (game.phase == 12 && game.compactLayout && game.parentScreen == null && game.appState.pickerOpen) {
            if (button == Input.Buttons.RIGHT) {
                game.appState.closePicker();
            } else {
                game.appState.pickerClick(game, x, y);
            }
            return true;
        }
        // Targets are tested from the last added to the first, so a later target that overlaps an
        // earlier one wins. Any button on a target consumes the press, but only the left button
        // runs its callback.
        for (int i = game.clickTargets.size() - 1; i >= 0; i--) {
            PendingTask target = (PendingTask) game.clickTargets.get(i);
            if (target.host.contains(x, y)) {
                if (button == Input.Buttons.LEFT) {
                    game.selectedIndex = -1;
                    if (!game.inputHandler.silent()) {
                        game.audioManager.playSound("ui_click", 0.38f);
                    }
                    target.callback.run();
                }
                return true;
            }
        }
        // With a text prompt open, presses that miss its targets are swallowed.
        if (game.prompt.visible) {
            return true;
        }
        // In phase 3 a press starts a horizontal drag measured in raw pixels, which touchDragged
        // turns into bannerAngle movement.
        if (game.phase == 3) {
            game.dirty = true;
            game.dragStartX = screenXRaw;
            return true;
        }
        if (game.phase != 12) {
            return true;
        }
        if (game.gameState == null) {
            return true;
        }
        boolean spectating = game.gameState.getBoolean("spectate", false);
        // World input is refused while ready and for a player whose state has no non-empty hero;
        // spectators pass without a hero.
        if (game.gameState == null || game.isReady() || !spectating && (!game.gameState.has("hero") || game.gameState.get("hero").isEmpty())) {
            return true;
        }
        // Non-compact layout uses touch controls: first the minimap square, then the nearest
        // on-screen control within its hit radius, otherwise a floating joystick.
        if (!game.compactLayout) {
            // The minimap is a square mapSize units wide whose left edge is 14 past the left inset
            // and whose top is 12 below scrollY + 720. A point inside it scales linearly to
            // 0..14870 on each axis; for example, with mapSize 168, a press 84 units right of
            // mapLeft gives 84 * 14870 / 168 = 7435.
            float mapSize = game.compactMode ? 248 : 168;
            float mapLeft = game.getLeftInset() + 14;
            float mapTop = game.scrollY + 720 - 12;
            float mapBottom = mapTop - mapSize;
            if (game.parentScreen == null && x >= mapLeft && x <= mapLeft + mapSize && y >= mapBottom && y <= mapBottom + mapSize) {
                // Spectators only move the camera; players set cameraX2 and cameraY2 to the point
                // and send move.
                if (spectating) {
                    if (game.battleView != null) {
                        game.battleView.moveCameraTo((x - mapLeft) * 14870 / mapSize, (y - mapBottom) * 14870 / mapSize);
                    }
                } else {
                    game.cameraX2 = (x - mapLeft) * 14870 / mapSize;
                    game.cameraY2 = (y - mapBottom) * 14870 / mapSize;
                    game.reportAction(0, "move");
                }
                return true;
            }
            if (spectating) {
                return true;
            }
            if (game.controlLayoutData == null) {
                return true;
            }
            // potionSlot defaults to -1 when the hero has none, and it decides which of the recall
            // and potion buttons can be hit.
            int potionSlot = game.gameState.get("hero") != null ? game.gameState.get("hero").getInt("potionSlot", -1) : -1;
            JsonValue slots = game.gameState.get("hero") != null ? game.gameState.get("hero").get("activeSlots") : null;
            JsonValue hit = null;
            float best = Float.MAX_VALUE;
            // Scans every child of controlLayoutData and skips entries by name: cancel, names
            // ending in _rect and names starting with ping_, recall when a potion slot exists,
            // potion when none does, ward and item buttons under a parentScreen, item buttons
            // beyond the hero's activeSlots, and levelup buttons for skills canLearnSkill rejects.
            for (JsonValue element = game.controlLayoutData.child; element != null; element = element.next) {
                String name = element.name;
                if (name.equals("cancel") || name.endsWith("_rect") || name.startsWith("ping_")) {
                    continue;
                }
                if (name.equals("recall") && (game.parentScreen != null || potionSlot >= 0)) {
                    continue;
                }
                if (name.equals("potion") && (game.parentScreen != null || potionSlot < 0)) {
                    continue;
                }
                if (name.equals("ward") && game.parentScreen != null) {
                    continue;
                }
                if (name.startsWith("item_")) {
                    // The last character of an item_ name selects an index into activeSlots; a
                    // character that maps outside 0..size-1 hides the button.
                    int slotIdx = name.charAt(name.length() - 1) - 54;
                    if (game.parentScreen != null || slots == null || slotIdx < 0 || slotIdx >= slots.size) {
                        continue;
                    }
                }
                // The character at index 8, right after the levelup_ prefix, is read as a digit
                // and gives the skill number checked by canLearnSkill.
                if (name.startsWith("levelup_") && !BattleScreen.canLearnSkill(name.charAt(8) - 48, game.gameState.get("hero"))) {
                    continue;
                }
                float distance = game.distanceTo(element, x, y);
                if (distance < best) {
                    // The hit radius is the entry's third value times the UI scale, enlarged by
                    // 1.45 for the stick and 1.08 for other buttons. Example: a value of 60 at
                    // scale 1 gives 87 for the stick and 64.8 for a button.
                    float radius = game.getUiScale() * element.getFloat(2) * (name.equals("stick") ? 1.45f : 1.08f);
                    // best only tightens when the point also lies inside the radius, so among
                    // overlapping hit areas the nearest qualifying control wins.
                    if (distance <= radius) {
                        best = distance;
                        hit = element;
                    }
                }
            }
            if (hit == null) {
                // A miss while no pointer owns the stick, with x below 42% of screenWidth and y
                // below 370, places a floating joystick at the press. Its centre, stored in
                // panelAlpha and panelWidth, is clamped to at least radius + 12 from the left
                // inset and bottom edge and at most 38% across and 330 up, and this pointer
                // becomes activePointer.
                if (game.floatingJoystick && game.activePointer < 0 && x < game.screenWidth * 0.42f && y < 370) {
                    float radius = game.controlLayoutData.get("stick").getFloat(2) * game.getUiScale();
                    game.panelAlpha = MathUtils.clamp(x, game.getLeftInset() + radius + 12, game.screenWidth * 0.38f);
                    game.panelWidth = MathUtils.clamp(y, radius + 12 - game.scrollY, 330);
                    game.isSpectating = true;
                    game.activePointer = pointer;
                    game.updateStick(pointer, x, y);
                }
                return true;
            }
            String name = hit.name;
            // hitNumber is the last character of the name read as a digit; it is used for
            // levelup_, skill_ and spell_ names.
            int hitNumber = name.charAt(name.length() - 1) - 48;
            if (name.startsWith("levelup_")) {
                game.reportAction(hitNumber, "learn");
            } else if (name.equals("stick")) {
                // Only a free stick is claimed; a second finger on it is ignored while
                // activePointer is already set.
                if (game.activePointer < 0) {
                    game.isSpectating = false;
                    game.activePointer = pointer;
                    game.updateStick(pointer, x, y);
                }
            } else if (name.equals("attack")) {
                // Attack records the pointer in activeFingers and a time 0.16 after elapsedTime in
                // nextAttackTime, and it aims at the current camera centre rather than at the touch
                // point.
                game.activeFingers = pointer;
                game.nextAttackTime = game.elapsedTime + 0.16f;
                game.cameraX2 = game.battleView.cameraX;
                game.cameraY2 = game.battleView.cameraY;
                game.reportAction(0, name);
            } else if (name.equals("potion")) {
                if (potionSlot >= 0) {
                    game.reportAction(potionSlot, "item");
                }
            } else if (name.startsWith("item_")) {
                int slotIdx = name.charAt(name.length() - 1) - 54;
                if (slots != null && slotIdx >= 0 && slotIdx < slots.size) {
                    game.reportAction(slots.getInt(slotIdx), "item");
                }
            } else if (name.equals("ward")) {
                // Ward and skill buttons share cancelPointer, so only one aimed cast can be
                // dragged at a time. castSlot is 12 for the ward and the button's digit for a
                // skill, and touchDragged feeds later moves of that pointer to updateStick.
                if (game.cancelPointer < 0) {
                    game.cancelPointer = pointer;
                    game.castSlot = 12;
                    game.updateStick(pointer, x, y);
                }
            } else if (name.startsWith("skill_") || name.startsWith("spell_")) {
                if (game.cancelPointer < 0) {
                    game.cancelPointer = pointer;
                    game.castSlot = hitNumber;
                    game.updateStick(pointer, x, y);
                }
            } else {
                // Any other control sends its own entry name as the command, aimed at the camera
                // centre.
                game.cameraX2 = game.battleView.cameraX;
                game.cameraY2 = game.battleView.cameraY;
                game.reportAction(0, name);
            }
            return true;
        }
        // With a parentScreen in compact layout, a click is a command at the cursor: the right
        // button sends right_click and any other button sends move.
        if (game.parentScreen != null) {
            game.updateCamera(screenXRaw, screenYRaw);
            game.reportAction(0, button == Input.Buttons.RIGHT ? "right_click" : "move");
            return true;
        }
        // Clicks on the info panel, scoreboard or stat panel are consumed before they reach the
        // world; a panel with zero width is left out of the test.
        if (!spectating) {
            if (game.appState.infoPanel.width > 0 && game.appState.infoPanel.contains(x, y)) {
                return true;
            }
            if (game.appState.scoreboard.width > 0 && game.appState.scoreboard.contains(x, y)) {
                return true;
            }
            if (game.appState.statPanel.width > 0 && game.appState.statPanel.contains(x, y)) {
                return true;
            }
        }
        // The middle button starts camera panning from the raw pixel position, and touchDragged
        // moves the camera by the pixel changes.
        if (button == Input.Buttons.MIDDLE) {
            game.panning = true;
            game.touchStartX = screenXRaw;
            game.touchStartY = screenYRaw;
            return true;
        }
        boolean alt = Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT);
        // The spectator minimap is a fixed 158-unit square at (18, scrollY + 544), the same
        // mapping touchDragged repeats while minimapDragging is set; presses outside it do
        // nothing.
        if (spectating) {
            float mapSize = 158;
            float mapLeft = 18;
            float mapBottom = game.scrollY + 544;
            if (x >= mapLeft && x <= mapLeft + mapSize && y >= mapBottom && y <= mapBottom + mapSize && game.battleView != null) {
                game.minimapDragging = true;
                game.battleView.moveCameraTo((x - mapLeft) / mapSize * 14870, (y - mapBottom) / mapSize * 14870);
            }
            return true;
        }
        if (game.appState.minimap.width > 0 && game.appState.minimap.contains(x, y)) {
            // The appState minimap rectangle maps to 0..14870 per axis, clamped, and Math.max(1,
            // ...) avoids dividing by zero. Alt with the left button pings, the right button sends
            // move to that point, and a plain left press starts a camera drag.
            float worldX = MathUtils.clamp((x - game.appState.minimap.x)
                    / Math.max(1, game.appState.minimap.width) * 14870, 0, 14870);
            float worldY = MathUtils.clamp((y - game.appState.minimap.y)
                    / Math.max(1, game.appState.minimap.height) * 14870, 0, 14870);
            if (alt && button == Input.Buttons.LEFT) {
                game.appState.ping(x, y, worldX, worldY, false);
            } else if (button == Input.Buttons.RIGHT) {
                game.cameraX2 = worldX;
                game.cameraY2 = worldY;
                game.reportAction(0, "move");
            } else if (button == Input.Buttons.LEFT && game.battleView != null) {
                game.minimapDragging = true;
                game.battleView.moveCameraTo(worldX, worldY);
            }
            return true;
        }
        // Outside the minimap the press becomes a world point first, and Alt with the left button
        // pings it instead of acting.
        game.updateCamera(screenXRaw, screenYRaw);
        if (alt && button == Input.Buttons.LEFT) {
            game.appState.ping(x, y, game.cameraX2, game.cameraY2, false);
            return true;
        }
        // A cast armed in keyDown is spent by the next press whatever the button, but only the
        // left button sends it; any other button cancels it.
        int spellSlot = game.appState.pendingCast;
        if (spellSlot >= 0) {
            game.appState.pendingCast = -1;
            if (button == Input.Buttons.LEFT) {
                game.reportAction(spellSlot, "cast");
            }
            return true;
        }
        // Any button disarms attack-move; a right press then continues and still sends
        // right_click.
        if (game.appState.attackMoveArmed) {
            game.appState.attackMoveArmed = false;
            if (button == Input.Buttons.LEFT) {
                game.reportAction(0, "attack_move");
                return true;
            }
        }
        if (button == Input.Buttons.RIGHT) {
            game.reportAction(0, "right_click");
        } else if (button == Input.Buttons.LEFT) {
            // A left click picks as target the unit having flags 11 and 19 whose entries 3 and 4
            // lie nearest to cameraX2/cameraY2 and closer than 210. Its first value is stored in
            // targetId; when no unit is in range, targetId is set to -1.
            JsonValue units = game.gameState.get("units");
            int targetId = -1;
            float best = 210;
            for (JsonValue unit = units.child; unit != null; unit = unit.next) {
                if (!unit.getBoolean(11) || !unit.getBoolean(19)) {
                    continue;
                }
                float dx = unit.getFloat(3) - game.cameraX2;
                float dy = unit.getFloat(4) - game.cameraY2;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance < best) {
                    best = distance;
                    targetId = unit.getInt(0);
                }
            }
            game.appState.targetId = targetId;
        }
        return true;
    }
    /**
     * A drag that matches none of the gestures returns false, so other processors may use it.
     */
    @Override
    public boolean touchDragged(int screenXRaw, int screenYRaw, int pointer) {
        if (game.phase == 12 && !game.compactLayout && game.confirmPending) {
            float y = game.toWorldY(screenYRaw);
            // List scrolling moves one step per 48 logical units of vertical travel. Smaller moves
            // are ignored and scroll moves only on a step, so small moves add up. One event
            // steps at most once: a 150-unit jump still changes gold by just 1, and gold never
            // goes below 0.
            if (!game.shopView.flagged || Math.abs(y - game.shopView.scroll) < 48) {
                return false;
            }
            float delta = y - game.shopView.scroll;
            int direction = delta > 0 ? 1 : -1;
            game.shopView.gold = Math.max(0, game.shopView.gold + direction);
            game.shopView.scroll = y;
            return true;
        }
        // Non-compact drags go to updateStick only for the pointer that owns the stick or the
        // aimed cast.
        if (game.phase == 12 && !game.compactLayout && !game.isReady() && (pointer == game.activePointer || pointer == game.cancelPointer)) {
            float x = screenXRaw * game.screenWidth / Gdx.graphics.getWidth();
            float y = game.toWorldY(screenYRaw);
            game.updateStick(pointer, x, y);
            return true;
        }
        // Compact minimap drags repeat the touchDown mapping for the spectator square or the
        // appState rectangle, clamped to 0..14870 on each axis.
        if (game.phase == 12 && game.compactLayout && game.parentScreen == null && game.battleView != null) {
            if (game.minimapDragging) {
                float x = screenXRaw * game.screenWidth / Gdx.graphics.getWidth();
                float y = game.toWorldY(screenYRaw);
                if (game.gameState != null && game.gameState.getBoolean("spectate", false)) {
                    game.battleView.moveCameraTo(MathUtils.clamp((x - 18) / 158 * 14870, 0, 14870),
                            MathUtils.clamp((y - (game.scrollY + 544)) / 158 * 14870, 0, 14870));
                } else {
                    game.battleView.moveCameraTo(
                            MathUtils.clamp((x - game.appState.minimap.x)
                                    / Math.max(1, game.appState.minimap.width) * 14870, 0, 14870),
                            MathUtils.clamp((y - game.appState.minimap.y)
                                    / Math.max(1, game.appState.minimap.height) * 14870, 0, 14870));
                }
                return true;
            }
            if (game.panning) {
                // Pixel changes are scaled into viewport units, the vertical factor 1.35 times
                // larger. The anchor resets after every event, so each call pans only by the
                // latest increment.
                float xScale = game.battleView.camera.viewportWidth / Math.max(1, Gdx.graphics.getWidth());
                float yScale = game.battleView.camera.viewportHeight * 1.35f / Math.max(1, Gdx.graphics.getHeight());
                game.battleView.panCamera((game.touchStartX - screenXRaw) * xScale, (screenYRaw - game.touchStartY) * yScale);
                game.touchStartX = screenXRaw;
                game.touchStartY = screenYRaw;
                return true;
            }
        }
        if (game.dirty && game.phase == 3 && !game.busy) {
            // The phase 3 drag moves bannerAngle by the raw pixel change scaled to 320 per full window
            // width; for example, 160 pixels on a 1280-pixel-wide window adds 40.
            game.bannerAngle += (screenXRaw - game.dragStartX) * 320 / Gdx.graphics.getWidth();
            game.dragStartX = screenXRaw;
            return true;
        }
        return false;
    }
    /**
     * Every release ends the drag, minimap and pan gestures whatever the phase or pointer; this is
     * what stops touchDragged from continuing them.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        game.dirty = false;
        game.minimapDragging = false;
        game.panning = false;
        if (!game.compactLayout && game.confirmPending) {
            game.shopView.flagged = false;
        }
        // Releases with the compact picker open go to pickerClick in logical coordinates, and its
        // result becomes the return value.
        if (game.phase == 12 && game.compactLayout && game.parentScreen == null && game.appState.pickerOpen) {
            float worldX = x * game.screenWidth / Gdx.graphics.getWidth();
            float worldY = game.toWorldY(y);
            // The release that belongs to the press which opened the picker is swallowed.
            if (game.appState.skipNextRelease) {
                game.appState.skipNextRelease = false;
                return true;
            }
            return game.appState.pickerClick(game, worldX, worldY);
        }
        // Non-compact phase 12 releases go to handleSpellTouch with logical coordinates and false;
        // touchCancelled makes the same call with zero coordinates and true.
        if (game.phase == 12 && !game.compactLayout) {
            return BattleScreen.handleSpellTouch(game, pointer, x * game.screenWidth / Gdx.graphics.getWidth(), game.toWorldY(y),
                    false);
        }
        return false;
    }

    /**
     * A cancelled touch stops list scrolling and passes the pointer to handleSpellTouch with the
     * cancel flag, in every layout and phase.
     */
    @Override
    public boolean touchCancelled(int x, int y, int pointer, int button) {
        if (!game.compactLayout && game.confirmPending) {
            game.shopView.flagged = false;
        }
        return BattleScreen.handleSpellTouch(game, pointer, 0, 0, true);
    }

    /**
     * The wheel acts only in compact phase 12 without a parentScreen, a busy state or any prompt.
     * With confirmPending each notch changes gold by 1, floored at 0; otherwise zoom changes by
     * 0.08 per unit of amountY within 0.72..1.32, so 1.30 plus one notch stops at 1.32.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (game.compactLayout && !game.busy && !game.inputHandler.prompting() && !game.prompt.visible
                && game.phase == 12 && game.parentScreen == null) {
            if (game.confirmPending) {
                game.shopView.gold = Math.max(0, game.shopView.gold + (amountY > 0 ? 1 : -1));
                return true;
            }
            if (!game.isReady() && !game.appState.menuOpen && !game.appState.pickerOpen && game.battleView != null) {
                game.battleView.zoom = MathUtils.clamp(game.battleView.zoom + amountY * 0.08f, 0.72f, 1.32f);
                return true;
            }
        }
        return false;
    }

}
