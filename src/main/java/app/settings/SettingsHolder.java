/*
 * Immutable holder whose fields are fixed once, by the no-argument constructor.
 */
package app.settings;
import com.badlogic.gdx.Input;

public final class SettingsHolder {

	      public final Input.OnscreenKeyboardType mode;
	      public final String text;

	      public SettingsHolder() {
		// Every instance starts with Input.OnscreenKeyboardType.Default and empty text.
		this.mode = Input.OnscreenKeyboardType.Default;
		this.text = "";
	      }

}
