/*
 * Exercises the train search screen reached from several home buttons, against the local rail API.
 * The steps are: type text, tap Search, wait for the message under the field, then tap a result
 * row. The same screen leads to different places depending on which button opened it: live status
 * from Button1, a chooser dialog from Button3, and the fare enquiry from Button7. The tests also
 * cover recent trains kept across visits, version details stored in shared preferences after a
 * search, and input errors. The last test puts a raw HttpServer on port 8642 and restores the
 * usual API in a finally block.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ayrail.status.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import railapi.RailApiServer;

/** Train search from the home screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/** Types the text, taps Search and waits for the message under the field. */
	private static String search(TrainSearch screen, String text) {
		TestSupport.type(screen, R.id.editText1, text);
		final TextView message = (TextView) screen.findViewById(R.id.message);
		// The message is cleared first so that waitFor cannot return on the text left by the
		// previous search in the same screen.
		message.setText("");
		screen.findViewById(R.id.button1).performClick();
		// The wait ends only when the message is both visible and non-empty.
		TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE && message.getText().length() > 0);
		return message.getText().toString();
	}

	private static View row(ListView list, int pos) {
		// populateItems gives the list its children. getView is then called with a null
		// convertView to build a row the test can read and pass to performItemClick.
		shadowOf(list).populateItems();
		return list.getAdapter().getView(pos, null, list);
	}

	@Test
	public void searchTapOpensLiveStatusAndKeepsRecentTrain() throws Exception {
		TrainSearch screen = TestSupport.fromHome(R.id.Button1);
		// After a search with matches, the message reads "Select a train".
		assertEquals("Select a train", search(screen, "11041"));
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Mumbai Chennai Express", text(first, R.id.train_name));
		list.performItemClick(first, 0, 0);

		Intent live = TestSupport.nextStarted(screen);
		assertEquals(LiveTrain.class.getName(), live.getComponent().getClassName());
		assertEquals("11041", live.getStringExtra("train_num"));
		// The train_json extra holds the whole train object, and its train_num matches the plain
		// extra.
		assertEquals("11041", new JSONObject(live.getStringExtra("train_json")).getString("train_num"));
		Context app = screen.getApplicationContext();
		// After the search, the LTSData preferences hold version code 25 and a features text,
		// which shows that the reply's version details are saved.
		SharedPreferences lts = app.getSharedPreferences("LTSData", Context.MODE_PRIVATE);
		assertEquals(25, lts.getInt("LatestVersionCode", 0));
		assertTrue(lts.getString("LatestVersionFeatures", "").startsWith("Faster PNR status"));

		// Next visit: the recent list shows it; a long press deletes it.
		TrainSearch again = TestSupport.fromHome(R.id.Button1);
		final ListView recent = (ListView) again.findViewById(R.id.list1);
		// The recent list gets its adapter asynchronously, so the test waits for it before
		// counting rows.
		TestSupport.waitFor(() -> recent.getAdapter() != null);
		assertEquals(1, recent.getAdapter().getCount());
		View saved = row(recent, 0);
		assertEquals("11041", text(saved, R.id.train_num));
		recent.performItemClick(saved, 0, 0);
		// Tapping the recent row starts LiveTrain with the same JSON as the search tap, so the
		// full train object is kept.
		assertEquals(live.getStringExtra("train_json"), TestSupport.nextStarted(again).getStringExtra("train_json"));
		// The long press removes the entry at once. The count is 0 right after, with no
		// confirmation step.
		recent.getOnItemLongClickListener().onItemLongClick(recent, saved, 0, 0);
		assertEquals(0, recent.getAdapter().getCount());
		assertEquals("No recent trains", text(again, R.id.msg));
	}

	@Test
	public void optionZeroShowsChooserWhoseButtonsOpenFourScreens() throws Exception {
		TrainSearch screen = TestSupport.fromHome(R.id.Button3);
		search(screen, "chennai");
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The text "chennai" matches four trains.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		// Each intent started by the chooser's buttons carries train_json that includes the route.
		for (Intent next : TestSupport.chooseEach(chooser, screen, "11041"))
			assertTrue(next.getStringExtra("train_json").contains("\"route\""));
	}

	@Test
	public void errorsOfTheStandInShowAndOptionFourOpensFareAndHelpShowsDialog() {
		TrainSearch screen = TestSupport.fromHome(R.id.Button7);
		// One character is rejected before any result is listed. The lookup for "zz" returns an
		// error that quotes the query and empties the list.
		assertEquals("Enter at least 2 characters of the train number or name", search(screen, "a"));
		assertEquals("No train found for \"zz\"", search(screen, "zz"));
		assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		search(screen, "11027");
		ListView list = (ListView) screen.findViewById(R.id.list);
		list.performItemClick(row(list, 0), 0, 0);
		Intent fare = TestSupport.nextStarted(screen);
		assertEquals(FareEnquiry.class.getName(), fare.getComponent().getClassName());
		assertEquals("11027", fare.getStringExtra("train_num"));

		// The help menu item shows a dialog whose message is the msg_help_ts string.
		shadowOf(screen).clickMenuItem(R.id.menu_help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.msg_help_ts), shadowOf(help).getMessage().toString());
	}

	@Test
	public void aReplyLackingTheErrorTextShowsTheErrorNotTheEarlierMessage() throws Exception {
		TrainSearch screen = TestSupport.fromHome(R.id.Button1);
		// The earlier "No train found" message is set first, so the later assert proves the error
		// text replaces it rather than leaving it in place.
		assertEquals("No train found for \"zz\"", search(screen, "zz"));
		// Frees port 8642 so the raw server below can bind to it.
		RailApiServer.start(8642).stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
		server.createContext("/", ex -> {
			byte[] body = "{\"response_code\":503}".getBytes("UTF-8");
			// The HTTP status is 200. The failure lies only in the body: response_code 503 with no
			// error text.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			assertEquals(screen.getString(R.string.err_unexpected), search(screen, "11041"));
		} finally {
			// stop(0) closes the raw server at once, and then the usual API is started again for
			// later tests.
			server.stop(0);
			TestSupport.startApi();
		}
	}
}
