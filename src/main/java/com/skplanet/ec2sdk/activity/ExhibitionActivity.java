/*
 * Shows a checkable list of exhibitions fetched from the seller API and hands the chosen ones back
 * to the calling activity. onCreate wires the views and then calls loadExhibitions, whose callback
 * stores the fetched list in the shared exhibitions field and only then attaches a new adapter.
 * The adapter, the row-click toggle and the send button all read that same list. Tapping a row
 * flips its selected flag, redraws the rows and enables the send button while any row is selected.
 * Pressing send packs the selected items into an ArrayList extra under extraData and finishes with
 * resultCode.
 */
package com.skplanet.ec2sdk.activity;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.core.ModuleProvider;
import app.net.api.shop.SellerApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.seller.Exhibition;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public static int resultCode = 200;
	public static String extraData = "data";
	
	ListView listView;
	ExhibitionAdapter adapter;
	/**
	 * Stays null until the fetch callback assigns it, and the adapter is created only after that
	 * assignment, so getCount never runs before the list exists.
	 */
	List<Exhibition> exhibitions;
	
	ViewHeader header;
	Button sendButton;
	LinearLayout emptyLayout;
	
	private void loadExhibitions()
	{
		SellerApi api = new SellerApi();
		
		api.fetchExhibitions(new ModuleProvider.LogCallback()
		{

			@Override
			public void warn(Object... args) { }

			@Override
			public void info(Object... args)
			{
				// The callback's first argument is taken as the exhibition list; the cast is
				// unchecked, so a wrong element type would surface only later, when items are
				// read.
				@SuppressWarnings("unchecked")
				List<Exhibition> list = ((List<Exhibition>)args[0]);
				exhibitions = list;
				
				// A fresh adapter is built on each delivery, so the list view reads the newly
				// assigned list from the start instead of relying on a change notification.
				adapter = new ExhibitionAdapter();
				listView.setAdapter(adapter);
			}
		});
	}
	
	public void updateSendButton()
	{
		// Becomes true as soon as one exhibition is selected; the loop stops at the first match,
		// so with three items where only the second is selected it inspects two.
		boolean enable = false;
		
		for (Exhibition e : exhibitions)
		{
			if (e.isSelected())
			{
				enable = true;
				break;
			}
		}
		
		sendButton.setEnabled(enable);
	}
	
	@Override
	public void onClick(View v)
	{
		// Runs a single pass: the unconditional break at the end exits whether or not the clicked
		// id matched the send button.
		while (true)
		{
			if (v.getId() == ViewIds.button_send)
			{
				ArrayList<Exhibition> result = new ArrayList<Exhibition>();
				
				for (Exhibition e : exhibitions)
				{
					if (e.isSelected())
					{
						result.add(e);
					}
				}
				
				Intent data = new Intent();
				// Passing the concrete ArrayList lets putExtra take the Serializable overload.
				data.putExtra(extraData, result);
				
				setResult(resultCode, data);
				finish();
			}
			
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_exhibition);
		
		header = (ViewHeader)findViewById(ViewIds.viewheader);
		
		listView = (ListView)findViewById(ViewIds.listview);
		listView.setOnItemClickListener(this);
		
		sendButton = (Button)findViewById(ViewIds.button_send);
		sendButton.setOnClickListener(this);
		
		emptyLayout = (LinearLayout)findViewById(ViewIds.layout_empty);
		// The empty layout is shown in place of the list while no adapter is set or the adapter
		// reports zero items, which covers the time before the fetch completes.
		listView.setEmptyView(emptyLayout);
		
		// Closes without calling setResult, so the caller receives the default cancelled result
		// rather than resultCode.
		header.setOnHeaderRightClickListener(new ViewHeader.OnRightClickListener()
		{

			@Override
			public void onRightClick(View v)
			{
				finish();
			}
		});
		
		loadExhibitions();
	}
	
	/**
	 * Caches the three row views so a recycled row skips the findViewById lookups; the holder
	 * travels with its row as the view tag.
	 */
	private class ExhibitionViewHolder
	{
		void findViews(View v)
		{
			checkBox = (CheckBox)v.findViewById(ViewIds.check);
			titleView = (TextView)v.findViewById(ViewIds.textview_title);
			dateView = (TextView)v.findViewById(ViewIds.textview_date);
		}
		
		void bind(Exhibition exhibition)
		{
			checkBox.setChecked(exhibition.isSelected());
			
			titleView.setText(exhibition.getPlanName());
			dateView.setText(String.format("%s ~ %s", exhibition.getBeginDate(), exhibition.getEndDate()));
		}
		
		CheckBox checkBox;
		TextView titleView;
		TextView dateView;
	}
	
	private class ExhibitionAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return exhibitions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return exhibitions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View result = null;
			ExhibitionViewHolder holder = null;
			
			// Inflates and attaches a holder only when no recycled view is offered; a recycled
			// view already carries the holder stored as its tag in this branch.
			if (convertView == null)
			{
				result = getLayoutInflater().inflate(LayoutRes2.layout_exhibition_list_item, parent, false);
				holder = new ExhibitionViewHolder();
				
				holder.findViews(result);
				
				result.setTag(holder);
			}
			else
			{
				result = convertView;
				holder = (ExhibitionViewHolder)convertView.getTag();
			}
			
			Exhibition elem = (Exhibition)getItem(position);
			holder.bind(elem);
			
			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Turns the list position into an index into exhibitions by subtracting header rows; no
		// headers are added in this class, so the subtraction is zero.
		position -= listView.getHeaderViewsCount();
		
		Exhibition exhibition = exhibitions.get(position);
		exhibition.setSelected(!exhibition.isSelected());
		
		// Redraws the rows so the checkbox shows the flipped flag, then recomputes whether send is
		// allowed.
		adapter.notifyDataSetChanged();
		updateSendButton();
	}
}
