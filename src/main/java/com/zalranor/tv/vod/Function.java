/*
 * Bundles device identification, an app self-update flow and a small SQLite store kept on external
 * storage. checkVersion saves the calling activity and installed version code in static fields and
 * starts csCheckVersion; if the server reports a higher number, the dialog's Yes button calls
 * downloadApk, whose completion receiver opens the installer through openFile. The instance
 * methods share dbpath and the db field: each opens the database, reads or writes one row of table
 * tempdata, then closes it, and initSQLdb creates the table when the file is absent. Row 1 holds
 * the channel type, row 2 the serial number, and rows at _id = type + 10 the channel strings.
 */
package com.zalranor.tv.vod;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

public class Function {
    public Context cc;
    /**
     * Set on the first onPostExecute, before the reply is parsed, so the update check acts at most
     * once per process even if the reply was not a number.
     */
    private static boolean bCheckedVersion = false;
    /**
     * Installed versionCode, filled by checkVersion and compared with the server's number in
     * onPostExecute.
     */
    private static int mVersion;
    private static PackageInfo pInfo;
    /**
     * Last activity passed to checkVersion or downloadApk; openFile and the update dialog use
     * whichever one was stored last.
     */
    public static Activity myThis;
    private static DownloadManager manager;
    private static BroadcastReceiver receiver;
    public static boolean bFixMac = false;  //if fix the sn or not



    static BroadcastReceiver onComplete = new BroadcastReceiver() {   // 下载完成后安装新的APK文件
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes the receiver fire once per registration; each downloadApk
            // call registers it again.
            context.unregisterReceiver(this);
            // Opens whatever path downloadApk last stored, without looking at which download the
            // broadcast reports.
            openFile(mDownloadApk);
        }
    };
    public SQLiteDatabase db;
    /**
     * Row count that checkSQLcount pads tempdata up to.
     */
    public int iMustHave =50;
    /**
     * This flag and bUseMac change only in getUseMac, when the database file does not exist yet.
     */
    public boolean bNeedRebootCheckMac = true;
    public boolean bUseMac = false;
    public boolean bUseCPUID = false;

    public String strMsg = "";
    public boolean bSubSystem = true;

    public static String mDownloadApk ="";
    public static String ApkUrl ="";
    
    /**
     * Each database method checks whether this file exists before opening it; its absence is how
     * first use is detected.
     */
    public String dbpath = Environment.getExternalStorageDirectory().getPath() +"/zalranor.db";


    /**
     * Reads the MAC reported for the current Wi-Fi connection through the application context's
     * WifiManager.
     */
    public static String getWifiMac(Activity inThis) {
        WifiManager wifiMan = (WifiManager) inThis.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddr = wifiInf.getMacAddress();

        return macAddr;
    }

    /**
     * Prefers the telephony device ID, read only when READ_PHONE_STATE is granted; falls back to
     * Settings.Secure.ANDROID_ID when the service is missing, permission is denied, or the ID is
     * null or empty.
     */
    public static String getDeviceIMEI(Activity inThis) {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) inThis.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            if (ActivityCompat.checkSelfPermission(inThis, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceUniqueIdentifier = tm.getDeviceId();
            }
        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = Settings.Secure.getString(inThis.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceUniqueIdentifier;
    }

    /********
     Check if need update and show message box if necessary.

     @param inThis : calling activity
     @param inUrl: URL to ask server
     @param updateUrl : URL to open for update, the APK file address.

     */
    public static void checkVersion(Activity inThis, String inUrl, String updateUrl) {
        // An empty builder sets a VM policy with no checks enabled, replacing any earlier policy
        // for the process, including the file URI exposure check.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The permission request is asynchronous; the version check below goes ahead without
        // waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(inThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(inThis, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // Kept static because the Yes handler in csCheckVersion reads Function.ApkUrl later, after
        // this method has returned.
        ApkUrl = updateUrl;
        myThis = inThis;

        try {
            pInfo = myThis.getPackageManager().getPackageInfo(myThis.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must be set before the task starts, since onPostExecute compares the reply against it.
        mVersion = pInfo.versionCode;
        csCheckVersion mAsync = new csCheckVersion();
        // The request runs on a background thread; the result comes back to onPostExecute on the
        // main thread.
        mAsync.execute(inUrl);
    }

    protected static void openFile(String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This MIME type makes the system offer to install the file as an app package.
        install.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myThis.startActivity(install);
    }

    /********
     方法描述：download
     @param : inThis   calling Activity
     @param : url  url of apk file to download.
     */
    public static void downloadApk(Activity inThis, String url) {

        myThis = inThis;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Downloading...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String nameOfFile = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Full path saved for onComplete; it must match the destination set two lines below.
        mDownloadApk = f + "/" + nameOfFile ;
        if(!f.exists()) f.mkdirs();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nameOfFile);
        manager = (DownloadManager) inThis.getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered before enqueue so a quick completion broadcast is not missed.
        myThis.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        manager.enqueue(request);
    }

    /********
     * 方法描述：open the url
     * @param inUrl : url to open web
     */
    public static void openUrl(Context myCnt, String inUrl) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent blankIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(inUrl));
        myCnt.startActivity(blankIntent);
    }

    /**
     * Reads hardware addresses from Java's interface list for eth0 and wlan0 only, formats each as
     * colon-separated uppercase hex, and returns wlan0's if found, else eth0's, else the fixed
     * default below.
     */
    public static String getMacAddr() {

        final int pos_eth0_ = 0;
        final int pos_wlan0_ = 1;

        String[] deviceMacs = {"", "", "", "", ""};
        String iname;

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Both listed names fall through to break; any other interface, such as lo, is
                // skipped by continue.
                switch (iname = nif.getName()) {   // might be "wlan0","eth0","lo" in Android
                    case "eth0":
                    case "wlan0":
                        break;
                    default:
                        continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // A matched interface with no hardware address ends the whole search with "",
                    // even if the other interface was already read.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns the signed byte into 0..255, so byte -1 prints as
                    // "FF".
                    String ss = String.format("%02X", b & 0xFF);
                    res1.append(ss + ":");
                }

                if (res1.length() > 0) {
                    // Drops the trailing colon, turning "AA:BB:" into "AA:BB".
                    res1.deleteCharAt(res1.length() - 1);
                }


                if ("eth0".equals(iname)) {
                    deviceMacs[pos_eth0_] = res1.toString();
                } else {
                    deviceMacs[pos_wlan0_] = res1.toString();
                }
            }
        } catch (Exception ex) {
        }

        // wlan0 wins when both interfaces were found.
        if (!deviceMacs[pos_wlan0_].isEmpty()) {
            return (deviceMacs[pos_wlan0_]);
        }

        if (!deviceMacs[pos_eth0_].isEmpty()) {
            return (deviceMacs[pos_eth0_]);
        }

        return ("02:00:00:00:00:00"); // default

    }

    /**
     * Reads the first line of the kernel's sysfs address file for eth0; an all-zero address and an
     * unreadable file both give "".
     */
    public static String getMac() {
        String strMacFilePath = "/sys/class/net/eth0/address";
        String result = "";
        try {
            FileReader fstream = new FileReader(strMacFilePath);
            BufferedReader in = new BufferedReader(fstream, 12);

            try {
                result = in.readLine();
                in.close();
                boolean isZero = result.equals("00:00:00:00:00:00");
                if (isZero) {
                    result = "";
                }
            } finally {
                in.close();
            }
            return result;

        } catch (IOException e) {
            Log.e("debug", "IO Exception when getting serial number for Device Info screen", e);
            return "";
        }
    }


    /**
     * Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
     * skipped, and null comes back when none is found or on SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String ipAddress = inetAddress.getHostAddress();
                            Log.e("IP address", "" + ipAddress);
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("Socket exception GetIP", e.toString());
        }
        return null;
    }



    /**
     * Reads row _id 1 as an integer; initSQLdb seeds that row with "-1", and -1 is also returned
     * when the file does not exist.
     */
    public int getChannelType() {
        int iChannelType;
        File f = new File(this.dbpath);
        if(f.exists() && !f.isDirectory()){
            this.db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            String[] columns = {"channeltype"};
            String selection = "_id=?";
            String[] selectionArgs = {"1"};
            Cursor cursor = this.db.query(false, "tempdata", columns, selection, selectionArgs, null, null, null, null);
            cursor.moveToFirst();
            String sChannelType = cursor.getString(0);
            iChannelType = Integer.parseInt(sChannelType);
            cursor.close();
            this.db.close();
        }
        else{
            iChannelType =-1;
        }

        return iChannelType;
    }


    /**
     * Writes row _id 1; when the file is missing, initSQLdb creates it first.
     */
    public void setChannelType(int iType){
        File f = new File(this.dbpath);
        if(f.exists() && !f.isDirectory()){
            this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);
            String sql = "Update tempdata set channeltype='" + iType + "' where _id=1";
            try {
                this.db.execSQL(sql);
            }
            catch(Exception ex){
                Log.e("sql", "eorror" + ex);
            }
            this.db.close();
        }
        else{
            this.initSQLdb();
            // initSQLdb closes its handle on success, so the database is reopened before the
            // update.
            this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);
            String sql = "Update tempdata set channeltype='" + iType + "' where _id=1 ";
            try {
                this.db.execSQL(sql);
            }
            catch(Exception ex){
                Log.e("sql", "eorror" + ex);
            }
            this.db.close();
        }
    }

    // no database yet: create it and use the mac
    public void getUseMac(){
        File f = new File(this.dbpath);
        if(!(f.exists() && !f.isDirectory())){
            initSQLdb();
            // These flags change only on this first run; when the file already exists they keep
            // their values.
            bUseMac = true;
            bNeedRebootCheckMac = false;
        }
    }

    /**
     * Pads tempdata with placeholder rows until it holds iMustHave rows, so the _id ranges read by
     * getChannels exist.
     */
    public void checkSQLcount(){
        File f = new File(this.dbpath);
        if(f.exists() && !f.isDirectory()){
            this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);
            String[] columns = { "channeltype"};
            Cursor cursor =db.query(false, "tempdata", columns,null,null, null, null, null, null);
            if(cursor.getCount()< this.iMustHave){
                // A fresh database from initSQLdb has 14 rows, so with iMustHave at 50 this adds
                // 36.
                int iMax =  this.iMustHave - cursor.getCount();
                for(int i =0;i<iMax;i++){
                    // Stores the text 'null', not SQL NULL; getSNfromSQL treats that text as an
                    // unset value.
                    String sql = "INSERT INTO tempdata(channeltype) values ('null')";
                    try{
                        this.db.execSQL(sql);
                    }
                    catch (Exception ex){
                        Log.e("sql", "eorror" + ex);
                    }
                }
            }
            cursor.close();
            this.db.close();
        }
        else{
            // Only creates the 14 initial rows; padding happens on a later call once the file
            // exists.
            initSQLdb();
        }
    }




    /**
     * Reads the channel string for a type from row _id = iType + 10; returns "" when the row or
     * the file is missing.
     */
    public String getChannels(int iType){
        String sch = "";
        File f = new File(this.dbpath);
        if(f.exists() && !f.isDirectory()){
            this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);
            String[] columns = { "channeltype"};
            String selection = "_id=?";
            // Type 3 maps to _id 13; with the 14 initial rows only types up to 4 have rows, and
            // after padding to 50 rows types up to 40 do.
            int iID = iType+10;
            String sID = ""+iID;
            String[] selectionArgs = { sID };
            Cursor cursor =db.query(false, "tempdata", columns,selection,selectionArgs, null, null, null, null);
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                sch = cursor.getString(0);
            }
            cursor.close();
            this.db.close();
        }
        else{
            sch = "";
        }
        return sch;
    }


    /**
     * Uses the same _id = iType + 10 mapping; it only updates, so a missing row or missing file
     * leaves nothing written.
     */
    public void setChannels(int iType,String sCH){
        File f = new File(this.dbpath);
        if(f.exists() && !f.isDirectory()){
            int iID = iType+10;
            this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);
            String sql = "Update tempdata set channeltype=? where _id="+iID;
            try {
                // The channel string goes in as a bound argument, so quotes in it need no
                // escaping.
                this.db.execSQL(sql, new Object[]{sCH});
            }
            catch(Exception ex){
                Log.e("sql", "eorror" + ex);
            }
            this.db.close();
        }
    }

    // reboot the device through su
    public void goReboot(){
        String cmd = "su -c reboot";

        try {
            // exec starts su and returns without waiting; a failure to start it is only logged.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            Log.d("aa", "exceptioin");
        }
    }

    /**
     * Fetches the first line of the response at urls[0] as the server's version number and, when
     * it is higher than mVersion, shows an update prompt.
     */
    static class csCheckVersion extends AsyncTask<String, Integer, String> {
        /**
         * Pause in milliseconds applied when the reply line is empty.
         */
        private static final int TIME_OUT = 1000;
        String versionString = "";


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                versionString = reader.readLine();
                reader.close();
                // Thread.interrupted also clears the flag; throwing here routes a cancelled task
                // into the catch below.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                if (versionString.equals("")) {
                    Thread.sleep(TIME_OUT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns message text that cannot parse as a number, so onPostExecute
                // ends without a dialog.
                return "網路中斷" + e;
            } finally {
                if (conn != null) conn.disconnect();
            }
            return versionString;
        }

        @Override
        public void onPostExecute(String result) {
            if (bCheckedVersion) return;
            bCheckedVersion = true;
            int iVersion;
            try {
                // The reply must be a bare decimal such as "42"; surrounding spaces or other text
                // fail here and end the check.
                iVersion = Integer.parseInt(result);
            } catch (NumberFormatException ex) {
                // no version number received
                return;
            }
            // With versionCode 41 installed and a reply of 42 the dialog appears; an equal or
            // lower number does nothing.
            if (mVersion < iVersion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Function.myThis);
                builder.setTitle("更新");
                builder.setMessage("有新的版本是否要更新?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the activity and APK URL that checkVersion stored in the static
                        // fields.
                        downloadApk(myThis, Function.ApkUrl);
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.show();
                Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                // Gives the Yes button initial focus, so pressing select right away accepts the
                // update.
                btn.requestFocus();

            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * The static bFixMac flag picks between the eth0 address read from sysfs and the serial stored
     * in the database.
     */
    public String getSN() {
        String oksn;
        if(bFixMac){
            oksn = getMac();
        }
        else{
            oksn =getSNfromSQL();       //SQL
        }
        return oksn;
    }

    // row _id = 2 holds the SN
    public String getSNfromSQL() {
        File f = new File(this.dbpath);
        // Three outcomes: row 2 exists, it is missing, or the file is missing, in which case
        // initSQLdb creates everything and returns its new serial.
        if(f.exists() && !f.isDirectory()){
            String newsn;
            this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);
            String[] columns = { "channeltype"};
            String selection = "_id=?";
            String[] selectionArgs = { "2" };
            Cursor cursor =db.query(false, "tempdata", columns,selection,selectionArgs, null, null, null, null);
            int iTotal = cursor.getCount();
            if(iTotal>0){
                cursor.moveToFirst();
                String sMySN = cursor.getString(0);
                cursor.close();
                // A stored "0" or "null", in any letter case, counts as unset; a fresh serial is
                // generated and written back to row 2.
                if(sMySN.equalsIgnoreCase("0")||sMySN.equalsIgnoreCase("null")){
                    sMySN = getGenSN();
                    String sql ="Update tempdata set channeltype='" +sMySN + "' where _id=2";
                    try {
                        this.db.execSQL(sql);
                    }
                    catch(Exception ex){
                        Log.e("sql", "eorror" + ex);
                        // On a failed write the method returns "" rather than the unsaved serial.
                        this.db.close();
                        return "";
                    }
                }
                this.db.close();
                return sMySN;
            }
            else{
                cursor.close();
                newsn = getGenSN();
                // The inserted row takes the next autoincrement _id.
                String sql ="INSERT INTO tempdata(channeltype) values ('" +newsn + "') ";
                try {
                    this.db.execSQL(sql);
                }
                catch(Exception ex){
                    Log.e("sql", "eorror" + ex);
                    this.db.close();
                    return "";
                }
                this.db.close();
                return newsn;
            }
        } else {
            return initSQLdb();
        }
    }

    // row 1: channel type (-1), row 2: a new SN, then 12 'null' rows
    private String initSQLdb(){
        String newsn;
        String sql;
        this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);
        // Fails if the table already exists, and then the method returns "".
        sql = "CREATE TABLE tempdata(_id integer primary key autoincrement,channeltype text)";
        try {
            this.db.execSQL(sql);
            // Set inside the try so the next block inserts row 1 only after the table was created.
            sql = "INSERT INTO tempdata(channeltype) values ('-1')";
        }catch(Exception ex){
            Log.e("sql", "eorror" + ex);
            return "";
        }

        try {
            this.db.execSQL(sql);
        }catch(Exception ex){
            Log.e("sql", "eorror" + ex);
            return "";
        }
        newsn = getGenSN();
        // This becomes row 2, the serial that getSNfromSQL reads.
        sql ="INSERT INTO tempdata(channeltype) values ('" +newsn + "')";
        try {
            this.db.execSQL(sql);
            sql ="INSERT INTO tempdata(channeltype) values ('null')";
            // Twelve placeholder rows take ids 3 to 14, for 14 rows in all; a failed insert is
            // logged and the loop goes on.
            for(int i=0;i<12;i++) {
                try {
                    this.db.execSQL(sql);
                }catch(Exception ex){
                    Log.e("sql", "eorror" + ex);
                }
            }
        }
        catch(Exception ex){
            Log.e("sql", "eorror" + ex);
            return "";
        }
        this.db.close();
        return newsn;

    }


    /**
     * Scans the output of "cat /proc/cpuinfo" for the first line containing "Serial", takes the
     * trimmed text after the colon, and shortens it to its first 7 plus last 3 characters.
     */
    public String getCPUSerial(){
        // Returned unchanged when no Serial line appears in the lines read or reading fails.
        String cpuAddress = "00000000000000000000000000000000";
        try{
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());

            LineNumberReader input = new LineNumberReader(ir);
            String str;
            // Reads at most 99 lines, stopping early at end of output.
            for(int i=1; i<100; i++){
                str = input.readLine();
                if (str != null) {
                    if((str.indexOf("Serial"))>-1) {
                        String strCPU = str.substring(str.indexOf(":") + 1, str.length());
                        cpuAddress = strCPU.trim();
                        // A 16-character value "0000abcd12345678" becomes "0000abc678"; a
                        // 7-character "abcdefg" becomes "abcdefgefg", since the two pieces
                        // overlap.
                        if (cpuAddress.length() >= 7) {
                            String str1 = cpuAddress.substring(0,7);
                            String str2 = cpuAddress.substring(cpuAddress.length() - 3);
                            cpuAddress = str1+str2;
                        }
                        break;
                    }
                }
                else{
                    break;
                }
            }
            input.close();
            pp.destroy();
        }
        catch (IOException ex){
            ex.printStackTrace();
        }
        return cpuAddress;
    }


    /**
     * Finds the first cpuinfo line containing "hardware" in any case; returns false if that line
     * contains either listed marker, and true otherwise, including when no such line exists or
     * reading fails.
     */
    public boolean getBrandWithDynamicMac() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
            String str = reader.readLine();

            while (str != null) {
                String str2 = str.toLowerCase();
                if(str2.contains("hardware")){
                    boolean isWmt = str2.contains("wmt");
                    boolean isGodbox = str2.contains("godbox");

                    if(isWmt || isGodbox){
                        reader.close();
                        return false;
                    } else {
                        reader.close();
                        return true;
                    }
                } else {
                    str = reader.readLine();
                }
            }

            reader.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    // SN: 8 hex digits from the current date and time, then 2 random hex digits
    public String getGenSN(){

        String[] mychar = {
                "0","1","2","3","4","5","6","7","8","9",
                "a","b","c","d","e","f",};
        // Each field is reduced mod 16 to index one hex digit; minute 37 gives 37 % 16 = 5, so
        // "5", and day 31 gives 15, so "f".
        int year =Calendar.getInstance().get(Calendar.YEAR);
        int iVal0 = year%16;
        String A0 = mychar[iVal0];

        // Calendar.MONTH counts from 0, so every month maps to a digit from 0 to b.
        int numOfmon =Calendar.getInstance().get(Calendar.MONTH);
        int iVal1= numOfmon%16;
        String A1 = mychar[iVal1];

        int numOfday =Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int iVal2 = numOfday%16;
        String A2 = mychar[iVal2];

        int numOfDays =Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int iVal3 = numOfDays%16;
        String A3 = mychar[iVal3];

        // Calendar.HOUR is the 12-hour field, 0 to 11, so this digit is never above b.
        int h =Calendar.getInstance().get(Calendar.HOUR);
        int iVal4 = h%16;

        String A4 = mychar[iVal4];
        int m =Calendar.getInstance().get(Calendar.MINUTE);
        int iVal5 = m%16;
        String A5 = mychar[iVal5];

        int s =Calendar.getInstance().get(Calendar.SECOND);
        int iVal6 = s%16;
        String A6 = mychar[iVal6];


        // Each field comes from its own Calendar.getInstance() call, so the digits can span
        // slightly different instants.
        int mm =Calendar.getInstance().get(Calendar.MILLISECOND);
        int iVal7 = mm%16;
        String A7 = mychar[iVal7];

        // Seeded with the millisecond, so the two random digits are fixed by that millisecond,
        // which also sets A7.
        Random r = new Random(mm);
        int iVal8 = r.nextInt(16)%16;
        String A8 = mychar[iVal8];

        int iVal9 = r.nextInt(16)%16;
        String A9 = mychar[iVal9];
        // The result is always 10 lowercase hex characters.
        return A0+A1+A2+A3+A4+A5+A6+A7+A8+A9;
    }



}
