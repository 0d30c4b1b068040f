// Stand-in for the maker's form library (me.twig.form): a small working replacement with only
// what the app uses. A form or a form submission, as its JSON carries it.
package me.twig.form.models;

/**
 * A form: its top-level elements (sections) and, for a submission, its id.
 */
public class FormModel {
    private ElementModel[] elements;
    private String formSubmissionID;

    public ElementModel[] getElements() {
        return elements;
    }

    public String getFormSubmissionID() {
        return formSubmissionID;
    }
}
