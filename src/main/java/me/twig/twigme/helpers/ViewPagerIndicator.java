/*
 * Shows one dot image per ViewPager page, lit for the current page and unlit for the rest, and
 * jumps to a page when its dot is tapped. setViewPager registers this view as the pager's
 * page-change listener and builds the dots; onPageSelected relights them. Every page callback is
 * also passed on to an optional listener set through this class, because registering here takes
 * the listener slot that setOnPageChangeListener fills on the pager. After the adapter's page
 * count changes, notifyDataSetChanged must be called, because setCurrentItem reads the dot list by
 * the adapter's current count.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import me.twig.twigme.R;

public class ViewPagerIndicator extends LinearLayout implements OnPageChangeListener
{
	private static final String TAG = ViewPagerIndicator.class.getSimpleName();
	
	private Context context;
	private ViewPager pager;
	private LinearLayout itemContainer;
	private List<ImageView> items;
	private OnPageChangeListener onPageChangeListener;
	
	/**
	 * Each dot's tag is its page index, set in notifyDataSetChanged, so a tap moves the pager
	 * straight to that page.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			int pagerItem = (int) v.getTag();
			pager.setCurrentItem(pagerItem);
		}
	};

	public ViewPagerIndicator(Context context) 
	{
		super(context);
		this.context = context;
		setup();
	}
	
	public ViewPagerIndicator(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		setup();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		setup();
	}

	private void setup() 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			// Inflates the indicator layout into this view and keeps its container, where the dots
			// are added.
			inflater.inflate(R.layout.view_pager_indicator, this);
			itemContainer = findViewById(R.id.pager_indicator_container);
			items = new ArrayList<>();
		}
	}
	
	public void notifyDataSetChanged() 
	{
		if(pager != null && pager.getAdapter() != null)
		{
			// Both the container and the list are emptied, so rebuilding never leaves stale dots
			// behind.
			itemContainer.removeAllViews();
			items.removeAll(items);
			
			for(int i=0; i<pager.getAdapter().getCount(); i++)
			{
				ImageView item = new ImageView(context);
				// The dot that starts lit is taken from the pager's current item at rebuild time.
				if(i == pager.getCurrentItem())
					item.setImageResource(R.drawable.bulb_lit);
				else
					item.setImageResource(R.drawable.bulb_unlit);

				item.setTag(i);
				item.setOnClickListener(itemClickListener);
				items.add(item);
				itemContainer.addView(item);
			}
		}
	}
	
	public ViewPager getViewPager() 
	{
		return pager;
	}
	
	public void setViewPager(ViewPager pager) 
	{
		this.pager = pager;
		// This replaces any listener previously set on the pager in the same way, so other code
		// should listen through setOnPageChangeListener on this class instead.
		this.pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}
	
	public OnPageChangeListener getOnPageChangeListener() 
	{
		return onPageChangeListener;
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) 
	{
		onPageChangeListener = listener;
	}
	
	private void setCurrentItem(int currentPosition) 
	{
		if(pager != null && pager.getAdapter() != null)
		{
			PagerAdapter adapter = pager.getAdapter();
			int count = adapter.getCount();
			for(int i=0; i<count; i++)
			{
				// items must have at least count entries; if the adapter grew without a call to
				// notifyDataSetChanged, get throws IndexOutOfBoundsException.
				ImageView item = items.get(i);
				if(item != null)
				{
					if(i == currentPosition)
						item.setImageResource(R.drawable.bulb_lit);
					else
						item.setImageResource(R.drawable.bulb_unlit);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if(onPageChangeListener != null)
			onPageChangeListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		if(onPageChangeListener != null)
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) 
	{
		// Relighting happens before the forwarded callback runs, so that listener already sees the
		// updated dots.
		setCurrentItem(position);

		if(onPageChangeListener != null)
			onPageChangeListener.onPageSelected(position);
	}
}
