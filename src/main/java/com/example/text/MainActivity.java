/*
 * Shows two long toasts on start. Because lesson is fixed at 5, it always hides the happyi text
 * view. It then adds a msuperlistview with 30 rows reading "haha", positioned at row 7, on top of
 * the inflated layout.
 */
package com.example.text;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		Toast.makeText(MainActivity.this, "分享", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "我的世界皮肤编辑", Toast.LENGTH_LONG).show();	
		TextView mtextview=(TextView)findViewById(R.id.happyi);
		int lesson=5;
		if(lesson<=5){
			mtextview.setVisibility(View.GONE);
			final ListView listView=new msuperlistview(this);
			// getView builds a new TextView on every call instead of reusing convertView. getItem
			// and getItemId both return the position.
			BaseAdapter mbaseAdapter=new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView mview=new TextView(MainActivity.this);
					mview.setText("haha");
					return mview;
				}
				
				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public Object getItem(int position) {
					return position;
				}
				
				@Override
				public int getCount() {
					return 30;
				}
			};
			listView.setAdapter(mbaseAdapter);
			listView.setSelection(7);
			// addContentView places the list over the existing content rather than replacing it,
			// and sizes it to wrap its content.
			addContentView(listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		}
}
