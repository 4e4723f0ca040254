/*
 * Static accessors for a few app settings kept in one private SharedPreferences file named by
 * Preference_File_Name. Each setter opens an editor, writes one key and calls commit(), which
 * writes to disk synchronously and blocks the caller until it finishes. Each getter supplies a
 * default for a key never written: the notification flag and both prompt flags default to true,
 * the browse directory to the root path "/", and the enter count to 0.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.content.Context;

public class PreferenceUtil {
    /**
     * Key strings inside the file; renaming one strands any value already saved under the old
     * name.
     */
    public static final String Field_Browse_Directory = "browse_directory";
    public static final String Field_Enter_Count = "Enter_Count";
    public static final String Field_Ignore_List = "Ignore_List";
    public static final String Field_Prompt_Rate = "Prompt_Rate";
    public static final String Field_Prompt_Tip = "Prompt_Tip";
    public static final String Field_Show_Notification = "show_notification"; //$NON-NLS-1$
    public static final String Preference_File_Name = "ringtonemaker_preference"; //$NON-NLS-1$

    public static void setShowNotification(Context context, boolean showNotification) {
        context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putBoolean(Field_Show_Notification, showNotification).commit();
    }

    public static boolean getShowNotification(Context context) {
        return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getBoolean(Field_Show_Notification, true);
    }

    public static void setBrowseDirectory(Context context, String browseDirectory) {
        context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putString(Field_Browse_Directory, browseDirectory).commit();
    }

    public static String getBrowseDirectory(Context context) {
        return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getString(Field_Browse_Directory, "/"); //$NON-NLS-1$
    }

    /**
     * Overwrites the stored value; there is no increment, so a counter is kept by reading
     * getEnterCount, adding one and writing back.
     */
    public static void setEnterCount(Context context, int count) {
        context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putInt(Field_Enter_Count, count).commit();
    }

    public static int getEnterCount(Context context) {
        return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getInt(Field_Enter_Count, 0);
    }

    public static void setPromptRate(Context context, boolean value) {
        context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putBoolean(Field_Prompt_Rate, value).commit();
    }

    public static boolean getPromptRate(Context context) {
        return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getBoolean(Field_Prompt_Rate, true);
    }

    public static void setPromptTip(Context context, boolean value) {
        context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putBoolean(Field_Prompt_Tip, value).commit();
    }

    public static boolean getPromptTip(Context context) {
        return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getBoolean(Field_Prompt_Tip, true);
    }
}
