/*
 * Lists the names of the files in the "aibaby" folder on external storage, which is the folder
 * RecordActivity writes to. Tapping a row opens RecordOperateActivity for that file. Each row's
 * delete button removes the row and deletes a file. mRecordFiles is read once in onCreate and then
 * shared: the adapter reads it for every row, and removeItem changes it. Back returns to
 * MainMenuActivity.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordListActivity extends Activity {
	private ListView mRecordListLV;
	private List<Map<String, Object>> mRecordFiles;
	private File mRecordPath;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.record_list);
		// Must be filled before the adapter is attached, because getCount and getView read
		// mRecordFiles directly.
		mRecordFiles = getData();
		MyAdapter adapter = new MyAdapter(this);
		mRecordListLV = (ListView) findViewById(R.id.record_manager_list_view);
		mRecordListLV.setAdapter(adapter);
		mRecordListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RecordListActivity.this,
						RecordOperateActivity.class);
				Bundle b = new Bundle();
				// RecordOperateActivity reads only "name" and builds the file path from it.
				b.putInt("pos", position);
				b.putString("name", (String) mRecordFiles.get(position).get(
						"filename"));
				intent.putExtras(b);
				SpaUtil
						.switchActivity(RecordListActivity.this, intent, true);
			}
		});
		
        // The bitmap is decoded only to measure the back button. The list is made two button
        // widths narrower than the screen: a 480-pixel screen and a 60-pixel button give 360
        // pixels. The bitmap is recycled right after.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.back_button);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRecordListLV.getLayoutParams();
        lp.width=getWindowManager().getDefaultDisplay().getWidth()-(bm.getWidth()*2);
        mRecordListLV.setLayoutParams(lp);
        bm.recycle();		
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        mRecordPath = new File(root +"/aibaby");
        // If the folder is missing, it is created and the list stays empty. Otherwise each entry
        // name from list() becomes one map with the key "filename", in the order list() returns
        // them.
        if (!mRecordPath.exists()) {
        	mRecordPath.mkdir();
        } else {
        	String[] str = mRecordPath.list();
        	for (int i = 0; i < str.length; ++i) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		map.put("filename", str[i]);
     		    list.add(map);
        	}
        }
		return list;
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Returning true consumes Back, so the default finish does not run in addition to
            	// the switch.
            	SpaUtil.switchActivity(RecordListActivity.this,MainMenuActivity.class,true);
                return true;

            default:
            	return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * Holds no data of its own: count, items and row text all come from the outer mRecordFiles.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mRecordFiles.size();
		}

		public Object getItem(int location) {
			return mRecordFiles.get(location);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The row is removed and the list redrawn before the file is deleted. The file deleted is
		 * the listFiles() entry at the same index as the removed row.
		 */
		public void removeItem(int position) {
			mRecordFiles.remove(position);
			notifyDataSetChanged();
			File[] files = mRecordPath.listFiles();
			files[position].delete();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row is inflated only when there is none to reuse, and its
			// two child views are cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();	
				convertView = mInflater.inflate(R.layout.vlist2, null);
				holder.fileName = (TextView) convertView.findViewById(R.id.list_file_name);
				holder.button = (ImageButton) convertView.findViewById(R.id.list_del_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.fileName.setTextColor(Color.BLACK);
			holder.fileName.setTextSize(25);
			holder.fileName.setText((String) mRecordFiles.get(position).get("filename"));
			
			// Rows alternate delete-button colours: even positions such as 0 and 2 get red, odd
			// positions get blue.
			if (position % 2 == 0) {
			      holder.button.setBackgroundResource(R.drawable.red_del_button);
			} else {
			      holder.button.setBackgroundResource(R.drawable.blue_del_button);
			}

			// A focusable button inside a list row stops the row from receiving item clicks, so
			// focus is turned off here.
			holder.button.setFocusable(false);
			// A fresh listener is set on every bind, because a recycled row may now show a
			// different position.
			holder.button.setOnClickListener(new lvButtonListener(position));
			return convertView;
		}
		
		/**
		 * Captures the row position at bind time, so a click deletes the row that was showing when
		 * it was bound.
		 */
		class  lvButtonListener implements View.OnClickListener {   
            private int position;   
            lvButtonListener(int pos) {   
                    position = pos;   
            }
           
            public void onClick(View v) { 
                    removeItem(position);   
            }   
		} 
	}
	
	/**
	 * Cached per row view through setTag and getTag, which avoids calling findViewById on each
	 * bind.
	 */
	public class ViewHolder {
		public TextView fileName;
		public ImageButton button;
	}
}
