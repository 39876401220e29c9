/*
 * Shows a list of strings with an optional title and reports the string picked. newInstance packs
 * the title and list into the fragment arguments. onCreateDialog builds the dialog, and setupViews
 * reads those arguments back, hides the header when the title is empty, binds the list through
 * MenuAdapter and wires the close button and item clicks. The picked text goes to
 * OnMenuItemListener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;

import java.util.ArrayList;

public class MenuListDialogFragment extends DialogFragment
{
	public interface OnMenuItemListener
	{
		public void onItemSelected(String text);
	}

	/**
	 * Caches a row's label view so a recycled row skips findViewById.
	 */
	public class ViewHolder
	{
		public TextView label;
	}

	public class MenuAdapter extends BaseAdapter
	{
		/**
		 * Starts empty so getCount works before setItems; setItems then swaps in the caller's list
		 * itself rather than a copy.
		 */
		ArrayList <String> items = new ArrayList <String> ();
		private Context context;

		public MenuAdapter(Context c)
		{
			context = c;
		}

		public void setItems(ArrayList <String> items)
		{
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0; clicks are resolved by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			// A null convertView means a new row, which is inflated and tagged with a fresh
			// holder; otherwise the holder comes back from the tag.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(LayoutRes2.menulist_dialog_item, null);
				holder = new ViewHolder();
				holder.label = (TextView)convertView.findViewById(ViewIds.menu_item_textview);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.label.setText(items.get(position));
			return convertView;
		}
	}

	OnMenuItemListener listener;
	ImageButton closeButton;
	TextView titleView;
	MenuAdapter menuAdapter;

	public static MenuListDialogFragment newInstance(String title, ArrayList <String> menuList)
	{
		MenuListDialogFragment fragment = new MenuListDialogFragment();

		Bundle args = new Bundle();
		// These keys must match the ones setupViews reads back.
		args.putString("title", title);
		args.putStringArrayList("menu_list", menuList);

		fragment.setArguments(args);
		return fragment;
	}

	public void setOnMenuItemListener(OnMenuItemListener listener)
	{
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Dialog dialog = new Dialog(getActivity(), StyleRes.CustomDialogTheme);
		dialog.setContentView(LayoutRes2.menulist_dialog);
		dialog.setCanceledOnTouchOutside(true);

		setupViews(dialog);

		return dialog;
	}

	private void setupViews(Dialog dialog)
	{
		String title = getArguments().getString("title");
		final ArrayList <String> menuList = getArguments().getStringArrayList("menu_list");

		// A null or empty title hides both the header and the line under it, and titleView then
		// stays null.
		if (TextUtils.isEmpty(title))
		{
			RelativeLayout titleLayout = (RelativeLayout)dialog.findViewById(ViewIds.dialog_title);
			View titleLine = dialog.findViewById(ViewIds.title_line);
			titleLayout.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		else
		{
			titleView = (TextView)dialog.findViewById(ViewIds.dialog_header_title);
			titleView.setText(title);
		}

		closeButton = (ImageButton)dialog.findViewById(ViewIds.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		ListView menuListView = (ListView)dialog.findViewById(ViewIds.menu_list);
		menuAdapter = new MenuAdapter(getActivity());
		menuAdapter.setItems(menuList);
		menuListView.setAdapter(menuAdapter);
		// The click indexes the same list handed to the adapter, so position 2 yields the third
		// string shown.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView <?> parent, View view, int position, long id)
			{
				// Without a listener a tap does nothing, and the dialog is not dismissed on
				// selection in either case.
				if (listener == null)
				{
					return;
				}

				listener.onItemSelected(menuList.get(position));
			}

		});
	}

}
