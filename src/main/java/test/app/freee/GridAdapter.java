/*
 * Adapter that shows one grid cell per entry of the name array, pairing each name with the size
 * string at the same index.
 */
package test.app.freee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class GridAdapter extends BaseAdapter {
	Context contxt;
	String[] namearray;
	String[] sizearray;

	public GridAdapter(String[] name, String[] size, Context context) {
		contxt = context;
		namearray = name;
		sizearray = size;
		
	}

	@Override
	public int getCount() {
		// The name array sets the count, so the size array must be at least as long or getView's
		// lookup fails for the extra positions.
		return namearray.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed: getItem returns null and getItemId returns 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a fresh cell for every call and ignores any recycled view. If inflation or a
		// lookup throws, the exception is swallowed and whatever view was assigned so far is
		// returned.
		try {
			LayoutInflater inflater = (LayoutInflater) contxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = new View(contxt);
			convertView = inflater.inflate(R.layout.grid_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.title);
			textView.setText(namearray[position]);
			TextView textView1 = (TextView) convertView.findViewById(R.id.artist);
			textView1.setText(sizearray[position]);

		} catch (Exception e) {
		}

		return convertView;
	}

}
