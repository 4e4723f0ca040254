/*
 * Stores and reads a handful of recorder settings, prompt flags and counters as named values in
 * one private SharedPreferences file. Each getter and setter reopens the file by name on its own,
 * so no state is held in the class, and any of them can be called in any order from any Context of
 * the app. Setters write with commit(), which saves to disk before returning and blocks the
 * calling thread while it does. Getters fall back to a fixed default when a key has never been
 * written.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	/**
	 * Every accessor opens the file by this name, so renaming it would leave values saved earlier
	 * unreadable.
	 */
	public static final String Preference_File_Name = "basic_preference";
	/**
	 * Each key names one stored value, and renaming a key loses whatever was saved under the old
	 * name.
	 */
	public static final String Field_Quality_Selected = "Quality_Selected";
	public static final String Field_Enter_Count = "Enter_Count";
	public static final String Field_Prompt_Rate = "Prompt_Rate";
	public static final String Field_Prompt_Tip = "Prompt_Tip";
	public static final String Field_Record_Volume = "Record_Volume";
	public static final String Field_Record_Full_Path = "Record_Full_Path";
	public static final String Field_Prompt_Rate_Chance_Count = "Prompt_Rate_Chance_Count";
	
	/**
	 * commit() writes synchronously, and its boolean result is dropped, so a failed write goes
	 * unreported.
	 */
	public static void setQualitySelected(Context context, int value){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		preference.edit().putInt(Field_Quality_Selected, value).commit();
	}
	
	public static int getQualitySelected(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		// With nothing stored yet, quality reads as QUALITY_HIGH, not QUALITY_HIGHEST.
		return preference.getInt(Field_Quality_Selected, RecordQuality.QUALITY_HIGH);
	}
	
	/**
	 * Only stores the value given; a caller that counts must read, add and write back, and those
	 * separate calls are not atomic across threads.
	 */
	public static void setEnterCount(Context context, int value){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		preference.edit().putInt(Field_Enter_Count, value).commit();
	}
	
	public static int getEnterCount(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		// Reads 0 until a count has been saved.
		return preference.getInt(Field_Enter_Count, 0);
	}
	
	public static void setPromptRate(Context context, boolean value){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		preference.edit().putBoolean(Field_Prompt_Rate, value).commit();
	}
	
	public static boolean getPromptRate(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		// Prompting stays on until false has been stored.
		return preference.getBoolean(Field_Prompt_Rate, true);
	}
	
	public static void setPromptTip(Context context, boolean value){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		preference.edit().putBoolean(Field_Prompt_Tip, value).commit();
	}
	
	public static boolean getPromptTip(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		// Like the rate prompt, the tip prompt defaults to on.
		return preference.getBoolean(Field_Prompt_Tip, true);
	}
	
	public static void setRecordVolume(Context context, int value){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		preference.edit().putInt(Field_Record_Volume, value).commit();
	}
	
	public static int getRecordVolume(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		// Reads 0 until a volume has been saved.
		return preference.getInt(Field_Record_Volume, 0);
	}
	
	public static void setRecordFullPath(Context context, String fullPath){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		preference.edit().putString(Field_Record_Full_Path, fullPath).commit();
	}
	
	public static String getRecordFullPath(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		// Returns an empty string rather than null when no path has been saved.
		return preference.getString(Field_Record_Full_Path, "");
	}
	
	public static void setPromptRateChanceCount(Context context, int value){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		preference.edit().putInt(Field_Prompt_Rate_Chance_Count, value).commit();
	}
	
	public static int getPromptRateChanceCount(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference_File_Name,
				Context.MODE_PRIVATE);
		// Reads 0 until a count has been saved.
		return preference.getInt(Field_Prompt_Rate_Chance_Count, 0);
	}

}
