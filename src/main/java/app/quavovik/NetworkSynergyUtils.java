/*
 * Static helpers that check whether the current binder caller may use the service, find which p2p
 * interface owns a local address, pack commands and result notices as JSON bytes, mask IPv4
 * addresses and read SIM and mobile-data state. isCallerAllowed and isSimReady read the shared
 * static appContext and return false while it is null, so it has to be set before either is
 * called.
 */
package app.quavovik;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;

import callback2.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkSynergyUtils {
    
    private static final String TAG = "NetworkSynergyUtils";
    
    public static DeviceManager listener;
    
    public static Context appContext;
    
    /**
     * An anonymous ServiceListener with an empty body, shared as a single constant instance.
     */
    public static final DeviceManager.ServiceListener noopListener = new DeviceManager.ServiceListener() {};
    
    /**
     * 查询是否属于接口白名单
     *
     * @return boolean true is white,false is invalid
     */
    public static boolean isCallerAllowed() {
        boolean result = false;
        if (appContext == null) {
            Log.e(TAG, "checkSignature, context is null.");
            return false;
        }
        // Outside a binder transaction these return this process's own uid and pid, so local calls
        // pass the first check.
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        if (callingUid == android.os.Process.myUid() && callingPid == android.os.Process.myPid()) {
            Log.i(TAG, "self process");
            return true;
        }
        // A caller holding the bind permission passes without a signature check; otherwise the
        // caller's package must pass a signature match against the named package.
        if (appContext.checkCallingPermission(
                "com.hihonor.networksynergy.permission.BIND_NETWORKSYNERGY_SERVICE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PackageManager pm = appContext.getPackageManager();
        if (pm == null) {
            Log.e(TAG, "checkSignature, packageManager is null.");
            return false;
        }
        String packageName = pm.getNameForUid(callingUid);
        if (packageName == null || packageName.isEmpty()) {
            Log.e(TAG, "getNameForUid error");
            return false;
        }
        if (pm.checkSignatures(packageName, "com.hihonor.ddmp") == PackageManager.SIGNATURE_MATCH) {
            result = true;
        }
        return result;
    }
    
    public static String findP2pInterface(String ip) {
        if ((ip == null) || ip.isEmpty()) {
            Log.e(TAG, "localIp is invalid");
            return null;
        }
        // A SocketException leaves the enumeration null, which gives an empty list and a null
        // result.
        Enumeration<NetworkInterface> enumInterfaces = null;
        try {
            enumInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            Log.i(TAG, "getNetworkInterfaces errorp2p : " + e.toString());
        }
        ArrayList<NetworkInterface> p2pInterfaces = new ArrayList<>();
        if (enumInterfaces != null) {
            while (enumInterfaces.hasMoreElements()) {
                NetworkInterface netInf = enumInterfaces.nextElement();
                if (netInf != null && netInf.getName().startsWith("p2p")) {
                    p2pInterfaces.add(netInf);
                }
            }
        }
        for (NetworkInterface netInf : p2pInterfaces) {
            Enumeration<InetAddress> addressObj = netInf.getInetAddresses();
            while (addressObj.hasMoreElements()) {
                InetAddress inetAdd = addressObj.nextElement();
                if (inetAdd.getHostAddress().equals(ip)) {
                    return netInf.getName();
                }
            }
        }
        return null;
    }
    
    public static byte[] packCommand(int cmdType) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Produces JSON such as {"CMD_TYPE":3}, encoded with the platform default charset;
            // null is returned only if building the JSON throws.
            jsonObj.put("CMD_TYPE", cmdType);
            String jsonStr = jsonObj.toString();
            return jsonStr.getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            Log.e(TAG, "packCmd throw " + e.getMessage());
        }
        return null;
    }
    
    public static byte[] packResultNotify(int result, int errCode) {
        JSONObject jsonObj = new JSONObject();
        try {
            // NOTIFY_TYPE is always 1 here. SIM_STATE is added only for the one error code below,
            // so other errors carry just three keys.
            jsonObj.put("NOTIFY_TYPE", 1);
            jsonObj.put("RESULT", result);
            jsonObj.put("ERRCODE", errCode);
            // this error code also reports the SIM state
            if (errCode == 382200202) {
                jsonObj.put("SIM_STATE", isSimReady());
            }
            String jsonStr = jsonObj.toString();
            return jsonStr.getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            Log.e(TAG, "getResultNotify throw" + e.getMessage());
        }
        return null;
    }
    
    public static String maskIp(String remoteIpAddr) {
        String invalidResult = "invalid ip";
        if ((remoteIpAddr == null) || remoteIpAddr.isEmpty()) {
            Log.e(TAG, "invalid param");
            return invalidResult;
        }
        String[] addrVec = remoteIpAddr.split("\\.");
        if (addrVec.length != 4) {
            return invalidResult;
        }
        addrVec[1] = "**";
        addrVec[2] = "**";
        return String.join(".", addrVec);
    }
    
    public static boolean isSimReady() {
        if (appContext == null) {
            Log.e(TAG,"context == null");
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager)
            appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            Log.e(TAG,"telephonyManager == null");
            return false;
        }
        // The SIM must be in READY state and mobile data must be enabled; if either fails the
        // result is false.
        boolean isSimReady = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            && telephonyManager.isDataEnabled();
        return isSimReady;
    }
    
}
