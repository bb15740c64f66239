/*
 * Robolectric tests of the dogps service, each against a fresh OperatorServer on a free local
 * port. dogps keeps its state in static fields that live on between tests, so reset clears
 * processBA and reruns _process_globals first. Helpers write the config, feed GPS fixes and drain
 * the main looper, and state() folds the notification and newest log line into one string for the
 * assertions.
 */
package it.gallaren.tommytransponder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.widget.*;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import it.gallaren.tommytransponder.designerscripts.LS_init;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TransponderTest {
	static final String LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
	Application app = RuntimeEnvironment.getApplication();
	LocationManager gps = app.getSystemService(LocationManager.class);
	/**
	 * Port 0 lets the system pick a free port, which licensed() writes into server_url.
	 */
	server.OperatorServer server;

	@Before
	public void reset() throws Exception {
		server = new server.OperatorServer(0);
		dogps.processBA = null;
		dogps._process_globals();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// the notification's icon, title and text | the last log entry
	String state() {
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		// Entries hold a date stamp, then &, then the message, so only what follows the first & is
		// kept; an empty log makes Get throw.
		String log = dogps._lista_log.Get(dogps._lista_log.getSize() - 1).toString();
		return (n == null ? "none" : app.getResources().getResourceEntryName(n.getSmallIcon().getResId()) + " " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT)) + " | " + log.substring(log.indexOf('&') + 1);
	}

	// an empty licence holds none; the tests begin behind the check, with the flag that it sets
	ServiceController<dogps> licensed() throws Exception {
		java.nio.file.Files.writeString(new java.io.File(app.getFilesDir(), "config.txt").toPath(), "server_url=http://127.0.0.1:" + server.port() + "/\nlicenza=\n");
		shadowOf(app).grantPermissions(LOCATION);
		// The order matters: create() runs the licence check and leaves the flag false, so it is
		// set by hand before startCommand.
		ServiceController<dogps> c = Robolectric.buildService(dogps.class).create();
		assertFalse(dogps._aslicence);
		dogps._aslicence = true;
		return c.startCommand(0, 1);
	}

	// a fix 30 s after the last one
	void fix(double lat, float accuracy) {
		// Moving the clock 30 s first runs any timers due by then and spaces fixes by the 30 000
		// ms interval the service requests.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(9.19);
		l.setAccuracy(accuracy);
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		// Listeners sit on the main looper, so the fix reaches the service only when idle() drains
		// it.
		shadowOf(gps).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 10 s of real time, draining the main looper every 20 ms, because each HTTP
	 * post runs on a real thread and reports back through that looper.
	 */
	void await(java.util.function.BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void launchLoadsLayoutAndStartsService() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(dogps.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void startUpWaitsInForeground() {
		dogps service = Robolectric.buildService(dogps.class).create().get();
		assertEquals("radar_yellow Transponder: Transponder in attesa | Transponder inizializzato", state());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(main.class.getName(), shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void receiverRestartsServiceWhereTheGateHoldsWithoutLicence() {
		// The receiver is called directly, as the alarm would call it; dogps must be started with
		// the original intent kept under b4a_internal_intent.
		new dogps.dogps_BR().onReceive(app, new Intent("wake"));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("wake", ((Intent) start.getParcelableExtra("b4a_internal_intent")).getAction());
		Robolectric.buildService(dogps.class, start).create().startCommand(0, 1);
		assertEquals("radar_red Transponder: Transponder disattivato | Nessuna licenza attiva...", state());
	}

	@Test
	public void stopReleasesEverything() throws Exception {
		ServiceController<dogps> c = licensed();
		dogps._qsat = 7;
		c.destroy();
		assertEquals("none | Transponder fermato", state());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
		assertEquals(0, dogps._qsat);
	}

	@Test
	public void logIsStampedAndClearedAtThree() throws Exception {
		// Four adds leave only m4, so the list is emptied once it holds three; the one entry left
		// is the stamp, then &, then the message.
		dogps._lista_log.Initialize();
		for (String m : new String[] {"m1", "m2", "m3", "m4"})
			dogps._addlog(m);
		assertEquals("[[" + new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()) + " - ]&m4]", dogps._lista_log.toString());
	}

	@Test
	public void licensedStartSetsRestartAlarmAndStartsGps() throws Exception {
		ServiceController<dogps> c = licensed();
		assertEquals(30000, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// About 60 s from now, with 2 s of slack for the test's own running time.
		assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 2000);
		assertEquals(dogps.dogps_BR.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Later starts (ids 2 and 3) rerun the checks, first with GPS switched off and then with
		// location permission withdrawn.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		c.startCommand(0, 2);
		assertTrue(state().endsWith("| Attenzione! Dispositivo GPS spento"));
		shadowOf(app).denyPermissions(LOCATION);
		c.startCommand(0, 3);
		assertEquals("radar_yellow Transponder: Transponder in attesa | Attenzione! Uso GPS non permesso", state());
	}

	@Test
	public void fixesAreJudgedAndSent() throws Exception {
		licensed();
		// Accuracy 150 is refused as poor; 10 passes that check but fails the data check until the
		// data state is CONNECTED.
		fix(45.4642, 150);
		assertTrue(state().endsWith("| Attenzione! Scarsa precisione (150"));
		fix(45.4642, 10);
		assertTrue(state().endsWith("| Attenzione! Nessuna connessione dati"));
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDataState(android.telephony.TelephonyManager.DATA_CONNECTED);
		fix(45.4642, 10);
		assertTrue(state().startsWith("radar_green Transponder: Transponder attivo"));
		await(() -> state().endsWith("| Posizione trasmessa al gestore"));
		assertEquals("{comando=WRITETRACCIA, parametro=0, parametro2=45.4642, parametro3=9.19, parametro4=, parametro5=, parametro6=0}", server.points.get(0).toString());
		// A move of 0.0004° north is too short to send, so the notification returns to waiting.
		fix(45.4646, 10);
		assertEquals("radar_yellow Transponder: Transponder in attesa | Distanza breve per trasmettere (40", state());
		// This point is 0.01° north of the first sent point at 45.4642; at about 111.2 km per
		// degree that is the 1.11 km expected in parametro6.
		fix(45.4742, 10);
		await(() -> server.points.size() == 2);
		assertEquals("1.11", server.points.get(1).get("parametro6"));
	}

	@Test
	public void errAnswerAndFailedRequest() throws Exception {
		licensed();
		// With the job named jobScriviTraccia, the server's ERR answer to this READTRACCIA post
		// must be logged as a failed transmission.
		dogps._httpjob._initialize(dogps.processBA, "jobScriviTraccia", dogps.getObject());
		dogps._httpjob._poststring(dogps._server_url, "comando=READTRACCIA");
		await(() -> state().endsWith("| ATTENZIONE! Trasmissione non avvenuta"));
		// With the server stopped the connection fails and the job reports failure, so a NO
		// INTERNET line goes to Log and the failure warning must still be last.
		server.stop();
		dogps._sendtrackpoint(45.4642, 9.19, 0f, 0f);
		await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("NO INTERNET su invio dati, dettagli: ")));
		assertTrue(state().endsWith("| ATTENZIONE! Trasmissione non avvenuta"));
	}

	@Test
	public void satellitesAreCounted() throws Exception {
		licensed();
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 1; i <= 5; i++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
		shadowOf(gps).simulateGnssStatus(b.build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, dogps._qsat);
	}

	@Test
	public void distanceToTheSamePointIsZero() throws Exception {
		assertEquals(0, dogps._calculatedistance(45.4642, 9.19, 45.4642, 9.19), 0);
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp-xhdpi")
	public void designerScriptScalesEveryViewByTheRate() {
		TextView v = new TextView(app);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 50);
		lp.setMargins(10, 20, 0, 0);
		v.setLayoutParams(lp);
		v.setTextSize(0, 20);
		java.util.LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new java.util.LinkedHashMap<>();
		views.put("label", new LayoutBuilder.ViewWrapperAndAnchor(v));
		// The qualifiers give 800 × 1600 px at density 2; scaleAll reads the view's own display
		// metrics rather than these arguments, so both must match.
		LS_init.LS_general(views, 800, 1600, 2);
		// 800 x 1600 pixels at density 2: 1 + 0.3 * ((800 + 1600) / ((320 + 430) * 2) - 1) = 1.18
		assertEquals("12 24 118 59", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
		// The margins and size above are 10, 20, 100 and 50 × 1.18 rounded to whole pixels; text
		// size is a float, so 20 × 1.18 stays 23.6.
		assertEquals(23.6, v.getTextSize(), 0.01);
	}
}
