/*
 * Runs the app's home screen. On create it works out the language prefix, sets up configuration
 * and, on first run, copies bundled web assets into an internal "LSMEL" folder. It then sends the
 * stored content version to a remote server on a background task, which returns newer HTML,
 * JavaScript and CSS. While that task runs, the window ignores touches and a progress dialog is
 * shown. onPostExecute writes the files, then restores touch and closes the dialog. The screen
 * lists the latest stored records, and its buttons and menu log click events before opening other
 * activities.
 */
package com.calnevo.freejathakam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.AppConfig;
import app.DataEncoder;
import app.RecordCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements InstallReferrerStateListener {
	/**
	 * Adapter rows, each map holding "First" (the name) and "Second" (date and time); rebuilt by
	 * loadRecentRecords.
	 */
	private ArrayList<HashMap> recentEntries;
	private ListView listView;

	/**
	 * Raw record lines kept in the same order as recentEntries, so one list position indexes both;
	 * left empty when only the "No Data Found" placeholder row is shown.
	 */
	private ArrayList<String> recentRecords = new ArrayList<String>();
	private SharedPreferences prefs;
	private Context context;
	/**
	 * Bundle given to onCreate; setupViews reloads settings and the asset manager only when this
	 * is null, that is on a fresh start.
	 */
	private Bundle savedState;
	private ProgressDialog progressDialog = null;
	/**
	 * When true, onPostResume rebuilds the recent list once and resets this to false.
	 */
	public static Boolean refreshOnResume = false;
     /**
      * Decides whether ShowGeneratedHoroscopes shows the full-version dialog before the purchase
      * screen; set false when the user is offline and true again once the purchase screen opens.
      */
     private Boolean showPurchasePrompt = true;
	 public static AppConfig appConfig;
	 /**
	  * Null when fetching the telephony service threw in initialize, and passed to AppConfig.init
	  * either way.
	  */
	 public static TelephonyManager telephonyManager;
	 private RecordCodec recordCodec;
	 
	 /**
	  * Built and connected in setupViews; ended in onInstallReferrerSetupFinished once the
	  * referrer is saved.
	  */
	 InstallReferrerClient installReferrerClient;
	private FirebaseAnalytics analytics;
	
	public MainActivity() {
		new Handler();
	}
	
	/**
	 * The dialog cannot be cancelled by the user, so it stays until dismissProgress runs, which
	 * UpdateCheckTask does when it finishes.
	 */
	private void showProgressDialog(Context dialogContext){
	    progressDialog = new ProgressDialog(dialogContext);
	    progressDialog.setMessage("Please wait...");
	    progressDialog.setIndeterminate(true);
	    progressDialog.setCancelable(false);
	    progressDialog.show();
    }
  
	/**
	 * Each entry is {file name, content}; the name is resolved under LSMEL/css and overwritten as
	 * UTF-8. A null or empty list writes nothing, and an IOException on one file stops the
	 * remaining entries.
	 */
	private void writeCssFiles(ArrayList<String[]> cssFiles) {
		try {
			if (cssFiles != null && cssFiles.size() > 0 ) {
				for (int i = 0; i < cssFiles.size() ; i++) {
					String[] cssFileData = cssFiles.get(i);
					
					String cssPath = getFilesDir().toString() +  File.separator + "LSMEL" + File.separator + "css" + File.separator + cssFileData[0];
					File cssFile = new File(cssPath);
					File cssDir = new File(getFilesDir().toString() +  File.separator + "LSMEL" + File.separator + "css");
					// Entries whose name leads outside the css folder, such as "../js/a.js", are
					// skipped.
					if (!isInsideFolder(cssDir, cssFile)) {
						continue;
					}
					
					FileOutputStream html;
					String str = cssFileData[1];
                    
                    html = new FileOutputStream (cssFile, false);
                    try {
                        html.write(str.getBytes("UTF-8"));
                    } finally {
                        html.close();
                    }
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing, and the trailing separator
	 * stops a sibling like "css2" from matching "css". Example: base "/files/LSMEL/css/" against
	 * "/files/LSMEL/css/../js/a.js", which becomes "/files/LSMEL/js/a.js", gives false. The folder
	 * itself also gives false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * data is {version, data-entry HTML, quote HTML} as returned by UpdateCheckTask. The
	 * AssetCopier file paths are set whether or not new content arrived, so they always point at
	 * the files under LSMEL.
	 */
	private void saveHtmlPages(String[] data) {
		try {
			FileOutputStream html;
			
			String olfFilePath = getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "dataentry.html";
			AssetCopier.dataFile = new File(olfFilePath);
			// Blank content keeps the page already on disk; only non-blank text overwrites it.
			if (!data[1].trim().equals("")) {
				File file = new File(getFilesDir().toString()+ File.separator + "LSMEL");
				if(!file.exists())
				{
					file.mkdir();
				}
				String str = data[1];
				
					html = new FileOutputStream (AssetCopier.dataFile, false);
					try {
						html.write(str.getBytes("UTF-8"));
					} finally {
						html.close();
					}
			}
			String quoteFilePath = getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "getquote.html";
			AssetCopier.quoteFile = new File(quoteFilePath);
			
			if (!data[2].trim().equals("")) {
				String str = data[2];
					html = new FileOutputStream (AssetCopier.quoteFile, false);
					try {
						html.write(str.getBytes("UTF-8"));
					} finally {
						html.close();
					}
			}

			// The version is stored only when positive, so a failed check ("0") keeps the previous
			// version, which initialize sends on the next launch.
			int olfVersion = Integer.valueOf(data[0]);
			if (olfVersion > 0) {
				SharedPreferences tmpPrefs = MainActivity.this.getSharedPreferences("LSMEL_KAN_TempSettings", MODE_PRIVATE);
				SharedPreferences.Editor editor = tmpPrefs.edit();

				editor.putString("OLFVersion", data[0]);
				editor.commit();
			}
			
		} catch (IOException e) {			
		}
	}

	/**
	 * Same scheme as writeCssFiles but under LSMEL/js: each {name, content} entry is overwritten
	 * as UTF-8, names that lead outside the folder are skipped, and an IOException stops the
	 * remaining entries.
	 */
	private void writeJsFiles(ArrayList<String[]> jsFiles) {
		try {
			if (jsFiles != null && jsFiles.size() > 0) {
				for (int i = 0; i < jsFiles.size(); i++) {
					String[] jsFileData = jsFiles.get(i);
					
					String jsPath = getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "js" + File.separator + jsFileData[0];
					File jsFile = new File(jsPath);
					File jsDir = new File(getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "js");
					if (!isInsideFolder(jsDir, jsFile)) {
						continue;
					}
					
					FileOutputStream html;
					String str = jsFileData[1];
					
                        html = new FileOutputStream (jsFile, false);
                        try {
                            html.write(str.getBytes("UTF-8"));
                        } finally {
                            html.close();
                        }
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Takes the stored version and returns {version, data-entry page, quote page}. The decoded JS
	 * and CSS lists are kept in fields so onPostExecute can write them on the main thread.
	 */
	private class UpdateCheckTask extends AsyncTask<String, Void, String[]> {
		private ArrayList<String[]> jsFiles, cssFiles;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			String responseData = "";
			
			// The stored version is wrapped as JSON and URL-encoded into the query, e.g. "3"
			// becomes {"version":"3"}.
			String olfVersion = "{\"version\":\"" + params[0] +"\"}";
			try {
				URL url = new URL("https://www.update-server.example/lite/chkupdate.php?data=" + URLEncoder.encode(olfVersion, "UTF-8"));
				
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Content-Type", "text/plain");
				urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64;rv:12.0) Gecko/20100101 Firefox/12.0");
				urlConnection.setConnectTimeout(10000);
				
				InputStream in = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				
				String responseRow = "";
				// Lines are joined without separators, which is enough for a JSON reply.
				while ((responseRow = reader.readLine()) != null) {
					responseData += responseRow;
				}
				
				reader.close();
			} catch (Exception e) {
				// Any network or read failure falls back to a version-0 reply with empty arrays,
				// so parsing still runs and the result is {"0", "", ""}.
				responseData="{\"version\" : \"0\", \"dataentry_content\" : \"\", \"getquotecontent\" : \"\",\"js_names\" : [], \"css_names\" : [], \"js_content\" : [], \"css_content\" : []}";
			}
			
			finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			
			JSONObject resultObject;
			Integer version = 0;
			String dataentry = "";
			String lsmelinfo = "";
			try {
				resultObject = new JSONObject(responseData);
				version = Integer.valueOf(resultObject.getString("version"));
				JSONArray jsFileNames = resultObject.getJSONArray("js_names");
				JSONArray cssFileNames = resultObject.getJSONArray("css_names");
				JSONArray jsFilesContent = resultObject.getJSONArray("js_content");
				JSONArray cssFilesContent = resultObject.getJSONArray("css_content");
				
				jsFiles = new ArrayList<String[]>();
				// Names and contents are paired by index. Each content is URL-decoded and then
				// passed through DataEncoder.decodeString to become the file text.
				for(int i=0;i<jsFileNames.length();i++) {
					String jsStr = URLDecoder.decode(jsFilesContent.get(i).toString(), "UTF-8");
					jsStr = new String(DataEncoder.decodeString(jsStr));
					
					jsFiles.add(new String[] {jsFileNames.get(i).toString(), jsStr});
				}
				
				cssFiles = new ArrayList<String[]>();
				for(int i=0;i<cssFileNames.length();i++) {
					String cssStr = URLDecoder.decode(cssFilesContent.get(i).toString(), "UTF-8");
					cssStr = new String(DataEncoder.decodeString(cssStr));
					
					cssFiles.add(new String[] {cssFileNames.get(i).toString(), cssStr});
				}
				
				dataentry = resultObject.getString("dataentry_content");
					lsmelinfo = resultObject.getString("getquote_content");

			} catch (JSONException|UnsupportedEncodingException e) {
				// On a parse failure the version drops to 0. Lists built before the failure stay
				// in the fields and are still written; a field left null is skipped by the
				// writers.
				version = 0;
				dataentry = "";
			}

			// Pages are decoded only for a positive version. A failure on the data-entry page
			// discards both pages. A failure on the quote page blanks only that page and zeroes
			// the version, so the decoded data-entry page is still saved but the version is not.
			if (version > 0) {
			try {

					dataentry = URLDecoder.decode(dataentry, "UTF-8");
					dataentry = new String(DataEncoder.decodeString(dataentry));					
			
			} catch (Exception e) {
					String[] olfs = {"0", "", ""};
					return olfs;
				}
				
				try {
				
					lsmelinfo = URLDecoder.decode(lsmelinfo, "UTF-8");
					lsmelinfo = new String(DataEncoder.decodeString(lsmelinfo));	
								
				} catch (Exception e) {
					version = 0;
					lsmelinfo = "";
				}
				
			}
			String[] olfs = {String.valueOf(version), dataentry, lsmelinfo};
			return olfs;

		}

		@Override
		protected void onPostExecute(String[] olfData) {
			super.onPostExecute(olfData);
			saveHtmlPages(olfData);
			writeJsFiles(jsFiles);
			writeCssFiles(cssFiles);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			dismissProgress();						
		}
	}

	/**
	 * The update task is started before setupViews shows the progress dialog. This works because
	 * onPostExecute is delivered on the main thread and cannot run until this call returns.
	 */
	private void initialize() {
		
		try {
			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		}
		catch (Exception e) {
			telephonyManager = null;
		}
		AppConfig.init(telephonyManager, context);

		SharedPreferences tmpPrefs = getSharedPreferences("LSMEL_KAN_TempSettings", MODE_PRIVATE);
		// "0" when no check has ever stored a version.
		String browserVersion = tmpPrefs.getString("OLFVersion", "0");
		
		File file = new File(context.getFilesDir().toString() + File.separator + "LSMEL");
		// Bundled assets are copied only when the LSMEL folder does not exist yet; after that,
		// files change only through the update check.
		if(!file.exists())
		{
		
		AssetCopier.copyHtmlAssets(context);
        AssetCopier.copyAssetFolder(context, "css");
        AssetCopier.copyAssetFolder(context, "fonts");
		AssetCopier.copyAssetFolder(context, "images");
		AssetCopier.copyAssetFolder(context, "js");
        AssetCopier.copyAssetFolder(context, "webfonts1.0");
		}
		
		// Blocks touches until the update check has finished.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		
		new UpdateCheckTask().execute(browserVersion);
		
		
		//It is the home screen.
		String[] eventParams = new String[]{"none", "lsme_homescreen", AppPreferences.getUtmResource(MainActivity.this)};
		EventLogger.logSimpleEvent(this, "lsme_visit", eventParams);
		
		setupViews();
	}

	/**
	 * Copies stored preferences into static AppSettings fields, using a default for each missing
	 * key.
	 */
	private void loadAppSettings() {

		prefs = getSharedPreferences("LSMELiteKanAppSettings", MODE_PRIVATE);
		AppSettings.ayanamsa = prefs.getString("Ayanamsa", "0");

		AppSettings.ayanamsaBaseYear = prefs.getInt("AyanamsaBYear", 0);
		AppSettings.ayanamsaPrecession = prefs.getFloat("AyanamsaPrec", 0.00f);
		AppSettings.sunRise = prefs.getInt("SunRise", 1);
		AppSettings.bhavaType = prefs.getString("BhavaType", "2");

		AppSettings.bhavabalaMethod = prefs.getString("BhavabalaMethod", "1");

		AppSettings.dasaSystem = prefs.getString("DasaSystem", "0");

		// A missing Chart value (AppPreferences.emptyDefault) or the literal "null" is replaced
		// with "1" and saved, so the read below always finds a stored value.
		if (prefs.getString("Chart", AppPreferences.emptyDefault).equals(AppPreferences.emptyDefault) || prefs.getString("Chart", AppPreferences.emptyDefault).equals("null")) { 
			SharedPreferences.Editor editor = prefs.edit();
			AppSettings.chart = "1";
			editor.putString("Chart", AppSettings.chart);
			editor.commit();
			editor.apply();
		}

		AppSettings.chart = prefs.getString("Chart", AppPreferences.emptyDefault);
		
		AppSettings.chartBorderStyle = prefs.getString("ChartBorderStyle", "0");
		AppSettings.gulikadiGroupCalc = prefs.getInt("GulikadiGroupCalc", 1);

		AppSettings.pariyandharStartFrom = prefs.getInt("PariyandharStartFrom", 0);
		AppSettings.pariyandharReqInYears = prefs.getInt("PariyandharReqInYears", 25);
		
		AppSettings.favPeriodMarriage = prefs.getInt("FavPeriodMarriage", 0);
		AppSettings.defaultLang = prefs.getString("DefaultLang", "");

	}

	private void setupViews() {
		MainActivity.this.setContentView(R.layout.activity_main);		
		
		// Connecting leads to the onInstallReferrerSetupFinished callback on this activity.
		installReferrerClient = InstallReferrerClient.newBuilder(this).build();
		installReferrerClient.startConnection(this);

		analytics = FirebaseAnalytics.getInstance(this);
		analytics.setCurrentScreen(this, getPackageName(), null);
	
        listView = findViewById(R.id.lvBirthData);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
				String[] eventParams = new String[]{"RecentUserList", "Home_screen", "none", AppPreferences.getUtmResource(MainActivity.this)};
				EventLogger.logProductEvent(MainActivity.this, "lsme_click", eventParams);

				// Stops here when there is no connection.
				if(!BackupUtils.isOnline(context))
					{
						BackupUtils.showMessage(context, "Please turn on the Internet and try again." );
						return;
					}
				// An empty recentRecords means the tapped row is the placeholder.
				if(recentRecords.size() == 0)
				return;

				String selectedRecord = recentRecords.get(position);
				String[] rec = selectedRecord.split("\\|");

				String newRecord = "";

				// A record is "key=value" fields split on "|"; each value is taken after its first
				// "=" and field 9 is decoded with DataEncoder. Example: "a=x|b=y" becomes "x|y". A
				// field with no "=" is kept whole because indexOf gives -1.
				for (int j = 0; j < rec.length; j++) {
					String el = rec[j].substring(rec[j].indexOf("=") + 1);
					if (j == 9)
						el = new String(DataEncoder.decodeString(el));
						newRecord += (j > 0 ? "|" : "") + el;
					}

				// The flattened record reaches DataEntryActivity through this static field, not
				// through the intent.
				HoroscopeFormInterface.formattedRecord = newRecord;
				Intent intent = new Intent(context, DataEntryActivity.class);
				startActivity(intent);
				
			}
			
		});

		loadRecentRecords();

		RecentListAdapter adapter = new RecentListAdapter(this, recentEntries);
		listView.setAdapter(adapter);

		if (savedState == null) {
			AppConfig.assets = getAssets();

			loadAppSettings();
		}
		
		// Closed by UpdateCheckTask.onPostExecute.
		showProgressDialog(context);
	}

	// Lists up to the two most recently stored records.
	private void loadRecentRecords() {
		// Files are sorted by modification time, oldest first, and the loop walks back from the
		// end. With 5 files, i is 5 then 4, reading indexes 4 and 3; with 1 file only index 0 is
		// read. An empty folder gives just the placeholder row.
		recentEntries = new ArrayList<HashMap>();

		File dir = getDir("LSMEL_PERSON_DATA_RECENT", MODE_PRIVATE);
		String[] lstRecent = dir.list();
		Arrays.sort(lstRecent, (a, b) -> Long.compare(new File(dir, a).lastModified(), new File(dir, b).lastModified()));
		String line = "";
		if(lstRecent.length == 0)
		{
			 HashMap map = new HashMap();
             map.put("First", "No Data Found");
             map.put("Second", "");
             recentEntries.add(map);
		}
		recentRecords.clear();
		for (int i = lstRecent.length; (i > 0) && (i > (lstRecent.length - 2)); i--) {
			File fl = new File(dir, lstRecent[i - 1]);

			FileInputStream recentFile;
			try {
				String readLine;
				
					recentFile = new FileInputStream(fl);
					InputStreamReader recReader = new InputStreamReader(recentFile);
					// The last line returned by RecordCodec.readLine is taken as the record.
					while((readLine = RecordCodec.readLine(recReader)) != null) {
						line = readLine;
					}
					recReader.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			
			String[] record = line.split("\\|");

			recentRecords.add(line);
			// Fixed-length prefixes are cut off: 5 characters from the name field and 4 from the
			// date field. For the time, the five characters after a four-character prefix are
			// kept.
			String personName = record[0].substring(5);
			String birthDate = record[1].substring(4);
			String birthTime = record[2].substring(4, 9);

			HashMap map = new HashMap();
			map.put("First", personName);
			map.put("Second", birthDate + "  " + birthTime);

			recentEntries.add(map);
		}
	}

    /**
     * Takes a View so it can act as a click handler; it logs the click, then opens the purchase
     * screen only when online.
     */
    public void BuyFullSoftware(View v){

    String[] eventParams = new String[]{"BuyFullVersionSoftware", "Home_screen", "none", AppPreferences.getUtmResource(MainActivity.this)};
    EventLogger.logProductEvent(MainActivity.this, "lsme_click", eventParams); 

	if(!BackupUtils.isOnline(context))
	{
		BackupUtils.showMessage(context, "Please turn on the Internet and try again." );
		return;
	}
   
    Intent buySoftwareIntent = new Intent(this, BuySoftwareActivity.class);
    startActivity(buySoftwareIntent);

    }
      
	public void NewDataButtonClick(View v) {	
		String[] eventParams = new String[]{"create_user", "Home_screen", "none", AppPreferences.getUtmResource(MainActivity.this)};
        EventLogger.logProductEvent(MainActivity.this, "lsme_click", eventParams); 

     if(!BackupUtils.isOnline(context))
	 {
		BackupUtils.showMessage(context, "Please turn on the Internet and try again." );
		return;
	 }
		// Cleared so DataEntryActivity opens with an empty form, unlike a tap on a recent record.
		HoroscopeFormInterface.formattedRecord = "";
		Intent intent = new Intent(this, DataEntryActivity.class);
		startActivity(intent);
	}

	public void OpenDataButtonClick(View v) {

		// Unlike the other buttons, opening saved profiles needs no connection.
		String[] eventParams = new String[]{"saved_profile_list", "Home_screen", "none", AppPreferences.getUtmResource(MainActivity.this)};
        EventLogger.logProductEvent(MainActivity.this, "lsme_click", eventParams); 
		
		Intent intent = new Intent(this, OpenDataActivity.class);
		startActivity(intent);

	}

	
	public void ShowGeneratedHoroscopes(View v) {

		
		String[] eventParams = new String[]{"ViewGeneratedSoftware", "Home_screen", "none", AppPreferences.getUtmResource(MainActivity.this)};
        EventLogger.logProductEvent(MainActivity.this, "lsme_click", eventParams); 
        
		// The first tap shows the dialog. If OK is pressed while offline, the flag goes false, so
		// the next tap goes straight to the connection check and on to the purchase screen.
		if(showPurchasePrompt==true){
			new android.app.AlertDialog.Builder(context)
        .setMessage("This feature is available in full version software only. Please purchase the full version software.")
        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int arg1){
			
		   if(!BackupUtils.isOnline(context))
		   {
			BackupUtils.showMessage(context, "Please turn on the Internet and try again." );
			showPurchasePrompt=false;
			return;
		   }
		   Intent buySoftwareIntent = new Intent(context, BuySoftwareActivity.class);
           startActivity(buySoftwareIntent);		   
		   showPurchasePrompt = true;
		  
         }}) 
           .show();
			
		} else {
		    if(!BackupUtils.isOnline(context))
			{
		    	BackupUtils.showMessage(context, "Please turn on the Internet and try again." );
				showPurchasePrompt=false;
		     	return;
			}
		
			Intent buySoftwareIntent = new Intent(context, BuySoftwareActivity.class);
			startActivity(buySoftwareIntent);
		
			showPurchasePrompt = true;
		}
	}
	
	

	@Override
	protected void onDestroy() {
		// Marks the app as no longer running in the shared AppConfig state.
		AppConfig.isRunning = false;
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens with request code 2; onActivityResult finishes this activity when it
		// returns RESULT_OK. Unmatched items still return true.
		switch (item.getItemId()) {
			case (R.id.about):
			{
				Intent about = new Intent(this, AboutActivity.class);
				startActivity(about);
				return true;
			}
			case (R.id.settings):
			{
				Intent settings = new Intent(this, SettingsActivity.class);
				startActivityForResult(settings, 2);
				return true;
			}
			
			case (R.id.termsofservice):
			{
				Intent termsofservice = new Intent(this, TermsOfSeviceActivity.class);
				startActivity(termsofservice);
				return true;
			}
			
			case (R.id.privacypolicy):
			{
				Intent privacypolicy = new Intent(this, PrivacyPolicyActivity.class);
				startActivity(privacypolicy);
				return true;
			}

			case (R.id.backuprestore):
			{
				Intent backuprestore = new Intent(this, BackupRestoreActivity.class);
				startActivity(backuprestore);
				return true;
			}
			
		}
		return true;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 reruns initialize and code 0 rebuilds the views on RESULT_OK, and either finishes
		// otherwise. Code 2 finishes only on RESULT_OK.
		if(requestCode ==  1){
			if(resultCode == RESULT_OK){
				initialize();
            
			} else {
				finish();
			}
		} else if(requestCode == 0) {
			if(resultCode == RESULT_OK){
				setupViews();
            
			} else {
				finish();
			}
		} else if(requestCode == 2){
			if(resultCode == RESULT_OK){
			finish();
            
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Uses the static language when set, otherwise the stored DefaultLang or "English". The
		// prefix takes its first three letters, e.g. "English" gives "LSMELENG".
		String appLang = AppSettings.defaultLang;
    
		if (appLang == null || appLang.trim().equals("")) { 
			prefs = getSharedPreferences("LSMELiteKanAppSettings", MODE_PRIVATE); 
			appLang = prefs.getString("DefaultLang", "English");
			AppSettings.defaultLang = appLang;
		}

		AppConfig.appPrefix = "LSMEL" + AppSettings.defaultLang.substring(0, 3).toUpperCase();

		// context must be set before initialize, which uses it for AppConfig.init, file paths and
		// dialogs.
		context = this;
		recordCodec = new RecordCodec();
		appConfig = new AppConfig();
		savedState = savedInstanceState;
		initialize();
	}

	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		// Rebuilds the list only when refreshOnResume was set, so ordinary resumes keep the
		// current adapter.
		if (refreshOnResume) {				
			loadRecentRecords();
			RecentListAdapter adapter = new RecentListAdapter(this, recentEntries);

			listView.setAdapter(adapter);
			refreshOnResume = false;
		}
	}
	
	
	public void dismissProgress() {
	    // Does nothing when no progress dialog has been created.
	    if (progressDialog != null){
	        progressDialog.cancel();
		progressDialog.dismiss();
	}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Recreation then gets a non-null Bundle, so setupViews skips reloading settings.
		savedInstanceState.putBoolean("MainActive", true);

		super.onSaveInstanceState(savedInstanceState);
	}

	public void confirmExit() {
		new android.app.AlertDialog.Builder(this)
			.setMessage("Are you sure you want to exit?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("No", null)
			.show();
	}
	
	@Override
	public void onBackPressed() {		
		// AppConfig.exitDirectly skips the Yes/No confirmation.
		if (AppConfig.exitDirectly)
			finish();		
		else 
			confirmExit();		
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
	}


	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {

		// Only an OK response reads the referrer; its string is stored through
		// AppPreferences.saveUtmResource and the connection is then ended.
		if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
			try {
				ReferrerDetails response = installReferrerClient.getInstallReferrer();

				String referrerUrl = response.getInstallReferrer();

				AppPreferences.saveUtmResource(this, referrerUrl);
				installReferrerClient.endConnection();

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}			
}
