/*
 * Singleton wrapper around Android telephony, connectivity, Wi-Fi and Build queries, plus static
 * dp/px converters. getInstance keeps the Context from its first call and the TelephonyManager
 * taken from it, and later calls ignore their argument. Most getters pass straight through to a
 * system service. getLocalIpAddress picks its source from getNetworkType, and getUUID hashes
 * device id, SIM serial and ANDROID_ID into a UUID.
 */
package com.selbeno.loopinkit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceUtils
{
    /**
     * Created once by getInstance and reused for the life of the process.
     */
    private static DeviceUtils instance;
    public static String MARKET_STR = "32";
    public static String IMEI = "";
    private Context mContext;
    private TelephonyManager telephonyManager;
    private String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Multiplies by screen density and adds 0.5 before truncating, so 3dp at density 1.5 gives 4.5
     * + 0.5 = 5.0, returned as 5.
     */
    public static int dip2px(Context context, float dipValue)
    {
        float m = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5f);
    }


    /**
     * Synchronized so concurrent first calls build one instance; the Context passed on later calls
     * is ignored.
     */
    public static synchronized DeviceUtils getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DeviceUtils(context);
        }
        return instance;
    }

    private DeviceUtils(Context context)
    {
        this.mContext = context;
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Reads the two characters after the first three of the IMSI. A null or shorter than five
     * characters IMSI returns 5, and a pair with no match returns 0. For example "12301..." yields
     * "01", which gives 2.
     */
    public int getOperatorType(String imsi)
    {
        Log.i(TAG, "imsi=" + imsi);

        int operatorType = 5;
        if ((imsi != null) && (imsi.length() >= 5))
        {
            String imsiStr = (String) imsi.subSequence(3, 5);
            if ((imsiStr.equals("00")) || (imsiStr.equals("02"))
                    || (imsiStr.equals("07")) || (imsiStr.equals("08")))
            {
                // cmcc is 00,02,07,08
                operatorType = 1;
            } else if ((imsiStr.equals("01")) || (imsiStr.equals("06")))
            {
                // uni is 01,06
                operatorType = 2;
            } else if ((imsiStr.equals("03")) || (imsiStr.equals("05")))
            {
                // cdma is 03,05
                operatorType = 3;
            } else
            {
                // Unknown
                operatorType = 0;
            }
        }
        return operatorType;
    }

    public int getCallState()
    {
        return telephonyManager.getCallState();
    }

    public String getDeviceFactory()
    {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * The Context argument is unused; the TelephonyManager captured at construction answers.
     */
    public String getDeviceImsi(Context context)
    {
        return telephonyManager.getSubscriberId();
    }

    public String getDeviceName()
    {
        return android.os.Build.MODEL;
    }

    public int getDeviceSDK()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    public String getDeviceSoftwareVersion()
    {
        return telephonyManager.getDeviceSoftwareVersion();
    }

    public String getImei()
    {
        return telephonyManager.getDeviceId(); // Requires READ_PHONE_STATE
    }

    /**
     * @return device local ip
     */
    public String getIpAddress()
    {
        try
        {
            // Walks interfaces and their addresses in enumeration order and returns the first IPv4
            // address that is not loopback; returns null when none exists or any exception is
            // thrown.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Wi-Fi (type 1) reads the address from WifiManager; mobile and no network fall back to
     * interface enumeration, which may return null.
     */
    public String getLocalIpAddress()
    {
        String ipStr = "";
        if (getNetworkType() == 1)
        {
            ipStr = getWifiIpAddress();
        } else
        {
            ipStr = getIpAddress();
        }
        return ipStr;
    }

    public String getMac()
    {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Upper-cases the MAC reported by the current Wi-Fi connection info.
        return wifiManager.getConnectionInfo().getMacAddress().toUpperCase();
    }

    /**
     * Returns 0 with no active network, 1 for Wi-Fi, 2 for mobile; any other active type also
     * stays 0.
     */
    public int getNetworkType()
    {
        int netType = 0;
        ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info == null)
        {
            netType = 0;
        } else
        {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI)
            {
                netType = 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE)
            {
                netType = 2;
            }
        }

        return netType;
    }

    public String getPhoneNumber()
    {
        return telephonyManager.getLine1Number();
    }

    public int getPhoneType()
    {
        return telephonyManager.getPhoneType();
    }

    String getSimOperatorName()
    {
        return telephonyManager.getSimOperatorName();
    }

    String getSimSerialNumber()
    {
        return telephonyManager.getSimSerialNumber();
    }

    public int getSimState()
    {
        return telephonyManager.getSimState();
    }

    /**
     * 获得设备唯一标识符
     *
     * @return UUID
     */
    public String getUUID()
    {
        // Prefixing "" turns a null IMEI, SIM serial or ANDROID_ID into the text "null", so
        // hashCode never sees null and the same inputs always give the same UUID.
        final String devIdShort = "" + getImei(); // requires READ_PHONE_STATE
        final String simSerialNumber = "" + getSimSerialNumber();
        final String androId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The int hash of ANDROID_ID is sign-extended to long and becomes the UUID's most
        // significant bits.
        long pseudoAndId = androId.hashCode();
        // The IMEI hash is shifted into the upper 32 bits and OR-ed with the SIM serial hash to
        // form the least significant bits.
        long pseudoHardware = ((long) devIdShort.hashCode() << 32) | simSerialNumber.hashCode();

        UUID uuid = new UUID(pseudoAndId, pseudoHardware);

        String deviceUUID = uuid.toString();
        Log.v(TAG, "UUID=" + deviceUUID);
        return deviceUUID;
    }

    /**
     * 需要权限 android.permission.ACCESS_WIFI_STATE
     *
     * @return WIFI IP
     */
    public String getWifiIpAddress()
    {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return ip;
    }

    /**
     * 判断是否连接网络
     *
     * @return 是否连接
     */
    public boolean isNetworkConnected()
    {
        // True when the active network is connected or still connecting; false when there is none
        // or any exception is thrown.
        boolean netConnected = false;
        try
        {
            Log.i(TAG, "isNetworkConnected....");
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo pNi = connectivity.getActiveNetworkInfo();
            if ((pNi != null) && pNi.isConnectedOrConnecting())
            {
                netConnected = true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i(TAG, "isNetworkConnected....false");
        }
        return netConnected;
    }

    public boolean isNetworkRoaming()
    {
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * Divides by density and rounds the same way as dip2px, so 5px at density 1.5 gives 3.33 +
     * 0.5, returned as 3.
     */
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
