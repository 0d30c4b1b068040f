/*
 * A CardView form widget that shows one centred, bold, white title and stores a boolean value with
 * its model. Build it with the InteractionActivity constructor, then call startCreatingWidget, and
 * only after that call setTitle. The other constructors leave context null, and setTitle writes
 * into the TextView that startCreatingWidget creates.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.models.ActionButtonFormWidgetModel;
import me.twig.twigme.util.Utils;

public class ActionButtonFormWidget extends CardView
{
	/**
	 * Set only by the InteractionActivity constructor; startCreatingWidget passes it to
	 * LinearLayout and ContextCompat, so other constructors leave the widget unbuildable.
	 */
	private Context context = null;
	InteractionActivity parentActivity;
	ActionButtonFormWidgetModel actionButtonFormWidgetModel;
	boolean widgetValue = false;
	LinearLayout layCardView;
	TextView titleTxt;
	String title;

	public ActionButtonFormWidget(Context context)
	{
		super(context);
	}

	public ActionButtonFormWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ActionButtonFormWidget(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public ActionButtonFormWidget(InteractionActivity parentActivity, Context context)
	{
		super(context);
		this.parentActivity = parentActivity;
		this.context = context;
	}
	
	public boolean isWidgetValue()
	{
		return widgetValue;
	}

	public void setWidgetValue(boolean widgetValue)
	{
		this.widgetValue = widgetValue;
	}

	public ActionButtonFormWidgetModel getActionButtonFormWidgetModel()
	{
		return actionButtonFormWidgetModel;
	}

	public void setActionButtonFormWidgetModel(ActionButtonFormWidgetModel actionButtonFormWidgetModel)
	{
		this.actionButtonFormWidgetModel = actionButtonFormWidgetModel;
	}
	
	public String getTitle()
	{
		return title;
	}

	/**
	 * Throws NullPointerException if called before startCreatingWidget, because titleTxt is still
	 * null.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		titleTxt.setText(this.title);
	}

	public void startCreatingWidget()
	{
		layCardView = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		// A 4dp margin converted to pixels, e.g. density 2.0 gives 8 px on every side.
		int margin = (int) (Utils.getPixelDensity(context) * 4);
		layoutParams.setMargins(margin, margin, margin, margin);
		layCardView.setLayoutParams(layoutParams);
		layCardView.setOrientation(LinearLayout.VERTICAL);
		layCardView.setGravity(Gravity.CENTER);
		addView(layCardView);
		
		// Uses the view's own getContext() rather than the stored context; both are the
		// constructor's context.
		titleTxt = new CustomTextView(getContext());
		LinearLayout.LayoutParams titleTxtLayoutParam = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTxt.setLayoutParams(titleTxtLayoutParam);
		titleTxt.setTypeface(Typeface.DEFAULT_BOLD);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleTxt.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
		titleTxt.setGravity(Gravity.CENTER);
		layCardView.addView(titleTxt);
	}
}
