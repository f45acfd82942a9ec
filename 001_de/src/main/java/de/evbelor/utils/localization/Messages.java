package de.evbelor.utils.localization;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.ZipInputStream;

public class Messages
{

	private ResourceBundle messages;
	private PropertyResourceBundle externalMessages;

	

	/**
	 * A missing bundle is tolerated. messages then stays null, and only external messages or the
	 * "!key!" result apply.
	 */
	public Messages(String sPlugin)
	{
			try {
				messages = ResourceBundle.getBundle(sPlugin, Locale.getDefault());
			} catch (MissingResourceException e) {}

	}


	/**
	 * Only the first zip entry is read, as UTF-8 properties. On an IOException, any previously
	 * loaded external messages are kept.
	 */
	public void addZippedLanguage(URL url)
	{
			// extern messages will override intern messages
			ZipInputStream zis = null;
			try
			{
				System.out.println("looking for localization: " + url);            
				zis = new ZipInputStream(url.openStream());
				zis.getNextEntry();

				InputStreamReader reader = new InputStreamReader(zis, "UTF-8");
				externalMessages = new PropertyResourceBundle(reader);

				zis.close();
			} catch(IOException e1)
			{
				System.out.println("No external localization found.");
			} finally
			{
				// This is also reached when opening the URL failed and zis is still null. Any
				// exception from close is ignored.
				try { zis.close(); } catch (Exception e){}
			}

	}
	
	public static String getLang() 
	{
		return Locale.getDefault().getLanguage();
	}
	
	
	/**
	 * A missing key yields "!key!", so its mnemonic is '!'. '0' is returned only for an empty
	 * value.
	 */
	public char getMnemonic(String key)
	{
		String value = this.getString(key);
		
		if(value.length()==0) return '0';
		
		return value.charAt(0);		
	}


	// load localized string
	public String getString(String key)
	{
		// All lookups use the lower-cased key, so the bundle files must hold lower-case keys.
		String keyLowerCase = key.toLowerCase();

		// With no internal bundle, a key that the external messages lack falls through to the
		// "!key!" result.
		if(messages==null && externalMessages!=null && externalMessages.containsKey(keyLowerCase))
		{
			return externalMessages.getString(keyLowerCase);	// only external messages
		}

		if(messages!=null)  // possibly resource bundle is not avaliable at all -> use key
		{
			// if intern messages have found
			try {
				if(externalMessages==null) // and no external messages are existing at all
				{
					return messages.getString(keyLowerCase);		// use intern messages
				} else
				{
					// there are intern and external messages (external have priority)
					try
					{
						// try to get external message
						return externalMessages.getString(keyLowerCase);
					} catch(MissingResourceException e)
					{
						// message with that key could not be found
						return  messages.getString(keyLowerCase);					
					}                                  
				}

			} catch (MissingResourceException e)
			{
				// message is not existing
			}        		
		}

		// no messages with given key could be found 
		System.err.println("Localization missing for: "+keyLowerCase+" ("+new Throwable().getStackTrace()[1].getClassName()+")");
		// Missing keys return "!key!" instead of throwing. Stack frame 1 in the log line above is
		// the class that called getString.
		return "!" + keyLowerCase + "!";

	}

}
