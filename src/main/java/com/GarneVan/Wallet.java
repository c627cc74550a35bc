/*
 * Lists the PNR tickets saved in PnrDatabase and opens one in WalletPNR when it is tapped.
 * onCreate starts WalletLoadTask, whose background step reads every saved record into walletRows.
 * On success, the task's UI-thread step binds those rows to the list view; on any exception it
 * shows a toast instead. Each row holds the saved ticket JSON in a text view, and a tap hands that
 * JSON to the detail screen.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Wallet extends Activity {
	ActionBar actionBar;
	private ArrayList<HashMap<String, String>> walletRows;
	private ArrayList<PnrRecord> tickets;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wallet_layout);
		
		Answers.getInstance()
        .logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
    	actionBar.setHomeButtonEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
		tickets = new ArrayList<PnrRecord>();
		// The database read runs off the main thread; the list is bound only afterwards, in
		// onPostExecute.
		new WalletLoadTask().execute();
    }

	/**
	 * Runs on the background thread. It builds one map per record, using keys that match the
	 * adapter's from-array in showWalletList, in the order getAll returns.
	 */
	private void loadWalletData()
	{
		PnrDatabase pnrDb = new PnrDatabase(this);
		List<PnrRecord> data = pnrDb.getAll();
		
		// Created again on each call, so a repeated load does not append duplicate rows.
		walletRows = new ArrayList<HashMap<String, String>>();
		if(data.size() == 0)
		{
			// The empty-wallet hint touches a view, so it is posted to the UI thread; the loop
			// below then adds nothing and the list stays empty.
			runOnUiThread(new Runnable() {
	    		@Override
	    		public void run() {
	    			TextView emptyHist=(TextView)findViewById(R.id.textView2);
	    			emptyHist.setText("After fetching a PNR status, Click save icon to store a PNR in wallet");
	    		}
	    	});
		}
		for(int i=0;i<data.size(); i++)
		{
			data.get(i).getId();
			String pnr = data.get(i).getPnr();
			String doj = data.get(i).getDoj();
			String pnrJson = data.get(i).getPnrJson();
			String fromStn = data.get(i).getFromStn();
			String toStn = data.get(i).getToStn();
			
			HashMap<String, String> map = new HashMap<String, String>();//Hashmap for ListView
  			map.put("pnr",pnr);
  			map.put("doj",doj);
  			// The whole ticket JSON is bound into each row, so a click can read it back from the
  			// row view.
  			map.put("pnr_json_txt",pnrJson);
  			map.put("from_stn",fromStn);
  			map.put("to_stn",toStn);
  			//Adding HashMap to ArrayList
  			walletRows.add(map);
		}		
	}
	
    private void showWalletList(){
    	
    	ListView listView=(ListView)findViewById(R.id.list);

  		//Creating SimpleAdapter
    	ListAdapter adapter = new SimpleAdapter(this, walletRows,
    			R.layout.single_wallet, new String[] { "pnr", "doj", "pnr_json_txt", "from_stn", "to_stn" }, new int[] {R.id.pnr_num, R.id.doj, R.id.pnr_txt, R.id.from, R.id.to });

    	listView.setAdapter(adapter);//Setting the SimpleAdapter to ListView
    	listView.setHorizontalScrollBarEnabled(true);
    	
    	 //calling the onitemclick method when user clicked item of list
  		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
  				
  				// Reads the JSON bound into this row's pnr_txt view rather than looking up
  				// walletRows by position.
  				TextView searchText=(TextView)view.findViewById(R.id.pnr_txt);
  				String pnrClicked = searchText.getText().toString();

  				//Open the saved ticket details
  				 Intent intent=new Intent(getApplicationContext(),WalletPNR.class);

  				 intent.putExtra("pnr_txt_json", pnrClicked);
  				 
  				 startActivity(intent);
  				 // Finishing here means WalletPNR's delete path starts a new Wallet, which reloads
  				 // the list from the database.
  				 finish();
  			}
  		});
    }
		
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The activity finishes, and the event still goes on to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    
    /**
     * A non-static inner class, so it calls this activity's loadWalletData and showWalletList
     * directly.
     */
    public class WalletLoadTask extends AsyncTask<Void, Void, Boolean> {
    	 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           
        }
        
     
        // Returns null on success, false on failure
        @Override
        protected Boolean doInBackground(Void... unused) {
           
            try {
                    
            	loadWalletData();
            	Log.e("Async","Started");
            } catch (Exception e) {
 
            	Log.e("Async","Failed");
            	e.printStackTrace();
                // Any exception from the database read or from building rows ends here, so
                // onPostExecute gets false.
                return false;
            }
    		return null;
        }
 
 
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // null is the success value; false is the only other value returned, and it leads to
            // the toast.
            if (null == success) {
                showWalletList();
			 
            	
                Log.e("Async", "List updated");
            } else {
                Toast.makeText(Wallet.this, "Something went wrong",
                        Toast.LENGTH_LONG).show();
                    Log.e("Async", "List not updated");
            }
        }
    }

}
