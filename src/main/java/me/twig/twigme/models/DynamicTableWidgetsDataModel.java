/*
 * Carries a dynamic table as a header row and a set of data rows, which Gson fills from the
 * "header_row" and "data_rows" keys, with plain accessors for both. deepCloneHeaderWidgets copies
 * only the header array. It writes the array with Java object serialization into an in-memory
 * buffer and reads it back, so the copy shares no objects with this model. The data rows are not
 * copied, and the getter returns the stored array itself.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DynamicTableWidgetsDataModel implements Serializable {
    @SerializedName("header_row")
    private InputWidgetDataModel[] headerWidgets;

    @SerializedName("data_rows")
    private DynamicTableRowsModel[] dynamicTableRowsModel;

    public DynamicTableWidgetsDataModel() {

    }

    public InputWidgetDataModel[] getHeaderWidgets() {
        return headerWidgets;
    }

    public void setHeaderWidgets(InputWidgetDataModel[] headerWidgets) {
        this.headerWidgets = headerWidgets;
    }

    public DynamicTableRowsModel[] getDynamicTableRowsModel() {
        return dynamicTableRowsModel;
    }

    public void setDynamicTableRowsModel(DynamicTableRowsModel[] dynamicTableRowsModel) {
        this.dynamicTableRowsModel = dynamicTableRowsModel;
    }

    /**
     * Deep clones the header widgets by serializing and deserializing them.
     * @return A cloned copy of the InputWidgetDataModel[] within this model, or null if cloning fails
     */
    public InputWidgetDataModel[] deepCloneHeaderWidgets() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this.headerWidgets);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            // A null header array round-trips as null, so a null result can mean either no headers
            // or a failed copy. Any element that is not Serializable makes writeObject throw,
            // which also ends in null.
            return (InputWidgetDataModel[]) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
        }

        return null;
    }
}
