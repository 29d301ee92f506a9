package com.velbeto.firetube.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide settings stored in the private "ftPrefs" preferences file.
 */
public class Settings
{
	public static final String AUTO_QUEUE 				= "auto_queue";
	public static final String FIRETUBE_PREFERENCES 	= "ftPrefs";

	public static final String MEDIA_PLAYER		= "media_player";

	public static Settings mSettingsInstance = null;


	public SharedPreferences mSharedPreferences = null;
	public Context mContext;

	/*
	Singleton - set the current Application Context to only have one copy of Settings
	@param c Context - the current Application context
	@return Settings - the singleton Settings Object
	*/
	public static synchronized Settings Singleton(Context c)
	{
		// Only the first caller's context is used. The application context is kept so that no
		// Activity is held.
		if(mSettingsInstance == null)
		{
			mSettingsInstance = new Settings();

			mSettingsInstance.mContext = c.getApplicationContext();
			mSettingsInstance.mSharedPreferences = c.getSharedPreferences(FIRETUBE_PREFERENCES, Context.MODE_PRIVATE);
		}

		return mSettingsInstance;
	}

	/*
	getBooleanSetting(String s, Boolean b) -> returns the by key settings value
	@param s String - the name key of the setting
	@param b Boolean - the default value of the setting if it hasn't been used by the application
	@return Boolean - the setting value
	*/
	private synchronized Boolean getBooleanSetting(String s, Boolean b)
	{
		return mSharedPreferences.getBoolean(s, b);
	}

	/*
	getStringSetting(String s, String d) -> returns the by key settings value
	@param s String - the name key of the setting
	@param d String - the default value of the setting if it hasn't been used by the application
	@return String - the setting value
	*/
	private synchronized String getStringSetting(String s, String d)
	{
		return mSharedPreferences.getString(s, d);
	}

	/*
	setBooleanSetting(String s, Boolean b) -> saves the by key settings value
	@param s String - the name key of the setting
	@param b Boolean - the boolean value of the setting to be saved
	@return void nothing
	*/
	private synchronized void setBooleanSetting(String s, Boolean b)
	{
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(s, b);
		// apply() writes to disk in the background, while reads in this process see the new value
		// at once.
		editor.apply();
	}

	/**
	 * Replaces the shared instance without the lock that Singleton uses.
	 */
	public static void setInstance(Settings settings)
	{
		mSettingsInstance = settings;
	}

	/*
	setStringSetting(String s, String value) -> saves the by key settings value
	@param s String - the name key of the setting
	@param value String - value of the setting to be saved, an empty string is saved if null
	@return void
	*/
	private synchronized void setStringSetting(String s, String value)
	{
		setStringSetting(s, value, "");
	}

	/*
	setStringSetting(String s, String value, String d) -> saves the by key settings value
	@param s String - the name key of the setting
	@param value String - value of the setting to be saved
	@param d String - the value saved instead if value is null
	@return void
	*/
	private synchronized void setStringSetting(String s, String value, String d)
	{
		// A null value falls back to d, then to "", so this method never stores null.
		if(value == null)
		{
			if(d != null)
			{
				value = d;
			}
			else
			{
				value = "";
			}
		}

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(s, value);
		editor.apply();
	}

	/* clearAll() -> deletes all settings values
	@return void nothing
	*/
	public void clearAll()
	{
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removes every key in the file, so the getters fall back to their defaults, "exoplayer"
		// and true.
		editor.clear();
		editor.apply();
	}

	/* getMediaPlayer() -> returns the selected media player setting
	@return String - the media player setting value
	*/
	public String getMediaPlayer()
	{
		return getStringSetting(MEDIA_PLAYER, "exoplayer");
	}

	/* isAutoQueue() -> returns the auto queue setting
	@return boolean - the auto queue setting value
	*/
	public boolean isAutoQueue()
	{
		return getBooleanSetting(AUTO_QUEUE, true);
	}
}
