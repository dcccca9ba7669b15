/*
 * Collects the device facts the library signs requests and keys files with: the SIM's mcc and mnc,
 * a random user id kept for the install, the Android ID, and a lowercase MD5 hex digest.
 * PaymentXmlParser and SignedUrlBuilder use that digest for their signatures.
 */
package mp.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import mp.lib.model.SimInfo;

public final class DeviceInfo
{
    /**
     * Splits the SIM operator "MCCMNC" after its first three digits. A phone with no SIM operator
     * gives empty strings.
     */
    public static final SimInfo getSimInfo(Context context)
    {
        // The operator string is mcc followed by mnc, with no separator between them.
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (operator == null || operator.length() < 3)
        {
            return new SimInfo("", "");
        }
        // "24801" gives "248" and "01", and "310260" gives "310" and "260". A three-character
        // operator gives an empty mnc.
        return new SimInfo(operator.substring(0, 3), operator.substring(3));
    }

    /**
     * A random id made on the first call and kept in the library's preferences, so this install
     * keeps one user id.
     */
    public static final String getUserId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null)
        {
            userId = UUID.randomUUID().toString();
            // The id is committed through PrefsUtils before it is returned, so every later call
            // reads the same id.
            PrefsUtils.savePrefs(prefs.edit().putString("user_id", userId));
        }
        return userId;
    }

    public static final String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Lowercase hex MD5 of the string's UTF-8 bytes.
     */
    public static final String encode(String text)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            {
                // Masking turns each byte into 0 to 255, so each byte prints as exactly two
                // digits; a byte of -1 gives "ff". MD5's 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
