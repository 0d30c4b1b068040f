package me.twig.twigme.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import me.twig.twigme.models.HorizontalTopFilterModel;

/**
 * A TextView that carries the filter tab it shows.
 */
public class CustomTextView extends AppCompatTextView {
    private HorizontalTopFilterModel horizontalTopFilterModel;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalTopFilterModel getHorizontalTopFilterModel() {
        return horizontalTopFilterModel;
    }

    public void setHorizontalTopFilterModel(HorizontalTopFilterModel horizontalTopFilterModel) {
        this.horizontalTopFilterModel = horizontalTopFilterModel;
    }
}
