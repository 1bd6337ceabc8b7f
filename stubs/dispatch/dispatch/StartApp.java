package dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belbezo.drivertaxinova.Host;
import com.belbezo.drivertaxinova.R;
import com.belbezo.drivertaxinova.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start runner (not a test; surefire's default includes skip it): runs the app in its host,
 * Robolectric, against the dispatch stand-in. It does the phone's part and no more: adds the
 * driver account of -Dstart.user/-Dstart.password/-Dstart.indicativ to the stand-in, launches
 * SplashScreen as the launcher would and prints what each screen shows as the app moves on.
 * With -Dstart.password it types the account into the sign-in form and presses the button, as the
 * driver would; on Mapv2 it adds an order to the stand-in (-Dstart.order=0 leaves it out) and
 * prints the offer screen Mapv2 opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	Dialog shownDialog;

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "ion"), password = System.getProperty("start.password");
		DispatchServer server = Host.start();
		server.addDriver(user, password == null ? "parola" : password, System.getProperty("start.indicativ", "42"));
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
			final View form = splash.findViewById(R.id.relativeLayout1);
			Host.waitFor("the sign-in form", 15000, () -> form.isShown() || dialog() != null || splash.isFinishing());
			show(splash);
			if (password == null || !form.isShown())
				return;
			System.out.println("-- the driver types " + user + " and his password and presses " + ((TextView) splash.findViewById(R.id.button1)).getText());
			((EditText) splash.findViewById(R.id.username)).setText(user);
			((EditText) splash.findViewById(R.id.password)).setText(password);
			splash.findViewById(R.id.button1).performClick();
			Host.waitFor("the answer to the sign-in", 15000, () -> dialog() != null || splash.isFinishing());
			if (!splash.isFinishing()) {
				show(splash);
				return;
			}
			next("Mapv2");
			if ("0".equals(System.getProperty("start.order", "1")))
				return;
			int id = server.addOrder("Maria", "Strada Florilor", "12", "B3", "interfon 12", 44.4268, 26.1025, false);
			System.out.println("-- the dispatcher adds order " + id);
			next("the offer");
		} finally {
			server.stop();
		}
	}

	/** Builds the next activity the app started, as the system would, and prints it. */
	void next(String what) throws Exception {
		Intent[] started = new Intent[1];
		Host.waitFor(what, 15000, () -> (started[0] = Host.nextStarted()) != null);
		Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		show(Robolectric.buildActivity(c, started[0]).setup().get());
	}

	/** A dialog shown since the last one printed, or null. */
	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d != shownDialog && d.isShowing() ? d : null;
	}

	void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		texts(a.getWindow().getDecorView());
		Dialog d = dialog();
		if (d != null) {
			shownDialog = d;
			System.out.println("   dialog:");
			texts(d.getWindow().getDecorView());
		}
	}

	static void texts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof EditText)
			System.out.println("   [" + ((EditText) v).getHint() + "]");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("   " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}
}
