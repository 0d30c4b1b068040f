/*
 * Reads and writes string settings in SharedPreferences files, choosing the storage by API level.
 * Below 23, values go into plain preference files after CryptUtils.encrypt and come back through
 * CryptUtils.decrypt; from 23 on, EncryptedSharedPreferences encrypts keys and values itself. Most
 * keys live in the file named by PREF_NAME, which starts as APP_NAME and is switched per login by
 * setPrefName. The three business keys are read and removed from the APP_NAME file whatever
 * PREF_NAME holds. PREF_NAME is static and never saved, so in a new process it is APP_NAME again
 * until setPrefName or changePreference runs.
 */
package me.twig.twigme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import me.twig.twigme.api.Constants;
import me.twig.twigme.logger.Log;

public class StoredData {

    public static final String USER_DETAILS_SHOWN = "user_details_shown";
    public static final String WORKFLOW_TYPE_SHOWN = "workflow_type_shown";
    public static final String PREFS_AUTH = "AuthDetails";
    public static final String AuthKey = "AuthKey";
    public static final String LoginToken = "loginToken";
    public static final String LoginVia = "loginVia";
    public static final String LoginTime = "loginTime";
    public static final String UID = "uid";
    public static final String UACCESSTOKEN = "accessToken";
    public static final String UPROFILEPIC = "uprofilepic";
    public static final String UNAME = "uname";
    public static final String UDISPLAYNAME = "udisplayname";
    public static final String UEMAIL = "uEmail";
    public static final String WORKFLOW_TYPES = "workflow_types";
    public static final String WORKFLOW_TYPE_ID = "workflow_type_id";
    public static final String BUSINESSLIST = "businessList";
    /**
     * Kept in the APP_NAME file together with BUSINESS_LEGACY_ID and BUSINESS_DOMAIN, which is
     * where setBusinessId writes them.
     */
    public static final String BUSINESS_ID = "businessTagID";
    public static final String BUSINESS_LEGACY_ID = "business_legacy_id";
    public static final String BUSINESS_DOMAIN = "businessDomain";
    public static final String USHAPASSWORD = "ushaPassword";
    public static final String UDATA = "udata";
    public static final String UPHONE = "uPhone";
    public static final String ULOGINTOKEN = "uloginToken";
    public static final String APP_CONFIG_FROM_SERVER = "app_config_from_server";
    public static final String DEVICEID = "deviceId";
    public static final String APPTOKENGCM = "apptoken";
    public static final String TimeOffset = "timeOffset";
    public static final String ServerTime = "serverTime";
    /**
     * The current per-login file name, shared by every caller through this static field;
     * setPrefName stores it uppercased.
     */
    private static String PREF_NAME = Constants.APP_NAME;

    /**
     * Opens the named file with the AES-256-GCM master key, which MasterKeys creates in the
     * Android keystore on first use and reuses after. Key names use deterministic AES-256-SIV, so
     * a key always maps to the same stored entry; values use AES-256-GCM. Any failure yields null,
     * and callers treat that as an absent file: get returns null, set logs an error, and remove
     * and setBusinessId do nothing.
     */
    private static SharedPreferences initDynamicEncryptedSharedPreference(Context context, String name) {
        SharedPreferences encryptedSharedPreference = null;
        try {
            encryptedSharedPreference = EncryptedSharedPreferences.create(
                    name,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedSharedPreference;
    }

    /**
     * Returns null when the key is absent or the encrypted file cannot be opened. Business keys
     * come from the APP_NAME file even when PREF_NAME points elsewhere, and every other key from
     * the current PREF_NAME file.
     */
    public static String get(Context context, String key) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // business keys are kept in the app-wide preference file
            if (key.equals(BUSINESS_ID) || key.equals(BUSINESS_LEGACY_ID) || key.equals(BUSINESS_DOMAIN)) {
                return CryptUtils.decrypt(context.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE).getString(key, null));
            }
            return CryptUtils.decrypt(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null));
        } else {
            SharedPreferences encryptedSharedPreference = null;
            // business keys are kept in the app-wide preference file
            if (key.equals(BUSINESS_ID) || key.equals(BUSINESS_LEGACY_ID) || key.equals(BUSINESS_DOMAIN)) {
                encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, Constants.APP_NAME);
            } else {
                encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, PREF_NAME);
            }
            if (encryptedSharedPreference != null)
                return encryptedSharedPreference.getString(key, null);
            else
                return null;
        }
    }

    /**
     * Works like get(context, key) but reads non-business keys from the given file name instead of
     * PREF_NAME.
     */
    public static String get(String name, Context context, String key) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // business keys are kept in the app-wide preference file
            if (key.equals(BUSINESS_ID) || key.equals(BUSINESS_LEGACY_ID) || key.equals(BUSINESS_DOMAIN)) {
                return CryptUtils.decrypt(context.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE).getString(key, null));
            }
            return CryptUtils.decrypt(context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null));
        } else {
            SharedPreferences encryptedSharedPreference = null;
            // business keys are kept in the app-wide preference file
            if (key.equals(BUSINESS_ID) || key.equals(BUSINESS_LEGACY_ID) || key.equals(BUSINESS_DOMAIN)) {
                encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, Constants.APP_NAME);
            } else {
                encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, name);
            }
            if (encryptedSharedPreference != null)
                return encryptedSharedPreference.getString(key, null);
            else
                return null;
        }
    }

    /**
     * Always writes to the current PREF_NAME file, while get reads business keys from APP_NAME, so
     * business keys are stored with setBusinessId.
     */
    public static void set(Context context, String key, String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SharedPreferences.Editor editor;
            editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(key, CryptUtils.encrypt(value));
            // commit() writes synchronously on the calling thread, so callers should expect disk
            // work here.
            editor.commit();
        } else {
            SharedPreferences encryptedSharedPreference = null;
            encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, PREF_NAME);
            if (encryptedSharedPreference != null) {
                SharedPreferences.Editor editor = encryptedSharedPreference.edit();
                editor.putString(key, value);
                editor.commit();
            } else {
                Log.e("TwigMe", "Error while setting value in encrypted shared preference");
            }
        }
    }

    /**
     * Writes into the named file; passing APP_NAME here writes to the same file that business-key
     * reads use.
     */
    public static void set(Context context, String key, String value, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SharedPreferences.Editor editor;
            editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.putString(key, CryptUtils.encrypt(value));
            editor.commit();
        } else {
            SharedPreferences encryptedSharedPreference = null;
            encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, name);
            if (encryptedSharedPreference != null) {
                SharedPreferences.Editor editor = encryptedSharedPreference.edit();
                editor.putString(key, value);
                editor.commit();
            } else {
                Log.e("TwigMe", "Error while setting value in encrypted shared preference");
            }
        }
    }

    /**
     * businessTagId is stored under both BUSINESS_ID and BUSINESS_DOMAIN, so after this call the
     * two keys hold the same value.
     */
    public static void setBusinessId(Context context, String businessTagId, String businessLegacyId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SharedPreferences prefs = context.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(BUSINESS_ID, CryptUtils.encrypt(businessTagId));
                editor.putString(BUSINESS_DOMAIN, CryptUtils.encrypt(businessTagId));
                editor.putString(BUSINESS_LEGACY_ID, CryptUtils.encrypt(businessLegacyId));
                editor.commit();
            }
        } else {
            SharedPreferences encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, Constants.APP_NAME);
            if (encryptedSharedPreference != null) {
                SharedPreferences.Editor editor = encryptedSharedPreference.edit();
                editor.putString(BUSINESS_ID, businessTagId);
                editor.putString(BUSINESS_DOMAIN, businessTagId);
                editor.putString(BUSINESS_LEGACY_ID, businessLegacyId);
                editor.commit();
            }

        }
    }

    /**
     * Method to remove stored Key-Value pair.
     */
    public static void remove(Context context, String key) {
        // Picks the file by the same rule as get, so a business key is removed from APP_NAME.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SharedPreferences prefs;
            // business keys are kept in the app-wide preference file
            if (key.equals(BUSINESS_ID) || key.equals(BUSINESS_LEGACY_ID) || key.equals(BUSINESS_DOMAIN)) {
                prefs = context.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
            } else {
                prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        } else {
            SharedPreferences encryptedSharedPreference = null;
            // business keys are kept in the app-wide preference file
            if (key.equals(BUSINESS_ID) || key.equals(BUSINESS_LEGACY_ID) || key.equals(BUSINESS_DOMAIN)) {
                encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, Constants.APP_NAME);
            } else {
                encryptedSharedPreference = initDynamicEncryptedSharedPreference(context, PREF_NAME);
            }
            if (encryptedSharedPreference != null) {
                SharedPreferences.Editor editor = encryptedSharedPreference.edit();
                editor.remove(key);
                editor.commit();
            }
        }

    }

    /**
     * Order matters: the token and business list are read from the old file before setPrefName
     * switches PREF_NAME, then written into the new one. A missing token is copied as an empty
     * string, and businessList is copied as read. The business keys in the APP_NAME file are then
     * reset to the Constants defaults.
     */
    public static void changePreference(Context context, String loginId) {
        String GCMToken = StoredData.get(context, APPTOKENGCM);
        String businessList = StoredData.get(context, BUSINESSLIST);
        StoredData.setPrefName(loginId);
        StoredData.set(context, StoredData.APPTOKENGCM, GCMToken == null ? "" : GCMToken);
        StoredData.set(context, StoredData.BUSINESSLIST, businessList);
        StoredData.setBusinessId(context, Constants.BUSINESS_ID, Constants.BUSINESS_LEGACY_TAG_ID);
    }

    public static String getPrefName() {
        return PREF_NAME;
    }

    public static void setPrefName(String prefName) {
        // Uppercasing makes names case-insensitive, so user42 and USER42 share the file USER42; a
        // null name throws NullPointerException.
        StoredData.PREF_NAME = prefName.toUpperCase();
    }
}
