/*
 * Runs a background Android service that, while a licence is present, reschedules itself every
 * minute, polls GPS and posts accepted fixes to a server as track points. A start goes through
 * onStartCommand and handleStart to _service_start, which starts GPS; each fix reaches
 * _gps_locationchanged, which filters it by accuracy, connectivity and distance moved before
 * calling _sendtrackpoint. The HTTP reply comes back to _jobdone. State lives in static fields
 * shared by all these steps, such as the last sent position, the status text and the short log
 * list. Those fields must be set up by _process_globals, and _service_create must run before
 * _service_start.
 */
package it.gallaren.tommytransponder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class dogps extends  android.app.Service{
	/**
	 * Forwards any broadcast to the service, nesting the original intent under
	 * "b4a_internal_intent" so handleStart can pass that intent, not the wrapper, to
	 * service_start.
	 */
	public static class dogps_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			android.content.Intent in = new android.content.Intent(context, dogps.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; _service_create reaches the ServiceHelper through
     * it for StartForeground, so it must be assigned before service_create is raised.
     */
    static dogps mostCurrent;
	/**
	 * Shared by the whole process and created only while null, so the setup block below runs once
	 * per process even when the service is recreated.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return dogps.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
		    processBA = new BA(this, null, null, "it.gallaren.tommytransponder", "it.gallaren.tommytransponder.dogps");
            if (BA.isShellModeRuntimeCheck(processBA)) {
			    processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            // initialize the process globals of all modules
            try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                // Wrapped unchecked so creation fails outright instead of continuing with
                // uninitialized globals.
                throw new RuntimeException(e);
            }
            // Fills processBA.htSubs, where handleStart looks up the service_start sub.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
		if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "it.gallaren.tommytransponder.dogps", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When this returns false, service_create is not raised here; the deferred runnable in
        // onStartCommand raises it just before handleStart.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
			processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (dogps) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy start callback forwards with flags and startId of zero.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the starter helper accepts the runnable, handleStart runs through it; otherwise the
    	// queued runnable raises service_create, then the start, then clears the wait.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (dogps) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		
        // The service is not recreated by the system after being killed; repeated starts come from
        // the StartServiceAt call in _service_start.
        return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (dogps) Start **");
    	// When no service_start sub is registered, the start is only logged.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// A sub that takes a parameter gets an IntentWrapper, which is left uninitialized when
    		// the intent is null.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
    			if (intent != null) {
    				if (intent.hasExtra("b4a_internal_intent"))
    				    iw.setObject(intent.getParcelableExtra("b4a_internal_intent"));
    				else
    					iw.setObject(intent);
    			}
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (dogps) Destroy **");
		// Raised while processBA.service and mostCurrent still point at this instance.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * One job object reused for every track point; each send re-initializes it under the name
 * "jobScriviTraccia", which _jobdone checks.
 */
public static anywheresoftware.b4a.samples.httputils2.httpjob _httpjob = null;
public static anywheresoftware.b4a.gps.GPS _gps = null;
public static int _retrycount = 0;
public static String _riga_log = "";
public static String _server_url = "";
public static anywheresoftware.b4a.objects.collections.Map _configmap = null;
/**
 * True only when config.txt yields a non-empty licence; it decides whether _service_start
 * reschedules and starts GPS.
 */
public static boolean _aslicence = false;
public static boolean _srvloop = false;
public static String _statotrasmissione = "";
public static String _licenza = "";
public static anywheresoftware.b4a.objects.collections.List _lista_log = null;
/**
 * Satellite count from the latest GPS status event, reset to 0 on destroy.
 */
public static int _qsat = 0;
public static int _regslog = 0;
/**
 * Last transmitted position; (0,0) means nothing has been sent since creation.
 */
public static float _gflatitudine = 0f;
public static float _gflongitudine = 0f;
public static String _inizio = "";
public static int _timeout = 0;
/**
 * Shared by every notification update, always posted with id 1, the same id given to
 * StartForeground, so each update replaces the foreground notification.
 */
public static barxdroid.NotificationBuilder.NotificationBuilder _requestednotificationbuilder = null;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _wakestate = null;
public static anywheresoftware.b4a.objects.RuntimePermissions _permissions = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public main _main = null;
public static String  _currentdatetime() throws Exception{
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
return anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
}
// great-circle distance in km (spherical law of cosines)
public static float  _calculatedistance(double _lat1,double _lon1,double _lat2,double _lon2) throws Exception{
// Degrees to radians, e.g. 90 becomes PI/2.
double _rlat1 = Math.PI/180*_lat1;
double _rlon1 = Math.PI/180*_lon1;
double _rlat2 = Math.PI/180*_lat2;
double _rlon2 = Math.PI/180*_lon2;
// Dot product of the two points as unit vectors (cos lat cos lon, cos lat sin lon, sin lat),
// giving the cosine of the central angle; for (0,0) and (0,1) it is cos 1° ≈ 0.99985.
double _a = anywheresoftware.b4a.keywords.Common.Cos(_rlat1)*anywheresoftware.b4a.keywords.Common.Cos(_rlon1)*anywheresoftware.b4a.keywords.Common.Cos(_rlat2)*anywheresoftware.b4a.keywords.Common.Cos(_rlon2)+anywheresoftware.b4a.keywords.Common.Cos(_rlat1)*anywheresoftware.b4a.keywords.Common.Sin(_rlon1)*anywheresoftware.b4a.keywords.Common.Cos(_rlat2)*anywheresoftware.b4a.keywords.Common.Sin(_rlon2)+anywheresoftware.b4a.keywords.Common.Sin(_rlat1)*anywheresoftware.b4a.keywords.Common.Sin(_rlat2);
// Identical points give 1, and rounding can push the value just above 1, outside the domain of
// ACos, so both return 0.
if (_a>=1) {
return 0f;
}
// Angle in radians times the mean Earth radius; the 1° example gives 0.017453 × 6371 ≈ 111.19 km.
return (float) (anywheresoftware.b4a.keywords.Common.ACos(_a)*6371);
}
public static String  _getlicensa() throws Exception{
String _result = "";
// Without config.txt in the internal folder the licence is empty and _server_url keeps its current
// value.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"config.txt")) {
_configmap.Initialize();
// ReadMap replaces the map, and server_url from the file overrides the current URL only when the
// key is present.
_configmap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"config.txt");
_server_url = BA.ObjectToString(_configmap.GetDefault("server_url",_server_url));
if (!_configmap.Get("licenza").equals("")) {
_result = BA.ObjectToString(_configmap.Get("licenza"));
}else {
_result = "";
}
}else {
_result = "";
}
return _result;
}
public static String  _logtimestamp() throws Exception{
// Date and time formats are global settings that other methods also change, so each formatting
// method sets them right before use.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd/MM/yyyy");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
return "["+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" - "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+"]";
}
public static String  _gps_gpsstatus(anywheresoftware.b4a.objects.collections.List _satellite) throws Exception{
// Only the count is kept; the satellite details are discarded.
_qsat = _satellite.getSize();
return "";
}
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location) throws Exception{
anywheresoftware.b4a.phone.Phone _ph = null;
float _distanza = 0f;
_ph = new anywheresoftware.b4a.phone.Phone();
// Fixes less precise than 100 m are logged but not sent, and they leave the last position
// unchanged.
if (_location.getAccuracy()>100) { 
_addlog("Attenzione! Scarsa precisione ("+BA.NumberToString(_location.getAccuracy())+"");
_statotrasmissione = "Transponder in attesa";
_setnotification("radar_yellow",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
 }else {
_riga_log = "lat="+BA.NumberToString(_location.getLatitude())+" lon="+BA.NumberToString(_location.getLongitude());
// Sending needs mobile data in the CONNECTED state or the wifi_on setting equal to "1".
if ((_ph.GetDataState()).equals("CONNECTED") || (_ph.GetSettings("wifi_on")).equals(BA.NumberToString(1))) {
// Rounded to two decimals, so 0.104 km becomes 0.10 and fails the test below, while 0.105 km
// becomes 0.11 and is sent.
_distanza = (float) (anywheresoftware.b4a.keywords.Common.Round2(_calculatedistance(_gflatitudine,_gflongitudine,_location.getLatitude(),_location.getLongitude()),2));
// On the first fix the stored (0,0) puts the distance far above 0.1 km, so that fix is always
// transmitted.
if (_distanza>0.1) { 
_statotrasmissione = "Transponder attivo";
_setnotification("radar_green",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
// no previous point yet: nothing travelled
if (_gflatitudine==0 || _gflongitudine==0) { 
_distanza = 0;
 };
_sendtrackpoint(_location.getLatitude(),_location.getLongitude(),_location.getSpeed(),_distanza);
// Updated only after a send, so slow movement is measured in a straight line from the last sent
// point until it passes the threshold.
_gflatitudine = (float) (_location.getLatitude());
_gflongitudine = (float) (_location.getLongitude());
 }else {
_statotrasmissione = "Transponder in attesa";
_setnotification("radar_yellow",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
// Distance converted to metres for the log.
_addlog("Distanza breve per trasmettere ("+BA.NumberToString(1000*_distanza)+"");
 };
 }else {
_statotrasmissione = "Transponder in attesa";
_setnotification("radar_yellow",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
_addlog("Attenzione! Nessuna connessione dati");
 };
 };
return "";
}
public static String  _jobdone(anywheresoftware.b4a.samples.httputils2.httpjob _job) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _results = null;
anywheresoftware.b4a.objects.collections.Map _mp = null;
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_mp = new anywheresoftware.b4a.objects.collections.Map();
// The progress dialog is hidden for every job, whatever its name.
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
if ((_job._jobname).equals("jobScriviTraccia")) { 
if (_job._success) { 
_parser.Initialize(_job._getstring2("UTF8"));
// The reply must be a JSON array whose first object carries "status"; "ERR" counts as rejected,
// and an empty array logs nothing.
_results = _parser.NextArray();
if (_results.getSize()>0) { 
_mp.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_results.Get(0)));
if (_mp.Get("status").equals("ERR")) {
_addlog("ATTENZIONE! Trasmissione non avvenuta");
 }else {
_addlog("Posizione trasmessa al gestore");
anywheresoftware.b4a.keywords.Common.Log("INFO INVIATA");
 };
 };
 }else {
// Network failures go only to the system log, not to _lista_log.
anywheresoftware.b4a.keywords.Common.Log("NO INTERNET su invio dati, dettagli: "+_job._errormessage);
 };
 };
// Every job is released, successful or not.
_job._release();
return "";
}
public static String  _process_globals() throws Exception{
// Gives every global its default; a few are reassigned at the end.
_httpjob = new anywheresoftware.b4a.samples.httputils2.httpjob();
_gps = new anywheresoftware.b4a.gps.GPS();
_retrycount = 0;
_riga_log = "";
_server_url = "";
_configmap = new anywheresoftware.b4a.objects.collections.Map();
_aslicence = false;
_srvloop = false;
_statotrasmissione = "";
_licenza = "";
_lista_log = new anywheresoftware.b4a.objects.collections.List();
_qsat = 0;
_regslog = 0;
_gflatitudine = 0f;
_gflongitudine = 0f;
_inizio = "";
_timeout = 0;
_requestednotificationbuilder = new barxdroid.NotificationBuilder.NotificationBuilder();
_wakestate = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_permissions = new anywheresoftware.b4a.objects.RuntimePermissions();
_srvloop = false;
_server_url = BA.__b(new byte[]{}, 988479);
_regslog = 4;
// Milliseconds, applied to each track-point POST.
_timeout = 10000;
return "";
}
// keeps at most three timestamped entries
public static String  _addlog(String _message) throws Exception{
// The list is emptied completely when it is full, so a fourth message leaves only itself in the
// list.
if (_lista_log.getSize()==3) { 
_lista_log.Clear();
 };
_lista_log.Add(_logtimestamp()+"&"+_message);
return "";
}
public static String  _sendtrackpoint(double _latitudine,double _longitudine,float _velocita,float _km) throws Exception{
String _comando = "";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("");
// Form-encoded body: speed, latitude, longitude, licence, service creation time and distance in
// km; the first point always carries 0 km.
_comando = "comando=WRITETRACCIA&parametro="+BA.NumberToString(_velocita)+"&parametro2="+BA.NumberToString(_latitudine)+"&parametro3="+BA.NumberToString(_longitudine)+"&parametro4="+_licenza+"&parametro5="+_inizio+"&parametro6="+BA.NumberToString(_km);
anywheresoftware.b4a.keywords.Common.Log(_comando);
// The service is passed as target so the job's completion reaches _jobdone in this module.
_httpjob._initialize(processBA,"jobScriviTraccia",dogps.getObject());
_httpjob._poststring(_server_url,_comando);
_httpjob._getrequest().setTimeout(_timeout);
return "";
}
public static String  _service_create() throws Exception{
// Must be configured before the first _setnotification below and before StartForeground uses the
// built notification.
_requestednotificationbuilder.Initialize(processBA);
_requestednotificationbuilder.setActivity(processBA,main.getObject());
_requestednotificationbuilder.setDefaultLight(anywheresoftware.b4a.keywords.Common.False);
_requestednotificationbuilder.setDefaultVibrate(anywheresoftware.b4a.keywords.Common.False);
_requestednotificationbuilder.setDefaultSound(anywheresoftware.b4a.keywords.Common.False);
_requestednotificationbuilder.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.False);
_requestednotificationbuilder.setAutoCancel(anywheresoftware.b4a.keywords.Common.False);
// Fixed at creation and sent with every track point until the service is recreated.
_inizio = _currentdatetime();
// The "GPS" event prefix routes fixes to _gps_locationchanged and status updates to
// _gps_gpsstatus.
_gps.Initialize("GPS");
_lista_log.Initialize();
// Read once here, so a changed config.txt takes effect only after the service is recreated.
_licenza = _getlicensa();
_srvloop = anywheresoftware.b4a.keywords.Common.True;
// Resetting the last point makes the first fix after creation count as a first fix.
_gflatitudine = 0;
_gflongitudine = 0;
if ((_licenza).equals("")) { 
_aslicence = anywheresoftware.b4a.keywords.Common.False;
 }else {
_aslicence = anywheresoftware.b4a.keywords.Common.True;
 };
_statotrasmissione = "Transponder in attesa";
_setnotification("radar_yellow",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
_addlog("Transponder inizializzato");
// Keeps the CPU running while the screen is off; released in _service_destroy.
_wakestate.PartialLock(processBA);
// Notification id 1 matches the id reposted by _setnotification.
mostCurrent._service.StartForeground(1,_requestednotificationbuilder.GetNotification(processBA));
return "";
}
public static String  _service_destroy() throws Exception{
_wakestate.ReleasePartialLock();
if (_requestednotificationbuilder.IsInitialized()) { 
_requestednotificationbuilder.Cancel(processBA,1);
 };
// Stops further location and status events.
_gps.Stop();
_srvloop = anywheresoftware.b4a.keywords.Common.False;
_addlog("Transponder fermato");
_qsat = 0;
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
_srvloop = anywheresoftware.b4a.keywords.Common.True;
if (_aslicence) { 
// restart this service again in 60 seconds
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,"",anywheresoftware.b4a.keywords.Common.DateTime.getNow()+60*1000,anywheresoftware.b4a.keywords.Common.True);
if (_permissions.Check("android.permission.ACCESS_FINE_LOCATION")) {
if (_gps.getGPSEnabled()) {
// Stopping first keeps the start repeated every minute from stacking listeners; fixes come at most
// every 30000 ms, with no minimum distance.
_gps.Stop();
_gps.Start(processBA,30000,0);
 }else {
_addlog("Attenzione! Dispositivo GPS spento");
_statotrasmissione = "Transponder in attesa";
_setnotification("radar_yellow",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
 };
 }else {
_addlog("Attenzione! Uso GPS non permesso");
_statotrasmissione = "Transponder in attesa";
_setnotification("radar_yellow",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
 };
 }else {
// Without a licence nothing is rescheduled, so the service stays idle until something starts it
// again.
_statotrasmissione = "Transponder disattivato";
_addlog("Nessuna licenza attiva...");
_setnotification("radar_red",anywheresoftware.b4a.keywords.Common.Application.getLabelName(),_statotrasmissione,"","");
 };
return "";
}
public static String  _setnotification(String _icon,String _title,String _text,String _info,String _subtext) throws Exception{
// Each call overwrites all five fields and reposts notification id 1.
_requestednotificationbuilder.setSmallIcon(_icon);
_requestednotificationbuilder.setContentTitle(_title);
_requestednotificationbuilder.setContentText(_text);
_requestednotificationbuilder.setContentInfo(_info);
_requestednotificationbuilder.setSubText(_subtext);
_requestednotificationbuilder.Notify(processBA,1);
return "";
}
}
