/*
 * Immutable holder whose fields are fixed once, by the no-argument constructor.
 */
package app.settings;

import com.badlogic.gdx.r_2;

public final class SettingsHolder {

	      public final r_2 mode;
	      public final String text;

	      public SettingsHolder() {
		// Every instance starts with r_2.Default and empty text.
		this.mode = r_2.Default;
		this.text = "";
	      }

}
