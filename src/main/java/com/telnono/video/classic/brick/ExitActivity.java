/*
 * Shows an exit screen with buttons to quit, return to MenuActivity or rate this app, and below
 * them a grid of other apps fetched from a server. When a network is available, onCreate starts
 * VideoExitAllDataFetch on a background thread. That task posts this package's name to allapplink,
 * parses the JSON reply into firstarrary_data_exit, shuffles it into finalarrary_data_exit and
 * signals handle_link_exit. The handler runs on the thread that built the activity and calls
 * watchLink, which binds GridViewAdapter so each cell loads its icon through the image loader. The
 * back key is ignored, so the buttons are the only way out.
 */
package com.telnono.video.classic.brick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity{
	Button yes_exit,cancel_exit,rate_exit;
	TextView exit_page_rating;
	Context context;
	RecordHolder RecordHolder;
	GridView gridView_exit;
	String appPkg_name;
	String serverstring;
	// The system property "allapplink" points the list at another server, such as the stand-in in stubs/exit-apps.
	String allapplink=System.getProperty("allapplink", "http://exit-apps.example/list.php");
	DisplayImageOptions display_image_options;
	ArrayList<VideoExitItem.VideoExitAllData> firstarrary_data_exit = new ArrayList<VideoExitItem.VideoExitAllData>();
	ArrayList<VideoExitItem.VideoExitAllData> finalarrary_data_exit = new ArrayList<VideoExitItem.VideoExitAllData>();
	ArrayList<Integer> randomArrary;
	/**
	 * Message 0 follows a finished fetch and fills the grid only when the shuffled list has
	 * entries; message 99 follows an exception in the background task and changes nothing.
	 */
	private Handler handle_link_exit=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				if (finalarrary_data_exit.size() > 0) {
					watchLink(finalarrary_data_exit);
				}
				break;
			case 99:
				break;
			}
		}
	};
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Runs on the background thread, and fetches nothing when allapplink is empty. Request and
	 * JSON errors are caught and dropped, which leaves firstarrary_data_exit with whatever entries
	 * were read before the failure.
	 */
	private void getExitLinkData(){
		if(allapplink.equals(""))
		{
		}
		else
		{
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Installs a policy that permits everything for the calling thread, so StrictMode does
			// not flag the blocking network call.
			StrictMode.ThreadPolicy thread_policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(thread_policy);
			HttpPost httpPost = new HttpPost(allapplink);
			try {
				List<NameValuePair> name_value_pair = new ArrayList<NameValuePair>(3);
				// The only form field is packagename, holding this app's own package.
				name_value_pair.add(new BasicNameValuePair("packagename",context.getPackageName()));
				UrlEncodedFormEntity url_encode_entity = new UrlEncodedFormEntity(name_value_pair);
				httpPost.setEntity(url_encode_entity);
				HttpResponse httpresponse=null;
				try {
					httpresponse=httpClient.execute(httpPost);
					HttpEntity entity=httpresponse.getEntity();
					serverstring=EntityUtils.toString(entity);
				} catch (Exception e) {
				}
				// If execute or reading the entity threw, serverstring keeps its earlier value and
				// parsing still runs on it.
				try {
					JSONObject jsonresponse=new JSONObject(serverstring);
					// Each element of data must carry AppName, PkgName and AppIcon as strings;
					// getString throws on a missing key, which ends the loop but keeps the earlier
					// entries.
					JSONArray jsonarray=jsonresponse.getJSONArray("data");
					for(int i=0; i< jsonarray.length(); i++){
						JSONObject data=jsonarray.getJSONObject(i);
						String appname=data.getString("AppName");
						String pkgname=data.getString("PkgName");
						String appicon=data.getString("AppIcon");
						appPkg_name = getApplicationContext().getPackageName().trim();
						// Entries for this app's own package are skipped so it never lists itself.
						if(pkgname.equals(appPkg_name))
						{
							
						}
						else
						{
							VideoExitItem.VideoExitAllData videoexitalldata = new VideoExitItem.VideoExitAllData();		     
							videoexitalldata.setAppName(appname);
							videoexitalldata.setPkgName(pkgname);
							videoexitalldata.setAppIcon(appicon);
							firstarrary_data_exit.add(videoexitalldata);
							VideoExitItem.VideoExitAllData.setVideoExitAllData(firstarrary_data_exit);
						}
					}
				} catch (JSONException e) {
				}
			} catch (IOException e) {
			}
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.exit_link_layout);
		context = ExitActivity.this;
		yes_exit=(Button)findViewById(R.id.yes);
		yes_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Sends the task to the back, then ends this process.
				moveTaskToBack(true);
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
				System.exit(0);
				ExitActivity.this.finish();
			}
		});
		cancel_exit=(Button)findViewById(R.id.close);
		cancel_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Opens the menu again and closes this screen.
				Intent i=new Intent(getApplicationContext(), MenuActivity.class);
				startActivity(i);
				finish();
			}
		});
		rate_exit=(Button)findViewById(R.id.rate);
		rate_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// Tries the store app through the market scheme; when no activity handles that, it
				// opens the same listing as a web page.
				try
				{
				    startActivity(goToMarket);
				} catch (ActivityNotFoundException e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
			}
		});
		// loading image using imageLoader..................
		imageLoader.init(ImageLoaderConfiguration.createDefault(ExitActivity.this));
		// Loading, empty-address and failure states all show the same placeholder. Images are
		// cached in memory and on disc and decoded as RGB_565, which takes two bytes per pixel.
		display_image_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading)
				.cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// ..........Function To Fetch link Data...............
		if (isOnline())
		{
			// Without a connection no fetch starts, the grid stays empty and a dialog explains
			// why.
			new VideoExitAllDataFetch().execute();
		} else
		{
			String mess = "Please Connect Internet !!!!";
			dialog_message(mess);
		}
	}
	@Override
	public void onBackPressed() {
		// actually nothing
	}
	// link data fetching.........
	private class VideoExitAllDataFetch extends AsyncTask<Void, Void, Void>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		protected Void doInBackground(Void... params)
		{
			try {
				getExitLinkData();
				// The shuffle runs only when something was fetched; otherwise
				// finalarrary_data_exit stays empty and message 0 shows no grid.
				if (firstarrary_data_exit.size() > 0) {
					Random randomnumber=new Random();
					VideoExitItem.VideoExitAllData temparray_contect_items_alldata;
					finalarrary_data_exit = new ArrayList<VideoExitItem.VideoExitAllData>(
							firstarrary_data_exit.size());
					randomArrary = new ArrayList<Integer>(
							firstarrary_data_exit.size());

					// copy the apps in random order, each one once
					for(int i=0; i < firstarrary_data_exit.size();){
						int onerandomnumber = randomnumber.nextInt(firstarrary_data_exit.size());
						if (randomArrary.contains(onerandomnumber))
						{
							if (randomArrary.contains(onerandomnumber))
							{
								continue;
							}
						}
						else
						{
							randomArrary.add(onerandomnumber);
							temparray_contect_items_alldata = firstarrary_data_exit.get(onerandomnumber);
							finalarrary_data_exit.add(temparray_contect_items_alldata);
							++i;
						}
					}
				}
				// Sent from the background thread so that all view work happens on the handler's
				// thread.
				handle_link_exit.sendMessage(handle_link_exit.obtainMessage(0));
			} catch (Exception io)
			{
				handle_link_exit.sendMessage(handle_link_exit.obtainMessage(99));
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}
	// ........grid view apps listing adapter................
	private class GridViewAdapter extends ArrayAdapter<VideoExitItem.VideoExitAllData>
	{
		int ResourceId_layout;
		Context context;
		ArrayList<VideoExitItem.VideoExitAllData> exit_data = new ArrayList<VideoExitItem.VideoExitAllData>();
		public GridViewAdapter(Context mcontext, int resourceId,ArrayList<VideoExitItem.VideoExitAllData> data)
		{
			super(mcontext, resourceId, data);
			this.ResourceId_layout = resourceId;
			this.context = mcontext;
			this.exit_data = data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses convertView when given. A new view has its ImageView and TextView looked up
			// once and stored as its tag. The holder goes into the activity field RecordHolder,
			// which is reassigned for every row.
			View view = convertView;
			if (view == null)
			{
				LayoutInflater layoutinflator = ((Activity) context).getLayoutInflater();
				view = layoutinflator.inflate(ResourceId_layout, parent, false);
				RecordHolder = new RecordHolder();
				RecordHolder.exit_page_appicon = (ImageView) view.findViewById(R.id.exit_page_appicon);
				RecordHolder.exit_page_appName = (TextView) view.findViewById(R.id.exit_page_appname);
				view.setTag(RecordHolder);
			} else
			{
				RecordHolder = (RecordHolder) view.getTag();
			}
			VideoExitItem.VideoExitAllData video_activity_data = exit_data.get(position);
			// The icon loads asynchronously into the view with the placeholder shown meanwhile;
			// setTextSize with one argument uses scaled pixels.
			imageLoader.displayImage(video_activity_data.getAppIcon(), RecordHolder.exit_page_appicon, display_image_options);
			RecordHolder.exit_page_appName.setText(video_activity_data.getAppName());
			RecordHolder.exit_page_appName.setTextSize(18);
			return view;
		}
	}
	// Shows the apps in the grid; a tap opens the app's store page.
	private void watchLink(final ArrayList<VideoExitItem.VideoExitAllData> data1){
		// The break at the end of the body means the grid is set up exactly once, whatever the
		// list length.
		for(int i=0; i <= data1.size();)
		{
			gridView_exit = (GridView)findViewById(R.id.gridView_exit);
			GridViewAdapter grid_adapter = new GridViewAdapter(ExitActivity.this, R.layout.exit_listview_listitem, data1);
			gridView_exit.setAdapter(grid_adapter);
			final ArrayList<VideoExitItem.VideoExitAllData> data=data1;
			gridView_exit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				// Opens the tapped app's store page and falls back to the web page when no
				// activity handles the market scheme.
				try {
						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ data.get(position).getPkgName())));
					} catch (ActivityNotFoundException anfe) {
						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ data.get(position).getPkgName())));
					}	
				}
				
			});
			break;
		}
	}
	// Function which will check internet connectivity.........
	public boolean isOnline()
	{
		// True only when an active network exists and reports itself connected; a network that is
		// still connecting gives false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()&& cm.getActiveNetworkInfo().isAvailable()&& cm.getActiveNetworkInfo().isConnected())
		{
			return true;
		}
		return false;
	}
	/**
	 * The alert cannot be closed by back or by taps outside it; only its OK button dismisses it.
	 */
	public void dialog_message(String msg)
	{
		final AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(ExitActivity.this).create();
		alertDialog.setTitle("Alert !");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}
	/**
	 * Holds the child views of one grid cell so getView can find them without repeated lookups.
	 */
	static class RecordHolder {
		TextView exit_page_appName;
		ImageView exit_page_appicon, exit_page_apprating;
		RelativeLayout exit_page_listitem_layout;
	}
}
