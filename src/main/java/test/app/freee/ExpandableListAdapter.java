/*
 * Feeds an ExpandableListView from a header list and a map from header to child strings, both held
 * by reference, not copied. Every lookup goes from a group position to its header and then through
 * the map. Both view methods share row(), which fills the text1 field of a platform one-line
 * layout.
 */
package test.app.freee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The headers are the groups; a header's list in the map holds its children, and a header without
 * a list has none.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	Context contxt;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listChildData) {
		contxt = context;
		this.listDataHeader = listDataHeader;
		listDataChild = listChildData;
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A header absent from the map, or mapped to null, counts as 0 children.
		List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects the header to have a list, as a child count above 0 implies; a header without
		// one throws a NullPointerException here.
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child's index, so children of different groups share ids; for
		// example, the first child of every group is 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False, because the ids are positions and shift whenever the header list or the map
		// changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View row(int layout, String text, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates a new one otherwise; both
		// layouts contain android.R.id.text1, the only view set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(contxt).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}
}
