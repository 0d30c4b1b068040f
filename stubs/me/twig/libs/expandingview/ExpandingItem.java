// Stand-in for the maker's expanding list library (me.twig.libs.expandingview): a small working
// replacement with only what the app uses.
package me.twig.libs.expandingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import me.twig.twigme.R;

/**
 * One item of an ExpandingList: the views its layout holds, and under them its sub items, made
 * from the layout that its sub_item_layout attribute names. A tap on the item shows or hides the
 * sub items (they start hidden).
 */
public class ExpandingItem extends LinearLayout {
    private final int subItemLayout;
    private final LinearLayout subItems;

    public ExpandingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandingItem);
        subItemLayout = array.getResourceId(R.styleable.ExpandingItem_sub_item_layout, 0);
        array.recycle();
        subItems = new LinearLayout(context);
        subItems.setOrientation(VERTICAL);
        subItems.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subItems.setVisibility(subItems.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(subItems);
    }

    public void createSubItems(int count) {
        for (int i = 0; i < count; i++) {
            subItems.addView(LayoutInflater.from(getContext()).inflate(subItemLayout, subItems, false));
        }
    }

    public View getSubItemView(int index) {
        return subItems.getChildAt(index);
    }
}
