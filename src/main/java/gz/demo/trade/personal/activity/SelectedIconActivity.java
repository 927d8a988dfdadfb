/*
 * Queries the media store for every image path, newest modified first, shows them as a
 * three-column grid of square thumbnails, and returns the one tapped. The paths list is filled
 * once in onCreate and read by both the adapter and the click listener, so a grid position indexes
 * straight into it. The result is an Intent whose "picPath" extra is a one-element list, set with
 * result code 0 just before the activity finishes.
 */
package gz.demo.trade.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import gz.demo.trade.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * 选择手机里的一张图片，以结果码0返回"picPath"
 */
public class SelectedIconActivity extends Activity {
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves paths empty and the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// Each cell is a square a third of the screen wide; a 1080-pixel-wide screen gives
		// 360-pixel cells.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		// Resource id 0 is enough because getView builds its own ImageView and never inflates a
		// layout.
		gridView.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(SelectedIconActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Clearing first stops a recycled view from showing the previous position's
				// picture while the new one loads.
				imageView.setImageDrawable(null);
				ImageLoader.getInstance().loadImage(paths.get(position), imageView);
				return imageView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> picPath = new ArrayList<String>();
				picPath.add(paths.get(position));
				Intent data = new Intent();
				data.putStringArrayListExtra("picPath", picPath);
				// Code 0 is the same value as RESULT_CANCELED, so a caller tells a real pick from
				// a back press by the non-null data, as LaunchActivity does.
				setResult(0, data);
				finish();
			}
		});
		setContentView(gridView);
	}
}
