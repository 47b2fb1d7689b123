/*
 * Shows the saved memos as a checkable list so the user can pick some and send their positions
 * back to the activity that started this one. onCreate applies the theme and language from
 * preferences, then calls initLists, loadMemos and setupList in that order, and finally wires the
 * buttons. The memo data sits in parallel static lists indexed by memo position, filled from
 * default SharedPreferences keys that end in that index. Row taps toggle checks in ShareAdapter,
 * and the share button asks for confirmation before returning the checked positions under
 * "SHARE_LIST".
 */
package wan.util.barmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShareActivity extends Activity
{
    /**
     * Parallel lists: index i of each describes the same memo, so they must stay the same length,
     * since setupList walks memoIcons.size() and reads index i from every list.
     */
    static ArrayList<Boolean> memoEnabled;
    static ArrayList<Integer> memoIds;
    static ArrayList<Integer> memoIcons;
    static ArrayList<Integer> memoIconSizes;
    static ArrayList<String> memoTitles;
    static ArrayList<String> memoContents;
    static ArrayList<Integer> memoTitleColors;
    static ArrayList<Integer> memoContentColors;
    static ArrayList<Integer> memoBackColors;
    static ArrayList<Integer> memoTitleSizes;
    static ArrayList<Integer> memoTitleFonts;
    static ArrayList<Integer> memoContentSizes;
    static ArrayList<Integer> memoContentFonts;
    /**
     * Set to this activity in onCreate before the lists load, because loadMemos and the
     * confirmation dialog both depend on it.
     */
    public static Context appContext; //hold a global reference to the context
    private static WanAds ads;
    
    ListView listView;
    ArrayList<MemoItem> memos;
    
    ShareAdapter adapter;
    ImageView shareButton;
    CheckBox selectAllBox;
    RelativeLayout selectAllLayout;
    
    
    SharedPreferences prefs;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.imageShare)
            {
                if(adapter.allMatch(false)) return; //do nothing -no item selected
                
                
                //present confirmation dialog
    	  	    AlertDialog.Builder alertbox = new AlertDialog.Builder(appContext);
    	  	    // The dialog is built on appContext, which is this activity, so it shows over the
    	  	    // share list.
    	  	    alertbox.setTitle(getResources().getString(R.string.str_share));
    	  	    alertbox.setPositiveButton(getResources().getString(android.R.string.yes), 
    	  	    	new DialogInterface.OnClickListener()
    	  	    	{
    	  	    		public void onClick(DialogInterface dialog, int which) 
    	  	            {
    	  	            	shareSelected();
    	  	    			dialog.dismiss(); //close dialog
    	  	            }
    	  	        });
    	  	    alertbox.setNegativeButton(getResources().getString(android.R.string.no), 
    	  	    	new DialogInterface.OnClickListener()
    	  	    	{
    	  	    		public void onClick(DialogInterface dialog, int which) 
    	  	            {
    	  	    			dialog.dismiss(); //close dialog
    	  	            }
    	  	        });
    	  	    alertbox.create().show();
            }
            
            if(v.getId() == R.id.imageCancel)
            {
            	finish();
            }
            
            if(v.getId() == R.id.relativeLayoutSelectAll)
            {
            	// The box itself ignores taps (see onCreate), so this layout click flips it and
            	// pushes the new state to every row; single-row toggles leave the box unchanged.
            	selectAllBox.setChecked(!selectAllBox.isChecked());
            	adapter.setAllChecked(selectAllBox.isChecked());
            	adapter.notifyDataSetChanged();
            }
        }
    };
    

    
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    	{
    		adapter.toggleChecked(position);
    		adapter.notifyDataSetChanged();
    	}
    };
    
    /**
     * Returns the smallest positive int not in memoIds, restarting the scan after each hit because
     * the list is unsorted. Example: ids [2,1,4] give 1 (hit), then 2 (hit), then 3 (no hit), so 3
     * is returned. A stored 0 never matches, since candidates start at 1.
     */
    public static int nextId()
    {
    	boolean available;
    	int nextId = 1;
    	
    	do
    	{
    		available = false;
    		
    		for(int i = 0; i < memoIds.size(); i++)
    		{
    			if(memoIds.get(i) == nextId)
    			{
    				nextId++;
    				available = true;
    				break;
    			}
    		}
    	}
    	while(available == true);
    	
    	return nextId;
    }
    
	public static void loadMemos()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    	// When no count is stored, the lists are neither cleared nor reloaded.
    	int memoNumber = prefs.getInt("MEMO_NUM", 0);
    	
    	if(memoNumber > 0)
        {
    		memoEnabled.clear();
    		memoIds.clear();
    		memoIcons.clear();
    		BarMemoListActivity.memoIconNames.clear();
    		memoIconSizes.clear();
    		memoTitles.clear();
    		memoContents.clear();
    		memoTitleColors.clear();
    		memoContentColors.clear();
    		memoBackColors.clear();
    		memoTitleSizes.clear();
    		memoTitleFonts.clear();
    		memoContentSizes.clear();
    		memoContentFonts.clear();
    		
    		for(int i = 0; i < memoNumber; i++)
    		{
    			// Each key is the field name plus the memo index, e.g. "MEMO_TITLE3" for the
    			// fourth memo; the second argument is used when the key is absent.
    			memoEnabled.add(i, prefs.getBoolean("MEMO_ON" + i, false));
    			int id = prefs.getInt("MEMO_ID" + i, 0);
    			// A memo saved without an id gets the first free one after the loop, once every
    			// stored id is in memoIds.
    			memoIds.add(i, id);
    			memoIcons.add(i, prefs.getInt("MEMO_ICON" + i, R.drawable.icon));
    			// Cleared above with the others, so it holds one name per memo for setupList.
    			BarMemoListActivity.memoIconNames.add(i, prefs.getString("MEMO_ICON_STRING" + i, "icon"));
    			memoIconSizes.add(i, prefs.getInt("MEMO_ICON_SIZE" + i, 3));
    			memoTitles.add(i, prefs.getString("MEMO_TITLE" + i, appContext.getResources().getString(R.string.str_barmemo_memo_title)));
    			memoContents.add(i, prefs.getString("MEMO_CONTENT" + i, appContext.getResources().getString(R.string.str_barmemo_memo_content)));
    			memoTitleColors.add(i, prefs.getInt("MEMO_TITLE_COLOR" + i, 0xffffffcc));
    			memoContentColors.add(i, prefs.getInt("MEMO_CONTENT_COLOR" + i, 0xffaaaa88));
    			memoBackColors.add(i, prefs.getInt("MEMO_BACK_COLOR" + i, 0xff000000));
    			memoTitleSizes.add(i, prefs.getInt("MEMO_TITLE_SIZE" + i, 25));
    			memoTitleFonts.add(i, prefs.getInt("MEMO_TITLE_FONT" + i, 1));
    			memoContentSizes.add(i, prefs.getInt("MEMO_CONTENT_SIZE" + i, 20));
    			memoContentFonts.add(i, prefs.getInt("MEMO_CONTENT_FONT" + i, 0));
    		}
    		// Second pass: each new id is written before the next call, so later calls see it.
    		// Example: ids [0,1,0] become [2,1,0], then [2,1,3].
    		for(int i = 0; i < memoNumber; i++)
    		{
    			if(memoIds.get(i) == 0) memoIds.set(i, nextId());
    		}
    	}
    }
	
    /**
     * Replaces the lists with new empty ones. BarMemoListActivity.memoIconNames is not created
     * here, yet loadMemos clears it, so it must already be non-null.
     */
    public void initLists()
    {
		memoEnabled = new ArrayList<Boolean>();
		memoIds = new ArrayList<Integer>();
		memoIcons = new ArrayList<Integer>();
		memoIconSizes = new ArrayList<Integer>();
		memoTitles = new ArrayList<String>();
		memoContents = new ArrayList<String>();
		memoTitleColors = new ArrayList<Integer>();
		memoContentColors = new ArrayList<Integer>();
		memoBackColors = new ArrayList<Integer>();
		memoTitleSizes = new ArrayList<Integer>();
		memoTitleFonts = new ArrayList<Integer>();
		memoContentSizes = new ArrayList<Integer>();
		memoContentFonts = new ArrayList<Integer>();
    }
    
    /**
     * Builds one MemoItem per index, so adapter position i is memo index i and matches preference
     * suffix i.
     */
    public void setupList()
    {
    	int i;
		memos = new ArrayList<MemoItem>();
		
		for(i=0;i<memoIcons.size();i++)
		{
			MemoItem mem = new MemoItem(
					memoEnabled.get(i),
					memoIds.get(i),
					memoIcons.get(i),
			    	BarMemoListActivity.memoIconNames.get(i),
			    	memoIconSizes.get(i), 
					memoTitles.get(i),
					memoContents.get(i),
					memoTitleColors.get(i),
					memoContentColors.get(i),
					memoBackColors.get(i),
					memoTitleSizes.get(i),
					memoTitleFonts.get(i),
					memoContentSizes.get(i),
					memoContentFonts.get(i)
					);
			
			memos.add(mem);
		}
        
		adapter = new ShareAdapter(appContext, memos, this);
		
        listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    public void shareSelected()
    {
    	//send list to parent activity and finish()
    	Intent result = new Intent();
    	// The checked adapter positions are memo indexes, as setupList keeps them in load order.
    	result.putExtra("SHARE_LIST", adapter.getCheckedPositions());
    	setResult(Activity.RESULT_OK, result);
    	finish();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// Both settings are stored as strings and parsed, so a non-numeric value throws
    	// NumberFormatException. A theme other than 0 or 1 leaves the default theme.
    	int theme = Integer.parseInt(prefs.getString("key_barmemo_theme", "0"));
    	int language = Integer.parseInt(prefs.getString("config_language_type", "0"));
    	
    	BarMemoApplication.setLanguage(this, language);
    	switch(theme) {
    	// setTheme runs before super.onCreate and setContentView so the chosen style applies to
    	// the inflated views.
    	case 0: setTheme(R.style.MyWhiteTheme); break;
    	case 1: setTheme(R.style.MyBlackTheme); break;
    	}
    	
	    super.onCreate(savedInstanceState);
	    
	    // Must come before loadMemos and setupList, which read appContext.
	    appContext = this;
    	setContentView(R.layout.share_list);
    	
    	// call wan ads
    	ads = new WanAds(this);
    	
    	initLists();
		loadMemos();
    	setupList();
		
		shareButton = (ImageView)findViewById(R.id.imageShare);
		shareButton.setOnClickListener(clickListener);
		
		findViewById(R.id.imageCancel).setOnClickListener(clickListener);
		
		selectAllBox = (CheckBox)findViewById(R.id.checkSelectAll);
		// Not clickable or focusable, so taps on the box reach the layout's listener and the box
		// only changes through that handler.
		selectAllBox.setClickable(false);
		selectAllBox.setFocusable(false);
		selectAllLayout = (RelativeLayout)findViewById(R.id.relativeLayoutSelectAll);
		selectAllLayout.setOnClickListener(clickListener);
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Failures while destroying the ads are swallowed so activity teardown continues.
		try { if(ads != null) ads.destroy(); } catch(Exception e) { }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		ads.pause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ads.resume();
		
		// Rebuilds the data and the adapter in the same order as onCreate when any of these static
		// lists is null.
		if(memoIcons == null || memoTitles == null || memoContents == null)
		{
			initLists();
			loadMemos();
			setupList();
		}
	} 
}
