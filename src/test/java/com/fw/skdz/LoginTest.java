/*
 * Drives the Login screen through the harness and checks where each kind of account lands. A user
 * name reaches Main and, through the device list tab, Home for the chosen device; a device number
 * goes straight to Home; a wrong password ends in a toast. Each test logs in, waits for the next
 * activity or a UI condition, and then asserts what AppConfig recorded.
 */
package com.fw.skdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.activity.DeviceList;
import com.fw.skdz.activity.Home;
import com.fw.skdz.activity.Login;
import com.fw.skdz.activity.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class LoginTest extends AppHarness {

	@Test
	public void loginStartsFromTheManifestWithItsFields() {
		Login login = startLogin();
		assertNotNull((EditText) login.findViewById(R.id.editText_UserName));
		assertNotNull((EditText) login.findViewById(R.id.editText_Password));
		// The map-type spinner must offer exactly three entries.
		assertEquals(3, ((Spinner) login.findViewById(R.id.spinner_mapType)).getCount());
		assertNotNull((CheckBox) login.findViewById(R.id.checkBox_Remember));
		assertTrue(((CheckBox) login.findViewById(R.id.cb_privacy)).isChecked());
		assertNotNull((Button) login.findViewById(R.id.button_login));
	}

	@Test
	public void userLoginReachesTheDeviceListAndPicksADevice() throws Exception {
		// Threads alive before login are noted so that only threads started by this test's
		// requests are picked out below.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		Login login = login("demo", "123456");
		Main main = next(login, Main.class);
		// A user-name login records login type 0, against 1 for the device login in
		// deviceLoginReachesHome.
		assertEquals(0, AppConfig.getInstance(main).getLoginType());
		// The second touchable of the tab bar opens the tab whose activity is registered as
		// "list".
		main.findViewById(R.id.main_tab_bar).getTouchables().get(1).performClick();
		DeviceList list = (DeviceList) main.getLocalActivityManager().getActivity("list");
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// The device list for demo must hold all three devices before a row's view is fetched.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// Each request's worker thread ends once a toast it may show has had its time.
		List<Thread> workers = Thread.getAllStackTraces().entrySet().stream().filter(e -> !earlier.contains(e.getKey())
				&& Arrays.stream(e.getValue()).anyMatch(frame -> frame.getClassName().startsWith(SoapWebService.class.getName())))
				.map(e -> e.getKey()).collect(Collectors.toList());
		// Each round moves the shadowed clock on 10 s, so pending toast durations and delays can
		// elapse, until every worker found above has ended.
		waitFor(() -> {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
			return workers.stream().noneMatch(Thread::isAlive);
		});
		// Row 1 is picked, and the assertion below expects it to select device 1002.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		waitFor(() -> main.getLocalActivityManager().getCurrentId().equals("home"));
		assertEquals(1002, AppConfig.getInstance(main).getSelectedDevice());
	}

	@Test
	public void deviceLoginReachesHome() throws Exception {
		Login login = login("868120301001001", "123456");
		Home home = next(login, Home.class);
		assertEquals(1, AppConfig.getInstance(home).getLoginType());
		// A device login selects its own device, 1001, without any list.
		assertEquals(1001, AppConfig.getInstance(home).getSelectedDevice());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Login login = login("demo", "wrong");
		// The refusal shows only as a toast, so the test waits for one to exist before comparing
		// its text.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.username_or_password_error), ShadowToast.getTextOfLatestToast());
	}
}
