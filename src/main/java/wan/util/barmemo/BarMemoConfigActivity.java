/*
 * Edits one memo's text, icon, colours, sizes and fonts on a preference screen and hands the
 * edited values back to the calling activity as result extras. onCreate fills the memo fields from
 * the launching intent's extras, or from built-in defaults when there are none, and pushes them
 * into the preference widgets. After that, onPreferenceChange and onActivityResult write user
 * edits back into those fields. The OK button and Back call putResultExtras to return RESULT_OK,
 * while Cancel and a theme or language change return RESULT_CANCELED with a MEMO_THEME flag. A run
 * counter stored under "RUN" in the default shared preferences decides in onResume when to show
 * the rating prompt.
 */
package wan.util.barmemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

/**
 * The activity listens for changes and clicks on its own preferences, so onPreferenceChange and
 * onPreferenceClick dispatch on the preference key.
 */
public class BarMemoConfigActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    @SuppressWarnings("deprecation")
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		// The preferences are read before super.onCreate because the theme they select has to be
		// applied first.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Both values are stored as numeric strings by ListPreferences, so they are parsed here,
		// and a non-numeric stored value would throw.
		int theme = Integer.parseInt(prefs.getString("key_barmemo_theme", "0"));
		int lang = Integer.parseInt(prefs.getString("config_language_type", "0"));
		BarMemoApplication.setLanguage(this, lang);

		// setTheme must run before super.onCreate and setContentView to affect the inflated views;
		// a value other than 0 or 1 keeps the manifest theme.
		switch (theme)
		{
			case 0:		
			    setTheme(R.style.MyWhiteTheme);
				break;

			case 1:		
			    setTheme(R.style.MyBlackTheme);
				break;

			default:	
			    break;
		}

	    super.onCreate(savedInstanceState); 
	    
	    activityContext = this;
	    
        // The layout supplies the OK and Cancel buttons, and the XML resource supplies every
        // preference that findPreference looks up below.
        setContentView(R.layout.barmemo_config);
        addPreferencesFromResource(R.xml.config);
        
        // Ads
        ads = new WanAds(this);
        
        // Increments and persists the run counter once per creation; onResume later tests it
        // against ratingInterval.
        countRun(this);
	    
	    Bundle extras = getIntent().getExtras();
	    
	    // With no extras the screen edits a new memo, so the index and id are -1 and the visual
	    // defaults come from the constants below.
	    if (extras == null) 
	    {
	    	memoIndex = -1;
	    	memoId = -1;
	    	memoOn = false;
			memoIcon = R.drawable.icon;
			memoIconSize = 3;
			memoTitle = getResources().getString(R.string.str_barmemo_memo_title);
			memoContent = getResources().getString(R.string.str_barmemo_memo_content);
	    	memoTitleColor = 0xFFFFFFCC;
	    	memoContentColor = 0xFFAAAA88;
	    	memoBackColor = 0xFF000000;
	    	memoTitleSize = 25;
	    	memoContentSize = 20;
	    	memoTitleFontIndex = 1;
	    	// The stored font index packs style, bold and italic, and AppUtils splits it into the
	    	// three separate controls.
	    	memoTitleFontStyle = AppUtils.getFontStyle(memoTitleFontIndex);
	    	memoTitleBold = AppUtils.isBold(memoTitleFontIndex);
	    	memoTitleItalic = AppUtils.isItalic(memoTitleFontIndex);
	    	memoContentFontIndex = 0;
	    }
	    else
	    {
	    	memoIndex = extras.getInt("MEMO_INDEX");  
	    	memoId = extras.getInt("MEMO_ID"); 
	    	memoOn = extras.getBoolean("MEMO_ON"); 
			memoIcon = extras.getInt("MEMO_ICON");
			// memoIconString is only read from extras here; on the no-extras path it stays null
			// until an icon is picked.
			memoIconString = extras.getString("MEMO_ICON_STRING");
			memoIconSize = extras.getInt("MEMO_ICON_SIZE");
			memoTitle = extras.getString("MEMO_TITLE");
			memoContent = extras.getString("MEMO_CONTENT");
			memoTitleColor = extras.getInt("MEMO_TITLE_COLOR");
			memoContentColor = extras.getInt("MEMO_CONTENT_COLOR");
			memoBackColor = extras.getInt("MEMO_BACK_COLOR");
			memoTitleSize = extras.getInt("MEMO_TITLE_SIZE");
			memoContentSize = extras.getInt("MEMO_CONTENT_SIZE");
			memoTitleFontIndex = extras.getInt("MEMO_TITLE_FONT");
	    	memoTitleFontStyle = AppUtils.getFontStyle(memoTitleFontIndex);
	    	memoTitleBold = AppUtils.isBold(memoTitleFontIndex);
	    	memoTitleItalic = AppUtils.isItalic(memoTitleFontIndex);
			memoContentFontIndex = extras.getInt("MEMO_CONTENT_FONT");
	    }
	    
    	// This runs for both branches so that the content font parts are always derived from
    	// whichever content index was chosen above.
    	memoContentFontStyle = AppUtils.getFontStyle(memoContentFontIndex);
    	memoContentBold = AppUtils.isBold(memoContentFontIndex);
    	memoContentItalic = AppUtils.isItalic(memoContentFontIndex);

        // Checkbox for title font
    	titleBoldBox = (CheckBoxPreference) findPreference("key_barmemo_title_bold");
        titleBoldBox.setOnPreferenceChangeListener(this);
    	// setChecked overrides whatever the checkbox last persisted, so the screen reflects this
    	// memo rather than the previous one edited.
    	titleBoldBox.setChecked(memoTitleBold);
    	titleItalicBox = (CheckBoxPreference) findPreference("key_barmemo_title_italic");
        titleItalicBox.setOnPreferenceChangeListener(this);
    	titleItalicBox.setChecked(memoTitleItalic);

        // Checkbox for content font
    	contentBoldBox = (CheckBoxPreference) findPreference("key_barmemo_content_bold");
        contentBoldBox.setOnPreferenceChangeListener(this);
    	contentBoldBox.setChecked(memoContentBold);
    	contentItalicBox = (CheckBoxPreference) findPreference("key_barmemo_content_italic");
        contentItalicBox.setOnPreferenceChangeListener(this);
    	contentItalicBox.setChecked(memoContentItalic);
		
		// Etc preferences
		emailPreference = findPreference("config_etc_email");
		emailPreference.setOnPreferenceClickListener(this);
		sharePreference = findPreference("config_etc_share");
		sharePreference.setOnPreferenceClickListener(this);
		ratePreference = findPreference("config_etc_rate");
		ratePreference.setOnPreferenceClickListener(this);
		otherPreference = findPreference("config_etc_other");
		otherPreference.setOnPreferenceClickListener(this);
		
		// Theme selection
		 themePreference = (ListPreference) findPreference("key_barmemo_theme");
         themePreference.setOnPreferenceChangeListener(this);
         themeOptions = getResources().getStringArray(R.array.str_array_theme_options);
         // The stored theme value is parsed and used as an index into the option labels, so the
         // entry values must be 0-based indices.
         themePreference.setSummary(themeOptions[Integer.parseInt(themePreference.getValue())]);

		// Title font selection
        titleFontPreference = (ListPreference) findPreference("key_barmemo_title_font");
        titleFontPreference.setOnPreferenceChangeListener(this);
		fontOptions = getResources().getStringArray(R.array.str_array_font_options);
		// setValueIndex treats the font style as a position in the list entries, and the same
		// number indexes fontOptions, so both arrays must line up.
		titleFontPreference.setValueIndex(memoTitleFontStyle);
		titleFontPreference.setSummary(fontOptions[memoTitleFontStyle]);

		// Content font selection
		contentFontPreference = (ListPreference) findPreference("key_barmemo_content_font");
		contentFontPreference.setOnPreferenceChangeListener(this);
		contentFontPreference.setValueIndex(memoContentFontStyle);
		contentFontPreference.setSummary(fontOptions[memoContentFontStyle]);
		
		// Memo settings
		memoTitlePreference = findPreference("key_barmemo_memo_title");
		memoTitlePreference.setOnPreferenceClickListener(this);
		memoTitlePreference.setSummary(memoTitle);
		
    	memoContentPreference = findPreference("key_barmemo_memo_content");
    	memoContentPreference.setOnPreferenceClickListener(this);
    	memoContentPreference.setSummary(memoContent);
    	iconPreference =  findPreference("key_barmemo_icon");
    	iconPreference.setOnPreferenceClickListener(this);
    	// iconSizeBar and the other progress and colour preferences are given the memo's values
    	// before their listeners are attached.
    	iconSizeBar = (BarMemoProgress) findPreference("key_barmemo_icon_size");
        iconSizeBar.setValue(memoIconSize);
        iconSizeBar.setOnPreferenceChangeListener(this);

        Preference licensePref = findPreference("config_etc_license");
		licensePref.setOnPreferenceClickListener(this);

	    	// Icon for preferencs
	    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	{
		    	// Only ids within the bundled drawable range are shown as icons
		    	if ((memoIcon >= 2131165208)&&(memoIcon <= 2131166402))
		    	{
		    		// setIcon only exists from Honeycomb on, so older devices fall back to a plain
		    		// title.
		    		iconPreference.setIcon(memoIcon);
		    	}
		    	else
		    	{
		    		iconPreference.setTitle(getResources().getString(R.string.str_memo_icon));
		    	}
	    	}
	    	else
	    	{
	    		iconPreference.setTitle(getResources().getString(R.string.str_memo_icon));
	    	}

	    	// Result buttons
			okButton = (Button) findViewById(R.id.buttonOK);
			// OK packs the edited values as a RESULT_OK result before finishing.
			okButton.setOnClickListener(new View.OnClickListener() 
		    {
	            public void onClick(View v) 
	            { 
	            	putResultExtras();
				    finish(); 
	            } 
	        });
			cancelButton = (Button) findViewById(R.id.buttonCancel);
			cancelButton.setOnClickListener(new View.OnClickListener() 
		    {
	            public void onClick(View v) 
	            { 
				    // MEMO_THEME "NO" tells the caller this cancellation did not come from a theme
				    // or language change.
				    Intent data = new Intent();
		            data.putExtra("MEMO_THEME", "NO");
	            	setResult(RESULT_CANCELED, data);
				    finish(); 
	            } 
	        });
			
			// Memo theme settings
			titleColorPicker = (BarMemoColorPicker) findPreference("key_barmemo_title_color");
	        titleColorPicker.setColor(memoTitleColor);
	        titleColorPicker.setOnPreferenceChangeListener(this);
	        contentColorPicker = (BarMemoColorPicker) findPreference("key_barmemo_content_color");
	        contentColorPicker.setColor(memoContentColor);
	        contentColorPicker.setOnPreferenceChangeListener(this);
	        backColorPicker = (BarMemoColorPicker) findPreference("key_barmemo_back_color");
	        backColorPicker.setColor(memoBackColor);
	        backColorPicker.setOnPreferenceChangeListener(this);
	        titleSizeBar = (BarMemoProgress) findPreference("key_barmemo_title_size");
	        titleSizeBar.setValue(memoTitleSize);
	        titleSizeBar.setOnPreferenceChangeListener(this);
	        contentSizeBar = (BarMemoProgress) findPreference("key_barmemo_content_size");
	        contentSizeBar.setValue(memoContentSize);
	        contentSizeBar.setOnPreferenceChangeListener(this);
			
			// Language selection
			languagePreference = (ListPreference) findPreference("config_language_type");
			languagePreference.setOnPreferenceChangeListener(this);
			languageOptions = getResources().getStringArray(R.array.str_language_type_options);
			// Any parse failure or out-of-range index leaves the language summary unset instead of
			// crashing onCreate.
			try
			{
					languagePreference.setSummary(languageOptions[Integer.parseInt(languagePreference.getValue())]);
			}
			catch (Exception e)
			{
			}
	} 
    
    /**
     * The ads object is released after the superclass teardown, and any exception it throws is
     * ignored.
     */
    @SuppressWarnings("deprecation")
	public void onDestroy() 
    {
        super.onDestroy();
		
		// Destroy ads
		try
		{
			if (ads != null) ads.destroy();
		}
	    catch (Exception e)
	    {
	    }
	}
    
    /**
     * Pauses the ad service along with the activity; onResume resumes it.
     */
    @SuppressWarnings("deprecation")
	public void onPause()
	{
		super.onPause();
		
		// Pause ad service
		ads.pause();
	}
	
    /**
     * Returning true lets the framework store the new value, and returning false for an unknown
     * key rejects the change. The framework calls this before storing, so getValue() still returns
     * the old value inside it.
     */
    @SuppressWarnings("deprecation")
	public boolean onPreferenceChange(Preference preference, Object newValue)
    {
   		if (preference.getKey().equals("key_barmemo_title_font"))
   		{
   			// List values arrive as numeric strings, so the new value is both the stored font
   			// style and the index of its summary label.
   			memoTitleFontStyle = Integer.parseInt(newValue.toString());
   			titleFontPreference.setSummary(fontOptions[memoTitleFontStyle]);
   			
   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_content_font"))
   		{
   			memoContentFontStyle = Integer.parseInt(newValue.toString());
   			contentFontPreference.setSummary(fontOptions[memoContentFontStyle]);

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_title_bold"))
   		{
   			// Checkbox values arrive as Boolean objects; the style flags are only recombined into
   			// a font index in putResultExtras.
   			memoTitleBold = ((Boolean) newValue).booleanValue();

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_title_italic"))
   		{
   			memoTitleItalic = ((Boolean) newValue).booleanValue();

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_content_bold"))
   		{
   			memoContentBold = ((Boolean) newValue).booleanValue();

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_content_italic"))
   		{
   			memoContentItalic = ((Boolean) newValue).booleanValue();

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_theme"))
   		{
    		// Only a real change finishes the screen. For example, going from theme 0 to 1 returns
    		// RESULT_CANCELED with MEMO_THEME "YES", while reselecting 0 just returns true.
    		int oldTheme = Integer.parseInt(themePreference.getValue());
    		int newTheme = Integer.parseInt(newValue.toString());
    		if (oldTheme != newTheme)
    		{
    			themePreference.setSummary(themeOptions[newTheme]);
    			
            	Intent data = new Intent();
            	data.putExtra("MEMO_THEME", "YES");
            	setResult(RESULT_CANCELED, data);
				finish(); 
			}
    		
   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_title_color"))
   		{
   			// Colour and size preferences deliver their value as an object whose string form is a
   			// decimal int, so it is parsed back with parseInt.
   			memoTitleColor = Integer.parseInt(newValue.toString());

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_content_color"))
   		{
   			memoContentColor = Integer.parseInt(newValue.toString());

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_back_color"))
   		{
   			memoBackColor = Integer.parseInt(newValue.toString());

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_title_size"))
   		{
   			memoTitleSize = Integer.parseInt(newValue.toString());

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_content_size"))
   		{
   			memoContentSize = Integer.parseInt(newValue.toString());

   			return true;
   		}
   		else if (preference.getKey().equals("key_barmemo_icon_size"))
   		{
   			memoIconSize = Integer.parseInt(newValue.toString());

   			return true;
   		}
   		else if (preference.getKey().equals("config_language_type"))
 		{
			// Language changes follow the same finish-with-"YES" path as theme changes, so any
			// unsaved memo edits are not returned.
			int oldLang = Integer.parseInt(languagePreference.getValue());
			int newLang = Integer.parseInt(newValue.toString());
			if (oldLang != newLang)
			{
				languagePreference.setSummary(languageOptions[newLang]);
				
	           	Intent data = new Intent();
	           	data.putExtra("MEMO_THEME", "YES");
	           	setResult(RESULT_CANCELED, data);
				finish(); 
			}
 			
 			return true;
 		}
		else
		{
			return false;
		}
   	}

    /**
     * Each handled key returns true to mark the click as consumed, and unknown keys return false
     * so default handling still runs.
     */
    @SuppressWarnings("deprecation")
	public boolean onPreferenceClick(Preference preference) 
    {
    	if (preference.getKey().equals("key_barmemo_icon")) 
    	{
    		// Request code 0 routes the icon picker's result to the icon case in onActivityResult.
    		Intent intent = new Intent(activityContext, BarMemoIconActivity.class);
			intent.putExtra("MEMO_INDEX", memoIndex);
		    startActivityForResult(intent, 0);
		    
		    return true;
    	}
		else if (preference.getKey().equals("config_etc_license")) 
		{
			Dialog dialog = LicenseDialog.createLicenseDialog(activityContext);
			dialog.show();

			return true;
		}
		else if (preference.getKey().equals("config_etc_email")) 
		{
			sendFeedbackEmail();

			return true;
		}
		else if (preference.getKey().equals("config_etc_share")) 
		{
			shareApp();

			return true;
		}
		else if (preference.getKey().equals("config_etc_rate")) 
		{
			openStoreLink(activityContext, R.string.str_config_etc_market_url, R.string.str_config_etc_google_url, R.string.str_config_etc_tstore_url);
			return true;
		}
		else if (preference.getKey().equals("config_etc_other")) 
		{
			openStoreLink(activityContext, R.string.str_config_etc_market_other_url, R.string.str_config_etc_google_other_url, R.string.str_config_etc_tstore_other_url);
			return true;
		}
		else if (preference.getKey().equals("key_barmemo_memo_title")) 
		{
			// MEMO_TEXT carries the editor's label and MEMO_EDIT the current text; request code 10
			// marks a title edit and 11 a content edit.
			Intent intent = new Intent(activityContext, BarMemoNewTextActivity.class);
	    	intent.putExtra("MEMO_TEXT", getResources().getString(R.string.str_barmemo_memo_title));
    		intent.putExtra("MEMO_EDIT", memoTitle);
	    	startActivityForResult(intent, 10);

			return true;
		}
		else if (preference.getKey().equals("key_barmemo_memo_content")) 
		{
			Intent intent = new Intent(activityContext, BarMemoNewTextActivity.class);
	    	intent.putExtra("MEMO_TEXT", getResources().getString(R.string.str_barmemo_memo_content));
    		intent.putExtra("MEMO_EDIT", memoContent);
	    	startActivityForResult(intent, 11);

			return true;
		}
		else
		{
			return false;
		}
    }
    
    /**
     * Runs on every resume, not just the first one, so the prompt check can repeat while runCount
     * stays on a multiple of ratingInterval.
     */
    @SuppressWarnings("deprecation")
	public void onResume()
   	{
   		super.onResume();
   		
		ads.resume();
   		
		// With ratingInterval 30, run counts 30, 60, 90 and so on qualify, and a count that has
		// wrapped to 0 qualifies as well.
		if ( runCount % ratingInterval == 0 ) 
		{
            if (AppUtils.isOnline(this))
            {
            	// Once RATING_DONE is set, the prompt is never shown again.
            	if ( !prefs.getBoolean("RATING_DONE", false )) 
            	{
            		showRatePrompt();
            	}
            } 
            else 
            {
            	// When offline the prompt is postponed. For example, run 30 becomes 25 and is
            	// saved, so after five more creations the count reaches 30 again.
            	runCount -= runPenalty;
            	SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("RUN", runCount);
                editor.commit();
            }
		}
   	}
    
    /**
     * Builds a feedback email through a mailto SENDTO intent whose body appends package, version,
     * OS, device model and screen size to the localized message.
     */
    @SuppressWarnings("deprecation")
	private void sendFeedbackEmail()
    {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        String subject = getResources().getString(R.string.str_config_etc_email_subject);
        String message = getResources().getString(R.string.str_config_etc_email_message);
        String title = getResources().getString(R.string.str_config_etc_email);
    	@SuppressWarnings("deprecation")
		int width = getWindowManager().getDefaultDisplay().getWidth();
    	@SuppressWarnings("deprecation")
		int height = getWindowManager().getDefaultDisplay().getHeight();
    	// The screen size is written as height x width, read from the default display.
    	String screenSizeInfo = "Screen Size : " + height + " x " + width + "\n";
		String packageName = "";
    	String versionName = "";
		// If the package lookup fails, the package and version lines stay empty and the rest of
		// the body is still sent.
		try 
		{
		    PackageManager packManager = getPackageManager(); 
		    PackageInfo packInfo = packManager.getPackageInfo(getPackageName(), 0); 
		    packageName = "Package : " + packInfo.packageName + "\n";
			versionName = "App Version : " + packInfo.versionName + "\n";
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		String androidVersion = "Android Version : " + Build.VERSION.RELEASE + "\n";
	    String deviceModel = "Device : " + android.os.Build.MODEL + "\n";
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT,
	        		"\n************************\n" +
	        		message + 
	        		packageName + 
	        		versionName + 
	        		androidVersion + 
	        		deviceModel + 
	        		screenSizeInfo + 
	        		"************************\n");
        // If no mail app can handle the chooser, the exception is swallowed and nothing happens.
        try 
        {
            startActivity(Intent.createChooser(i, title));
        } 
        catch (Exception ex) 
        {
        }
    }
		
    /**
     * Shares a plain-text message that carries the app name and one store link. The link is picked
     * by the same showStoreChooser flag that openStoreLink uses.
     */
    @SuppressWarnings("deprecation")
	private void shareApp()
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String urlLink = "";
        if (BarMemoListActivity.showStoreChooser)
        {
        	urlLink = getResources().getString(R.string.str_config_etc_tstore_url) + '\n';
        }
        else
        {
        	urlLink = getResources().getString(R.string.str_config_etc_google_url) + '\n';
        }
		String appName = getResources().getString(R.string.str_app_name);
		String subject = getResources().getString(R.string.str_share_subject);
		String message = getResources().getString(R.string.str_share_message);
		String title = getResources().getString(R.string.str_share);
        i.putExtra(Intent.EXTRA_SUBJECT, "[" + appName + "] " + subject);
        i.putExtra(Intent.EXTRA_TEXT, "[" + appName + "]\n" +
	    		urlLink + message);
        try 
        {
            startActivity(Intent.createChooser(i, title));
        } 
        catch (Exception ex) 
        {
        }
    }
    
    /**
     * The three buttons are: give stars (open the store link), later (cancel), and done (cancel
     * and set RATING_DONE).
     */
    public void showRatePrompt() 
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BarMemoConfigActivity.this); 
        // Reduce run count if user cancels the dialog
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
            	// Cancelling subtracts cancelPenalty from the count and persists it, so the prompt
            	// returns a few runs later rather than 30 runs later.
            	runCount -= cancelPenalty;
            	SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("RUN", runCount);
                editor.commit();
			}
		});
        alertDialog.setTitle(getResources().getString(R.string.str_rate_title)); 
        alertDialog.setMessage(getResources().getString(R.string.str_rate_msg)); 
        // "Give stars" button
        alertDialog.setNegativeButton(getResources().getString(R.string.str_rate_stars), new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog,int which) 
            {
            	// Open store link
    			openStoreLink(activityContext, R.string.str_config_etc_market_url, R.string.str_config_etc_google_url, R.string.str_config_etc_tstore_url);
            } 
        }); 
        // "Remind later" button
        alertDialog.setPositiveButton(getResources().getString(R.string.str_rate_later), new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog,int which) 
            {
                // dialog.cancel() fires the cancel listener above, so "later" also applies the
                // cancel penalty.
                dialog.cancel();
            } 
        }); 
        // "Already done" button
        alertDialog.setNeutralButton(getResources().getString(R.string.str_rate_done), new DialogInterface.OnClickListener() 
        { 
            // "Done" cancels too, so it applies the penalty and then sets RATING_DONE, which stops
            // all future prompts.
            public void onClick(DialogInterface dialog,int which) { 
                dialog.cancel();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("RATING_DONE", true);
                editor.commit();
            }
        }); 
        alertDialog.show();
    } 
    
    /**
     * The stored count defaults to 1, so the first run saves 2; the ctx parameter is not used by
     * the body.
     */
    @SuppressWarnings("deprecation")
	public void countRun(Context ctx)
	{
    	// Retrieve old value
    	runCount = prefs.getInt("RUN", 1);
    	// Increment run counts
    	runCount = (runCount + 1) % runCountWrap;
    	// Store new value
    	SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously, so the new count is on disk before onResume reads the
        // static copy.
        editor.putInt("RUN", runCount);
        editor.commit();
	}
    
    /**
     * Without the chooser flag it opens marketResId directly, falls back to googleResId, and stays
     * silent if both fail. With the flag it asks the user to pick a store first. Each successful
     * launch counts an extra run.
     */
    @SuppressWarnings({ "deprecation", "unused" })
	public void openStoreLink(Context ctx, int marketResId, int googleResId, int tstoreResId)
    {
        if (!BarMemoListActivity.showStoreChooser)
        {
        	// Open link to Google/Android Market
    	    String linkGoogle = getResources().getString(marketResId);
    	    Uri uri1 = Uri.parse(linkGoogle);
    	    Intent tMarket = new Intent(Intent.ACTION_VIEW, uri1);
    	    try 
    	    {
                // NEW_TASK lets the store app open in its own task.
                tMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(tMarket);
        		// This extra run shifts runCount off the multiple of 30 that showed the prompt, so
        		// the next resume does not prompt again at once.
        		countRun(getBaseContext());
			} 
    	    catch (Exception e)
			{
    	    	// Open link to Google Play
    	    	linkGoogle = getResources().getString(googleResId);
    	    	uri1 = Uri.parse(linkGoogle);
    	    	Intent gMarket = new Intent(Intent.ACTION_VIEW, uri1);
    	    	try
    	    	{
    	            gMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    		startActivity(gMarket);
            		countRun(getBaseContext());
    			}
    	    	catch (Exception ee) 
    	    	{
			    }
			}
         }
         else
         {
    		 // The dialog is built on the ctx argument, which callers pass as the static
    		 // activityContext.
    		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx); 
    		 alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			
    			@Override
    			public void onCancel(DialogInterface dialog) 
    			{
    				dialog.cancel();
    			}
    		 });
             alertDialog.setTitle(ctx.getResources().getString(R.string.str_select)); 
             // Google Play
    		 alertDialog.setNegativeButton(ctx.getResources().getString(R.string.str_google_play), new DialogInterface.OnClickListener() 
    		 { 
                 // This button tries marketResId and then googleResId. It never uses tstoreResId.
                 public void onClick(DialogInterface dialog,int which) 
                 { 
                	// Open link to Google Play
                 	String linkGoogle = BarMemoConfigActivity.this.getResources().getString(marketResId);
                 	Uri uri1 = Uri.parse(linkGoogle);
                 	Intent tMarket = new Intent(Intent.ACTION_VIEW, uri1);
                 	try 
                 	{
                         tMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 		BarMemoConfigActivity.this.startActivity(tMarket);
                 		dialog.cancel();
               			BarMemoConfigActivity.this.countRun(getBaseContext());
					} 
                 	catch (Exception e)
					{
                 		// Fall back to the second link
        			    String linkDefault = BarMemoConfigActivity.this.getResources().getString(googleResId);
        			    Uri uri2 = Uri.parse(linkDefault);
        			    Intent bMarket = new Intent(Intent.ACTION_VIEW, uri2);
                 		try 
                 		{
                            bMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 			BarMemoConfigActivity.this.startActivity(bMarket);
                 			dialog.cancel();
                       		BarMemoConfigActivity.this.countRun(getBaseContext());
    					}
                 		catch (Exception ee) 
                 		{
    					}
					}
                	// Runs whether or not a launch succeeded, so the dialog always closes after a
                	// tap.
                	dialog.dismiss();
                 } 
             }); 
             // One store
             alertDialog.setPositiveButton(ctx.getResources().getString(R.string.str_one_store), new DialogInterface.OnClickListener() 
             { 
                 // The third-link button tries tstoreResId, then marketResId, then googleResId, and
                 // stops at the first launch that succeeds.
                 public void onClick(DialogInterface dialog,int which) 
                 { 
                	// Open link to T Store
                 	String linkOther = BarMemoConfigActivity.this.getResources().getString(tstoreResId);
                 	Uri uri3 = Uri.parse(linkOther);
                 	Intent oMarket = new Intent(Intent.ACTION_VIEW, uri3);
                 	try 
                 	{
                         oMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 		BarMemoConfigActivity.this.startActivity(oMarket);
                 		dialog.cancel();
                   		BarMemoConfigActivity.this.countRun(getBaseContext());
					} 
                 	catch (Exception e)
					{
            	    	// Open link to Google Play
            	    	String linkGoogle = BarMemoConfigActivity.this.getResources().getString(marketResId);
            	    	uri3 = Uri.parse(linkGoogle);
                    	Intent goMarket = new Intent(Intent.ACTION_VIEW, uri3);
                    	try 
                    	{
                            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		BarMemoConfigActivity.this.startActivity(goMarket);
                    		dialog.cancel();
                      		BarMemoConfigActivity.this.countRun(getBaseContext());
   					    } 
    	    		    catch (Exception ee)
    				    {
    	            	    // Fall back to the second link
    	            	    String linkDefault = BarMemoConfigActivity.this.getResources().getString(googleResId);
    	            	    Uri uri2 = Uri.parse(linkDefault);
    	            	    Intent bMarket = new Intent(Intent.ACTION_VIEW, uri2);
   	                		try 
   	                		{
  	                            bMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	                			BarMemoConfigActivity.this.startActivity(bMarket);
   	                			dialog.cancel();
   	                      		BarMemoConfigActivity.this.countRun(getBaseContext());
   	    					}
   	                		catch (Exception ex) 
   	                		{
   	    					}
    				    }
					}
                 	// Runs after any launch outcome, so this button also always closes the dialog.
                 	dialog.dismiss();
                 } 
             }); 
             // Show
             alertDialog.show();
         }
    }
    
    /**
     * Packs every memo field into a RESULT_OK intent with the same keys onCreate reads. Callers
     * must still call finish(); this method only sets the result.
     */
    public void putResultExtras()
    {
    	Intent data = new Intent();
		// Memo parameter
		data.putExtra("MEMO_INDEX", memoIndex);
		data.putExtra("MEMO_ID", memoId);
		data.putExtra("MEMO_ON", memoOn);
		data.putExtra("MEMO_ICON", memoIcon);
		data.putExtra("MEMO_ICON_STRING", memoIconString);
		data.putExtra("MEMO_ICON_SIZE", memoIconSize);
		data.putExtra("MEMO_TITLE", memoTitle);
		data.putExtra("MEMO_CONTENT", memoContent);
		data.putExtra("MEMO_TITLE_COLOR", memoTitleColor);
		data.putExtra("MEMO_CONTENT_COLOR", memoContentColor);
		data.putExtra("MEMO_BACK_COLOR", memoBackColor);
		data.putExtra("MEMO_TITLE_SIZE", memoTitleSize);
		data.putExtra("MEMO_CONTENT_SIZE", memoContentSize);
		// Recombines style, italic and bold into one index, the reverse of the split in onCreate,
		// so the checkboxes and list edits take effect.
		memoTitleFontIndex = AppUtils.getFontIndex(memoTitleFontStyle, memoTitleItalic, memoTitleBold);
		data.putExtra("MEMO_TITLE_FONT", memoTitleFontIndex);
		memoContentFontIndex = AppUtils.getFontIndex(memoContentFontStyle, memoContentItalic, memoContentBold);
		data.putExtra("MEMO_CONTENT_FONT", memoContentFontIndex);
		setResult(RESULT_OK, data);
    }

    /**
     * Back saves like OK rather than cancelling.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onBackPressed()
    {
		putResultExtras();
		finish();
    }
    
    /**
     * Dispatches on the request codes set in onPreferenceClick: 0 for the icon, 10 for the title
     * and 11 for the content. Non-OK results leave the fields unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	 
    	switch(requestCode)
    	{
    	case 0:
    	     if (resultCode == RESULT_OK)
    	     {
    	    	 Bundle extras = data.getExtras();
    	    	 memoIcon = extras.getInt("MEMO_ICON");
    	    	 memoIconString = extras.getString("MEMO_ICON_STRING");
    	 		 
    	         // A returned icon of 0 means nothing was chosen, so the default app icon is used
    	         // instead.
    	         if (memoIcon == 0)
    	         {
    	        	 // No memo icon selected
    	        	 // Let it just be icon
    	        	 memoIcon = R.drawable.icon;
    	         }

    	         // Icon for memo menu
    	         if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    	         {
    		    	 // The same range check as in onCreate decides whether the picked id is shown
    		    	 // as the preference icon.
    		    	 if ((memoIcon >= 2131165208)&&(memoIcon <= 2131166402))
    		    	 {
    		    		 iconPreference.setIcon(memoIcon);
    		    	 }
    		    	 else
    		    	 {
    		    		 iconPreference.setTitle(getResources().getString(R.string.str_memo_icon));
    		    	 }
    	         }
    	         else
    	         {
    	        	 iconPreference.setTitle(getResources().getString(R.string.str_memo_icon));
    	         }
    	     }

    	  	 break;
    	// The edited text comes back under MEMO_TEXT and replaces both the field and the visible
    	// summary.
    	case 10:
    		if (resultCode == RESULT_OK)
   	     	{
   	    	 	Bundle extras = data.getExtras();
   	    	 	memoTitle = extras.getString("MEMO_TEXT");
		 		memoTitlePreference.setSummary(memoTitle);
   	     	}
    		
    		break;
    	case 11:
    		if (resultCode == RESULT_OK)
   	     	{
   	    	 	Bundle extras = data.getExtras();
   	    	 	memoContent = extras.getString("MEMO_TEXT");
		 		memoContentPreference.setSummary(memoContent);
   	     	}
    		
    		break;
    	}
   }
	
	// References
    private static WanAds ads;
	/**
	 * Default shared preferences, which hold the theme, language, run count and RATING_DONE flag.
	 */
	SharedPreferences prefs;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Static reference to the current activity, used as the context for new intents, dialogs and
	 * the store chooser.
	 */
	public static Context activityContext;
	
 	// Memo parameter
 	int memoIndex;
 	/**
 	 * Index and id are passed through unchanged so the caller can tell which memo the result
 	 * belongs to; both are -1 for a new memo.
 	 */
 	int memoId;
 	boolean memoOn;
 	int memoIcon;
 	String memoIconString;
 	int memoIconSize;
 	String memoTitle;
 	String memoContent;
 	int memoTitleColor;
 	int memoContentColor;
 	int memoBackColor;
 	int memoTitleSize;
 	int memoContentSize;
 	/**
 	 * The packed font index that is sent and received. The style, bold and italic fields below are
 	 * its unpacked parts and are only repacked in putResultExtras.
 	 */
 	int memoTitleFontIndex;
 	int memoTitleFontStyle;
 	boolean memoTitleBold;
 	boolean memoTitleItalic;
 	int memoContentFontIndex;
 	int memoContentFontStyle;
 	boolean memoContentBold;
 	boolean memoContentItalic;
 	
 	// Etc preferences
    static Preference emailPreference;
    static Preference sharePreference;
    static Preference ratePreference;
    static Preference otherPreference;

	// Memo preferences
	static Preference memoTitlePreference;
	static Preference memoContentPreference;
	static Preference iconPreference;
	
	// Theme selection
	static ListPreference themePreference;
	static String[] themeOptions;
	
	// Memo preferences
    CheckBoxPreference titleBoldBox;
    CheckBoxPreference titleItalicBox;
    CheckBoxPreference contentBoldBox;
    CheckBoxPreference contentItalicBox;
    BarMemoProgress iconSizeBar;
    ListPreference languagePreference;
    ListPreference titleFontPreference;
    ListPreference contentFontPreference;
    BarMemoColorPicker titleColorPicker;
    BarMemoColorPicker contentColorPicker;
    BarMemoColorPicker backColorPicker;
    BarMemoProgress titleSizeBar;
    BarMemoProgress contentSizeBar;
	String[] languageOptions;
	String[] fontOptions;
 	
	/**
	 * runCount is a static copy of the persisted "RUN" value, refreshed by countRun on each
	 * creation.
	 */
	static int runCount = 1;
	/**
	 * The count wraps with modulo, so for example a stored value of runCountWrap - 1 becomes 0 on
	 * the next run.
	 */
	static int runCountWrap = 0x00FFFFFF;
	/**
	 * The rating prompt is due when runCount is a multiple of this interval.
	 */
	static int ratingInterval = 30;
	/**
	 * Amount taken off runCount when the prompt is skipped for being offline (runPenalty) or is
	 * cancelled (cancelPenalty), which delays the next prompt by that many runs.
	 */
	static int runPenalty = 5;
	static int cancelPenalty = 5;
}
