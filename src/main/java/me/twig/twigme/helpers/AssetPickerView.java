/*
 * A vertical layout that lets the user pick one bundled mipmap image: a button opens a five-column
 * AssetPicker grid, and the chosen image shows in a card with a close icon. Build it with the
 * Activity constructor and call initView before the other methods. setAssetArr turns names into
 * resource ids for the grid, and setDefaultValue pre-selects an image by name.
 * getCurrentSelectedImageName returns the chosen resource entry name, or null after removal or
 * when nothing was chosen.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.picker.AssetPicker;

public class AssetPickerView extends LinearLayout
{
	private Button btnAssetPicker;
	private String[] assetsArrName;
	private ArrayList<Integer> assetsIds;
	private AssetPicker assetPicker;
	private Context context;
	private Activity parentActivity;
	private String currentSelectedImageName = null;
	private LinearLayout layPickedImage;
	private ImageView imgSelected, imgRemove;
	private CardView carViewPickedImage;
	
	/**
	 * Only this constructor sets context and parentActivity, which initView and the other methods
	 * use. The height is fixed at 100 pixels, not dp.
	 */
	public AssetPickerView(Context context, Activity parenTactivity)
	{
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		this.parentActivity = parenTactivity;
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100));
	}

	public AssetPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AssetPickerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Builds the button first and the hidden preview card second, so the preview appears below the
	 * button once an image is chosen.
	 */
	public void initView()
	{
		btnAssetPicker = new Button(context);
		btnAssetPicker.setBackgroundResource(R.drawable.button_primary_dark);
		btnAssetPicker.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
		btnAssetPicker.setAllCaps(false);
		btnAssetPicker.setGravity(Gravity.CENTER);
		btnAssetPicker.setText(context.getResources().getString(R.string.selectBottomBarImage));
		addView(btnAssetPicker);
		
		double density = getResources().getDisplayMetrics().density;
		
		imgSelected = new ImageView(context);
		// 50dp in pixels, e.g. density 3.0 gives a 150 × 150 px preview.
		int pxImg = (int) (density * 50);
		RelativeLayout.LayoutParams imgSelectedLayoutParams = new RelativeLayout.LayoutParams(pxImg, pxImg);
		imgSelectedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgSelected.setLayoutParams(imgSelectedLayoutParams);
		LinearLayout layImgSelectedWrapper = new LinearLayout(getContext());
		// Zero width with weight 1 makes the wrapper take all the row space left over by the close
		// icon, centring the image in it.
		LinearLayout.LayoutParams layImgSelectedWrapperParam = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layImgSelectedWrapperParam.weight = 1;
		layImgSelectedWrapper.setLayoutParams(layImgSelectedWrapperParam);
		layImgSelectedWrapper.setGravity(Gravity.CENTER);
		layImgSelectedWrapper.addView(imgSelected);
		
		imgRemove = new ImageView(context);
		RelativeLayout.LayoutParams imgRemoveLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgRemoveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		imgRemove.setLayoutParams(imgRemoveLayoutParams);
		imgRemove.setBackground(ContextCompat.getDrawable(parentActivity.getApplicationContext(), R.mipmap.ic_action_close));
		
		imgRemove.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the name as well as hiding the card makes getCurrentSelectedImageName
				// return null after removal.
				carViewPickedImage.setVisibility(View.GONE);
				currentSelectedImageName = null;
			}
		});
		
		layPickedImage = new LinearLayout(context);
		LinearLayout.LayoutParams layPickedImageLayoutParam = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layPickedImage.setLayoutParams(layPickedImageLayoutParam);
		layPickedImage.setOrientation(LinearLayout.HORIZONTAL);
		layPickedImage.setGravity(Gravity.CENTER);
		layPickedImage.addView(layImgSelectedWrapper);
		layPickedImage.addView(imgRemove);

		carViewPickedImage = new CardView(context);
		LinearLayout.LayoutParams carViewPickedImageLayoutParam = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		carViewPickedImage.setLayoutParams(carViewPickedImageLayoutParam);
		carViewPickedImage.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_drawer_selected));
		carViewPickedImage.addView(layPickedImage);
		
		addView(carViewPickedImage);
		carViewPickedImage.setVisibility(View.GONE);
	}

	public void setDefaultValue(String defaultValue)
	{
		if(defaultValue != null)
		{
			// getIdentifier returns 0 for an unknown name, which leaves the preview empty but
			// still shows the card and records the name.
			int drawableResourceId = parentActivity.getResources().getIdentifier(defaultValue, "mipmap",
					parentActivity.getPackageName());
			
			imgSelected.setImageResource(drawableResourceId);
			carViewPickedImage.setVisibility(View.VISIBLE);
			currentSelectedImageName = defaultValue;
		}
	}

	/**
	 * assetsIds keeps the order of the names, and any unknown name becomes id 0. A null array
	 * leaves the earlier id list as it was.
	 */
	public void setAssetArr(String[] arr)
	{
		assetsArrName = arr;
		
		if (assetsArrName != null)
		{
			assetsIds = new ArrayList<>();
			
			for (int counter = 0; counter < assetsArrName.length; counter++)
			{
				int drawableResourceId = parentActivity.getResources().getIdentifier(assetsArrName[counter], "mipmap", parentActivity.getPackageName());
				assetsIds.add(drawableResourceId);
			}
		}
	}

	/**
	 * Needs initView first, since btnAssetPicker is created there. A new picker is built on every
	 * click, so it always shows the current assetsIds.
	 */
	public void setAssetBtnOnClickListener()
	{
		btnAssetPicker.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Log.e("TwigMe", "Clicked");
				assetPicker = new AssetPicker(parentActivity);
				assetPicker.setColumns(5);
				assetPicker.setAssets(assetsIds);
				assetPicker.show();
				assetPicker.setOnChooseAssetListener(new AssetPicker.OnChooseAssetListener()
				{
					@Override
					public void onChooseAsset(int position, int id)
					{
						// Id 0 comes from a name that had no matching resource, so that choice is
						// ignored.
						if (id == 0)
							return;

						imgSelected.setImageResource(id);
						carViewPickedImage.setVisibility(View.VISIBLE);
						// Stores the bare entry name, the same form setDefaultValue accepts, so a
						// saved value can be restored later.
						currentSelectedImageName = getResources().getResourceEntryName(id);
					}
				});
			}
		});
	}
	
	public String getCurrentSelectedImageName()
	{
		return currentSelectedImageName;
	}
}
