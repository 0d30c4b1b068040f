// Stand-in for the maker's form library (me.twig.form): a small working replacement with only
// what the app uses. A field of a form, as the form JSON carries it.
package me.twig.form.models;

/**
 * A form element: its type, label and value, and the elements it holds (a section's fields).
 */
public class ElementModel {
    private String elementType;
    private String fieldLabel;
    private String value;
    private ElementModel[] elements;

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public String getValue() {
        return value;
    }

    public ElementModel[] getElements() {
        return elements;
    }

    public void setElements(ElementModel[] elements) {
        this.elements = elements;
    }
}
