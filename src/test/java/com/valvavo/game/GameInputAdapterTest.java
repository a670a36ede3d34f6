package com.valvavo.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Input.Keys;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import org.junit.Test;

/** The in-game prompt (job 1.8 global input) on a PC-layout screen: typing into it, and the leave confirmation. */
public class GameInputAdapterTest {
    private static BattleScreen pcScreen() {
        PlatformBridge bridge = (PlatformBridge) Proxy.newProxyInstance(PlatformBridge.class.getClassLoader(),
                new Class<?>[] {PlatformBridge.class}, (proxy, method, args) -> method.getName().equals("device") ? "pc"
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        return new BattleScreen(bridge);
    }

    @Test
    public void loginPromptTakesTypedFieldsAndSubmitsFromTheLastField() {
        BattleScreen game = pcScreen();
        String[][] submitted = new String[1][];
        game.showPrompt("账号登录", new String[] {"账号", "密码"}, (Consumer<String[]>) values -> submitted[0] = values);
        GameInputAdapter input = new GameInputAdapter(game);
        // Control characters are dropped; Backspace removes the last character.
        for (char c : "abc\u0007".toCharArray()) input.keyTyped(c);
        input.keyDown(Keys.BACKSPACE);
        // Enter on the first field moves on to the second one without submitting.
        input.keyDown(Keys.ENTER);
        assertNull(submitted[0]);
        input.keyTyped('x');
        input.keyDown(Keys.ENTER);
        assertArrayEquals(new String[] {"ab", "x"}, submitted[0]);
        assertFalse(game.prompt.visible);
        // With the prompt closed, typed keys are left to other processors.
        assertFalse(input.keyTyped('y'));
    }

    @Test
    public void escapeClosesThePromptWithoutSubmittingAndFieldsStopAt96Characters() {
        BattleScreen game = pcScreen();
        String[][] submitted = new String[1][];
        game.showPrompt("找回密码", new String[] {"账号"}, (Consumer<String[]>) values -> submitted[0] = values);
        GameInputAdapter input = new GameInputAdapter(game);
        for (int i = 0; i < 100; i++) input.keyTyped('k');
        assertEquals(96, game.prompt.inputs[0].length());
        input.keyDown(Keys.ESCAPE);
        assertFalse(game.prompt.visible);
        // The dropped callback is not run by a later submit either.
        game.prompt.submit();
        assertNull(submitted[0]);
    }

    @Test
    public void leavingALocalBattleWhoseStateHasNoSocketEpochAsksTheLocalConfirmation() {
        BattleScreen game = pcScreen();
        game.gameState = new com.badlogic.gdx.utils.JsonValue(com.badlogic.gdx.utils.JsonValue.ValueType.object);
        game.confirmLeave();
        assertEquals("离开会结束本地对局。确认离开？", game.prompt.message);
    }
}
