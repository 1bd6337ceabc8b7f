/*
 * Shows a radio group of eight tones and checks the one stored under "alarma" in the USER
 * preferences. On button1 it saves the position of the checked tone and closes. The order of
 * ALARME ties each radio id to its stored number, so index i is saved as i + 1.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Picks the offer sound: alarm1 to alarm8 are saved as USER preference "alarma" = "1" to "8".
 */
public class ChangeSound extends Activity {

	private static final int[] ALARME = { R.id.alarm1, R.id.alarm2, R.id.alarm3, R.id.alarm4, R.id.alarm5, R.id.alarm6, R.id.alarm7, R.id.alarm8 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sound);

		final SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
		final RadioGroup alarme = (RadioGroup) findViewById(R.id.radioAlarms);
		// The default "1" checks alarm1 before any choice was saved. A stored value outside "1" to
		// "8" matches no index and checks nothing.
		String saved = sharedPreferences.getString("alarma", "1");
		for (int i = 0; i < ALARME.length; i++)
			if (saved.equals(String.valueOf(i + 1)))
				alarme.check(ALARME[i]);

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When no radio is checked, no id matches and the saved value stays as it was, but
				// the screen still closes.
				for (int i = 0; i < ALARME.length; i++)
					if (alarme.getCheckedRadioButtonId() == ALARME[i]) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("alarma", String.valueOf(i + 1));
						editor.commit();
					}
				finish();
			}
		});
	}
}
