/*
 * Lists the files in a fixed recordings folder, shows each name in a list row with a play/pause
 * button, and lets the user delete one file by long press or all files from a menu item. onCreate
 * reads the folder through getFilesListFromFolder, fills recordData and hands that same list to
 * CustomRecordingAdapter. The delete paths clear and refill that list, then call setData and
 * notifyDataSetChanged so the rows redraw. The adapter keeps one MediaPlayer and the full path of
 * the last started file in file_name_old, and together these decide whether a tap starts, pauses,
 * resumes or switches playback.
 */
package com.dorrania.app.ui.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrania.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Recording extends Activity {

	ListView lvRecordList ;
	TextView txtNoRecordings;
	CustomRecordingAdapter adapterRecord;
	/**
	 * Holds bare file names, not paths; the adapter is given this same list object, so clearing or
	 * refilling it here changes what the adapter shows.
	 */
	ArrayList<String> recordData = new ArrayList<String>();
	/**
	 * File names are appended directly to this path, so the trailing slash is what separates
	 * folder and name.
	 */
	String dir_path = "/sdcard/Wifi Phone/records/";
	Activity act;
	/**
	 * The same id is used when adding the item, when showing or hiding it in onPrepareOptionsMenu,
	 * and when matching it in onOptionsItemSelected.
	 */
	public static final int DELETE_ALL_MENU = 3;

	// Long press on a recording asks to delete that file
	AdapterView.OnItemLongClickListener listLongClicklist = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				final int position, long id) {
			
			String file_name = recordData.get(position);
			String full_path = dir_path+file_name;
			// Declared final so the Yes handler can delete it after the dialog has been shown.
			final File f = new File(full_path);
			AlertDialog.Builder dialog = new AlertDialog.Builder(act);
			dialog.setTitle(file_name);
			dialog.setMessage("Are you sure you want to delete this file?");
			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							boolean del_st = f.delete();
							System.out.println("file delete status "+del_st);
							dialog.dismiss();
							// The folder is listed again instead of removing one entry, so
							// recordData follows what is on disk; if delete returned false the
							// file stays listed.
							File[] list =  getFilesListFromFolder();
							if(list.length != 0){
								recordData.clear();
								txtNoRecordings.setVisibility(View.GONE);
								lvRecordList.setVisibility(View.VISIBLE);
								for(int i=0; i<list.length;i++){
						  			 
						  			 System.out.println(list[i].getName());
						  			 recordData.add(list[i].getName()); 
						  		}
								// The adapter already holds this list, so notifyDataSetChanged is
								// what makes the rows redraw.
								adapterRecord.setData(recordData);
								adapterRecord.notifyDataSetChanged();
							}else{
								txtNoRecordings.setVisibility(View.VISIBLE);
								lvRecordList.setVisibility(View.GONE);
							}
						}
					});

			dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			dialog.setIcon(R.drawable.delete_music);
			dialog.show();
			// Returning false leaves the long press unconsumed, so the list may also handle it as
			// an ordinary click.
			return false;
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording);
		act = this;
		lvRecordList = (ListView) findViewById(R.id.lvRecordList);
		txtNoRecordings = (TextView) findViewById(R.id.txtNoRecordings);
		lvRecordList.setOnItemLongClickListener(listLongClicklist);
		// listFiles returns null when the path is not a readable directory, so null and an empty
		// array both show the "no recordings" text.
		File[] list =  getFilesListFromFolder();
		if(list != null){
			if(list.length != 0){
				txtNoRecordings.setVisibility(View.GONE);
				lvRecordList.setVisibility(View.VISIBLE);
				for(int i=0; i<list.length;i++){
		  			 
		  			 System.out.println(list[i].getName());
		  			 recordData.add(list[i].getName()); 
		  		}
					
					    // The adapter is created only when files exist; otherwise adapterRecord
					    // stays null, which onDestroy checks.
					    adapterRecord = new CustomRecordingAdapter(
						getApplicationContext(), recordData);
				        lvRecordList.setAdapter(adapterRecord);
			}else{
				txtNoRecordings.setVisibility(View.VISIBLE);
				lvRecordList.setVisibility(View.GONE);
			}
		}else{
				txtNoRecordings.setVisibility(View.VISIBLE);
				lvRecordList.setVisibility(View.GONE);
		}
	}
	private File[] getFilesListFromFolder(){
		Environment.getExternalStorageDirectory();
		File file = new File( dir_path );   
		System.out.println("File path "+ file.getAbsolutePath());
		// The returned order is whatever the file system gives; no sorting is applied before the
		// names reach the list.
		File[] list = file.listFiles();
		return list;
	}
	public class CustomRecordingAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		Context context;
		ArrayList<String> recordData = new ArrayList<String>();
         /**
          * One player is shared by all rows and stays null until the first tap.
          */
         MediaPlayer mediaPlayer = null;
		public CustomRecordingAdapter(Context context,ArrayList<String> recordData) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.recordData = recordData;
		}
		/**
		 * Empty means nothing has been loaded yet; otherwise it holds dir_path plus the name of
		 * the file loaded into mediaPlayer.
		 */
		String file_name_old = "";

		@Override
		public int getCount() {
			return recordData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recording_row, null);
				holder = new ViewHolder();
				
				holder.txtRecordName = (TextView) convertView
						.findViewById(R.id.txtRecordName);
				holder.ivRecPlay = (ImageView) convertView
						.findViewById(R.id.ivRecPlay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txtRecordName.setText(recordData.get(position));
			// The position is stored again on every bind because recycled rows move between
			// positions; PlayAudioListener reads it back to pick the file.
			holder.ivRecPlay.setTag(position);
			holder.ivRecPlay.setOnClickListener(PlayAudioListener);
			// When nothing is loaded every row shows the play icon; otherwise only rows for other
			// files are reset, e.g. with file_name_old = dir_path + "a.3gp", row "b.3gp" gets the
			// play icon and row "a.3gp" keeps its current icon.
			if(file_name_old.length() == 0){
				holder.ivRecPlay.setImageResource(R.drawable.audio_play);
			}else{
				String file_name_1 = dir_path+recordData.get(position);
				if(!file_name_1.equals(file_name_old)){
					holder.ivRecPlay.setImageResource(R.drawable.audio_play);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView txtRecordName;
			ImageView ivRecPlay;
		}

		View.OnClickListener PlayAudioListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set in getView is an autoboxed Integer, so this cast recovers the row
				// index.
				int position = (Integer) v.getTag();
				String file_name = recordData.get(position);
				String file_full_path = dir_path + file_name;
				ImageView ivRecPlay = (ImageView) v.findViewById(R.id.ivRecPlay);
				// The redraw happens on a later layout pass, after initMediaPlayer has updated
				// file_name_old, so the row of a previously loaded file returns to the play icon.
				notifyDataSetChanged();
					 initMediaPlayer(file_full_path,context,ivRecPlay,v);
			}
		};

		// Starts the file, toggles pause/play for the current file, or switches to a new file
		private void initMediaPlayer(String PATH_TO_FILE,
				Context mContext,final ImageView ivRecPlay, View v) {
				// Three cases: nothing loaded yet creates, prepares and starts a player; the same
				// path toggles pause and resume; a different path releases the old player and
				// prepares a new one, whether or not it was playing.
				if(file_name_old.length() == 0){
					try {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(PATH_TO_FILE);
						mediaPlayer.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// Returning leaves file_name_old empty, so the next tap goes through this
						// first-start branch again.
						return;
					}
					mediaPlayer.start();
					ivRecPlay.setImageResource(R.drawable.audio_pause);
					file_name_old = PATH_TO_FILE;
				}else{
					if(file_name_old.equals(PATH_TO_FILE)){
						if(mediaPlayer.isPlaying()){
							mediaPlayer.pause();
							ivRecPlay.setImageResource(R.drawable.audio_play);
						}else{
							mediaPlayer.start();
							ivRecPlay.setImageResource(R.drawable.audio_pause);
						}
					}else{
						if(mediaPlayer.isPlaying()){
							mediaPlayer.stop();
							ivRecPlay.setImageResource(R.drawable.audio_play);
							mediaPlayer.release();
							try {
								mediaPlayer = null;
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(PATH_TO_FILE);
								mediaPlayer.prepare();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								// The old player is already released here, so clearing
								// file_name_old sends the next tap to the first-start branch that
								// builds a fresh player.
								file_name_old = "";
								return;
							}
							mediaPlayer.start();
							ivRecPlay.setImageResource(R.drawable.audio_pause);
							file_name_old = PATH_TO_FILE;
						}else{
							try {
								ivRecPlay.setImageResource(R.drawable.audio_play);
								mediaPlayer.release();
								mediaPlayer = null;
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(PATH_TO_FILE);
								mediaPlayer.prepare();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								file_name_old = "";
								return;
							}
							mediaPlayer.start();
							ivRecPlay.setImageResource(R.drawable.audio_pause);
							file_name_old = PATH_TO_FILE;

						}
					}
				}
			// Set after each tap; when the file ends this row returns to the play icon while
			// file_name_old stays set, so the next tap on it reaches the toggle branch and start
			// plays the file again from the beginning.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ivRecPlay.setImageResource(R.drawable.audio_play);
				}
			});
			
		}
		/**
		 * Only swaps the list reference; callers follow it with notifyDataSetChanged.
		 */
		public void setData(ArrayList<String> recordData) {
			this.recordData = recordData;
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapterRecord is null when the folder was empty at start, and mediaPlayer is null until
		// something was played.
		if (adapterRecord != null && adapterRecord.mediaPlayer != null) {
			adapterRecord.mediaPlayer.release();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, DELETE_ALL_MENU, 0, "Delete All")
			 .setIcon(R.drawable.delete_all)
			 .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu appears and again after invalidateOptionsMenu, hiding Delete All
        // when the folder is missing or empty.
        final File[] list = getFilesListFromFolder();
        if(list != null){
		if(list.length != 0){
			menu.findItem(DELETE_ALL_MENU).setVisible(true);
		}else{
			menu.findItem(DELETE_ALL_MENU).setVisible(false);
		}
       }else{
    	   menu.findItem(DELETE_ALL_MENU).setVisible(false);
       }
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case DELETE_ALL_MENU:
			// Captured as final so the Yes handler deletes exactly the files present when the item
			// was chosen.
			final File[] list = getFilesListFromFolder();
			
			if(list.length != 0){
			AlertDialog.Builder dialog = new AlertDialog.Builder(act);
			dialog.setTitle("Delete All Files!");
			dialog.setMessage("Are you sure you want to delete all files?");
			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						    recordData.clear();
				  		  	for(int i=0; i<list.length;i++){
				  			 System.out.println(list[i].getName());
								String file_name = list[i].getName();
								String full_path = dir_path+file_name;
								File f = new File(full_path);
								boolean del_st = f.delete();
								System.out.println("delete status"+del_st) ;
     						}
				  			// recordData was cleared above, so the adapter now shows no rows;
				  			// invalidateOptionsMenu makes onPrepareOptionsMenu run again and hide
				  			// the item.
				  			adapterRecord.setData(recordData);
							adapterRecord.notifyDataSetChanged();
							invalidateOptionsMenu();
							txtNoRecordings.setVisibility(View.VISIBLE);
							lvRecordList.setVisibility(View.GONE);
						      
						}
					});

			dialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			dialog.setIcon(R.drawable.delete_music);
			dialog.show();
			}else{
				txtNoRecordings.setVisibility(View.VISIBLE);
				lvRecordList.setVisibility(View.GONE);
			        
			}
			break;
		// The action bar home button closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			// Any other item falls through to the default handling and its result.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
