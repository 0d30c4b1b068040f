package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.TableRow;

/**
 * A row of a nested form, with the operation to send for it ("ADD", "UPDATE", "DELETE").
 */
public class CustomTableRow extends TableRow {

    private String operationType;

    public CustomTableRow(Context context) {
        super(context);
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
