/*
 * Builds a filter-and-sort dialog at runtime inside one container: a heading and the elements for
 * each filter group, then a sort heading with one radio group. Each widget writes its state
 * straight into the model element it was made from through a checked-change or text listener, so
 * the model needs no read-back step. The constructor deep-clones the model, so edits reach the
 * caller only when Apply hands over the clone. Apply dismisses the dialog before it runs the
 * callback.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.models.FilterElementsModel;
import me.twig.twigme.models.FilterModel;
import me.twig.twigme.models.SearchFilterSortModel;
import me.twig.twigme.models.SortModel;

/**
 * The filter and sort choices of a page: each filter group's elements as check boxes, radio
 * buttons or a from-to range, and the sort orders as radio buttons. The choices are made on a
 * copy of the model, which Apply hands to the callback.
 */
public class FilterSortDialog extends Dialog {

    public interface FilterSortDialogListener {
        void onApplyFilterPressed(SearchFilterSortModel searchFilterSortModel);
    }

    /**
     * The private clone that every widget in the dialog edits.
     */
    private final SearchFilterSortModel searchFilterSortModel;
    /**
     * May stay null; Apply then only closes the dialog.
     */
    private FilterSortDialogListener callback;

    public FilterSortDialog(Activity activity, SearchFilterSortModel searchFilterSortModel) {
        super(activity);
        this.searchFilterSortModel = searchFilterSortModel.deepClone();
    }

    public void setCallback(FilterSortDialogListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filter_sort);
        LinearLayout container = findViewById(R.id.layFilterSortContainer);
        // A null filter list or sort list leaves its section out.
        if (searchFilterSortModel.getFilterModel() != null) {
            for (FilterModel filter : searchFilterSortModel.getFilterModel()) {
                container.addView(heading(filter.getLabel()));
                // Each filter group gets one radio group for its radio elements, so a choice among
                // them is exclusive. Check boxes and ranges go straight into the container, so a
                // group's radio buttons appear after its other elements.
                RadioGroup radioGroup = new RadioGroup(getContext());
                for (final FilterElementsModel element : filter.getFilterElements()) {
                    // Types are matched ignoring case, and any type that is neither range nor
                    // radio becomes a check box.
                    if (Constants.RANGE_TYPE_FILTER.equalsIgnoreCase(element.getType())) {
                        container.addView(rangeView(element));
                    } else if (Constants.RADIO_TYPE_FILTER.equalsIgnoreCase(element.getType())) {
                        radioGroup.addView(choice(new RadioButton(getContext()), element));
                    } else {
                        container.addView(choice(new CheckBox(getContext()), element));
                    }
                }
                // An empty radio group is not added, so a group without radio elements leaves no
                // blank space.
                if (radioGroup.getChildCount() > 0) {
                    container.addView(radioGroup);
                }
            }
        }
        if (searchFilterSortModel.getSortModel() != null) {
            container.addView(heading(getContext().getString(R.string.sort)));
            RadioGroup sortGroup = new RadioGroup(getContext());
            for (final SortModel sort : searchFilterSortModel.getSortModel()) {
                RadioButton button = new RadioButton(getContext());
                button.setText(sort.getLabel());
                button.setChecked(sort.getSelect());
                // When another sort is tapped, the group unchecks the previous button, which fires
                // that button's listener too, so the model's select flags follow the single
                // choice.
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        sort.setSelect(checked);
                    }
                });
                sortGroup.addView(button);
            }
            container.addView(sortGroup);
        }
        findViewById(R.id.btnApplyFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the edited clone; when no callback is set, nothing is applied.
                dismiss();
                if (callback != null) {
                    callback.onApplyFilterPressed(searchFilterSortModel);
                }
            }
        });
    }

    private TextView heading(String text) {
        TextView heading = new TextView(getContext());
        heading.setText(text);
        // Padding is given in raw pixels, not dp.
        heading.setPadding(0, 16, 0, 4);
        return heading;
    }

    /**
     * Shared by check boxes and radio buttons: the label is the element's value, and each toggle
     * sets that element's select flag.
     */
    private CompoundButton choice(CompoundButton button, final FilterElementsModel element) {
        button.setText(element.getValue());
        button.setChecked(element.getSelect());
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                element.setSelect(checked);
            }
        });
        return button;
    }

    /**
     * A from and a to box; the range counts as chosen once either holds a value.
     */
    private View rangeView(final FilterElementsModel element) {
        LinearLayout row = new LinearLayout(getContext());
        row.addView(heading(element.getElementLabel()));
        final EditText from = new EditText(getContext());
        final EditText to = new EditText(getContext());
        // Both boxes accept decimal numbers and sit after the label in one row, since a
        // LinearLayout is horizontal by default.
        for (EditText box : new EditText[]{from, to}) {
            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            box.setEms(4);
            row.addView(box);
        }
        // Filled before the watcher is attached, so loading the stored range neither rewrites nor
        // selects the element.
        from.setText(element.getCurrMinVal());
        to.setText(element.getCurrMaxVal());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change in either box rewrites both bounds, so the element always holds the
                // pair on screen. For example, from "5" with an empty to gives min "5", max "" and
                // select true; clearing both boxes unselects the element.
                element.setCurrMinVal(from.getText().toString());
                element.setCurrMaxVal(to.getText().toString());
                element.setSelect(from.length() > 0 || to.length() > 0);
            }
        };
        from.addTextChangedListener(watcher);
        to.addTextChangedListener(watcher);
        return row;
    }
}
