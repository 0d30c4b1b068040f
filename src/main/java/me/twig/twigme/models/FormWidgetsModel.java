/*
 * Describes one form search widget as Gson maps it from PascalCase JSON keys: independent boolean
 * flags, a result limit, a numeric form ID, several string labels and form/field names, and two
 * optional filter lists. Static filter entries pair a field label with a fixed value. Dynamic
 * entries pair a master field label with a dependency field label. Every field is public and also
 * has a getter and setter, and the getters hand out the stored lists themselves, so a change made
 * through any path is seen by all holders of this model.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FormWidgetsModel implements Serializable {

    @SerializedName("SearchLabel")
    public String searchLabel;

    /**
     * Kept apart from OriginalIsEditable below; nothing in this class copies one into the other,
     * so setting either leaves the other unchanged.
     */
    @SerializedName("IsEditable")
    public boolean isEditable;

    @SerializedName("IsHidden")
    public boolean isHidden;

    @SerializedName("LinkedToOther")
    public boolean linkedToOther;

    @SerializedName("ShowLabel")
    public boolean showLabel;

    @SerializedName("IsUnique")
    public boolean isUnique;

    @SerializedName("HideElement")
    public boolean hideElement;

    @SerializedName("LazyLoad")
    public boolean lazyLoad;

    /**
     * Like the other flags it stays false when its key is absent, because Gson only overwrites
     * fields that appear in the JSON.
     */
    @SerializedName("EditIfUnique")
    public boolean editIfUnique;

    @SerializedName("OriginalIsEditable")
    public boolean originalIsEditable;

    @SerializedName("OnClickSearch")
    public boolean onClickSearch;

    @SerializedName("LoadsWidgets")
    public boolean loadsWidgets;

    @SerializedName("PythonFlag")
    public boolean pythonFlag;

    /**
     * Starts at 1 rather than 0. Gson builds the object through the implicit no-arg constructor,
     * which runs this initializer, so JSON without MaxResults keeps a limit of 1.
     */
    @SerializedName("MaxResults")
    public int maxResults = 1;

    /**
     * Held as a long, so a JSON FormID must be a whole number within the 64-bit range for Gson to
     * read it.
     */
    @SerializedName("FormID")
    public long formID;
    @SerializedName("ViewLabel")
    public String viewLabel;
    @SerializedName("SelectLabel")
    public String selectLabel;
    @SerializedName("SourceForm")
    public String sourceForm;
    @SerializedName("SourceField")
    public String sourceField;
    @SerializedName("MasterForm")
    public String masterForm;
    @SerializedName("MasterField")
    public String masterField;

    /**
     * Null when the JSON has no StaticFilters key; callers must check before iterating. The same
     * holds for DynamicFilters.
     */
    @SerializedName("StaticFilters")
    public ArrayList<FormSearchWidgetStaticFilters> formSearchWidgetStaticFilters;

    @SerializedName("DynamicFilters")
    public ArrayList<FormSearchWidgetDynamicFilters> formSearchWidgetDynamicFilters;

    /**
     * Returns the raw string, which is null when SearchLabel was absent and no setter was called.
     */
    public String getSearchLabel() {
        return searchLabel;
    }

    public void setSearchLabel(String searchLabel) {
        this.searchLabel = searchLabel;
    }

    public ArrayList<FormSearchWidgetStaticFilters> getFormSearchWidgetStaticFilters() {
        return formSearchWidgetStaticFilters;
    }

    public void setFormSearchWidgetStaticFilters(ArrayList<FormSearchWidgetStaticFilters> formSearchWidgetStaticFilters) {
        this.formSearchWidgetStaticFilters = formSearchWidgetStaticFilters;
    }

    public ArrayList<FormSearchWidgetDynamicFilters> getFormSearchWidgetDynamicFilters() {
        return formSearchWidgetDynamicFilters;
    }

    public void setFormSearchWidgetDynamicFilters(ArrayList<FormSearchWidgetDynamicFilters> formSearchWidgetDynamicFilters) {
        this.formSearchWidgetDynamicFilters = formSearchWidgetDynamicFilters;
    }

    public boolean isPythonFlag() {
        return pythonFlag;
    }

    public void setPythonFlag(boolean pythonFlag) {
        this.pythonFlag = pythonFlag;
    }

    /**
     * Accessor names drop the is prefix of the field: isEditable() reads the field isEditable and
     * setEditable writes it. isUnique and setUnique follow the same pattern.
     */
    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isLinkedToOther() {
        return linkedToOther;
    }

    public void setLinkedToOther(boolean linkedToOther) {
        this.linkedToOther = linkedToOther;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean unique) {
        isUnique = unique;
    }

    public boolean isHideElement() {
        return hideElement;
    }

    public void setHideElement(boolean hideElement) {
        this.hideElement = hideElement;
    }

    public boolean isEditIfUnique() {
        return editIfUnique;
    }

    public void setEditIfUnique(boolean editIfUnique) {
        this.editIfUnique = editIfUnique;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isLoadsWidgets() {
        return loadsWidgets;
    }

    public void setLoadsWidgets(boolean loadsWidgets) {
        this.loadsWidgets = loadsWidgets;
    }

    public boolean isOnClickSearch() {
        return onClickSearch;
    }

    public void setOnClickSearch(boolean onClickSearch) {
        this.onClickSearch = onClickSearch;
    }

    /**
     * The doubled name mirrors the field originalIsEditable, whose JSON key is OriginalIsEditable.
     */
    public boolean isOriginalIsEditable() {
        return originalIsEditable;
    }

    public void setOriginalIsEditable(boolean originalIsEditable) {
        this.originalIsEditable = originalIsEditable;
    }

    /**
     * Returns the stored limit as is; nothing in this class bounds it, so a zero or negative value
     * from JSON passes through unchanged.
     */
    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public long getFormID() {
        return formID;
    }

    public void setFormID(long formID) {
        this.formID = formID;
    }

    public String getViewLabel() {
        return viewLabel;
    }

    public void setViewLabel(String viewLabel) {
        this.viewLabel = viewLabel;
    }

    public String getSelectLabel() {
        return selectLabel;
    }

    public void setSelectLabel(String selectLabel) {
        this.selectLabel = selectLabel;
    }

    public String getSourceForm() {
        return sourceForm;
    }

    public void setSourceForm(String sourceForm) {
        this.sourceForm = sourceForm;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public String getMasterForm() {
        return masterForm;
    }

    public void setMasterForm(String masterForm) {
        this.masterForm = masterForm;
    }

    public String getMasterField() {
        return masterField;
    }

    public void setMasterField(String masterField) {
        this.masterField = masterField;
    }

    /**
     * A non-static inner class, so each instance carries a hidden reference to an enclosing
     * FormWidgetsModel, and Java serialization of an entry also writes that enclosing model.
     */
    public class FormSearchWidgetStaticFilters implements Serializable{

        @SerializedName("FieldLabel")
        public String fieldLabel;
        @SerializedName("FieldValue")
        public String fieldValue;

        public String getFieldLabel() {
            return fieldLabel;
        }

        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        public void setFieldValue(String fieldValue) {
            this.fieldValue = fieldValue;
        }
    }

    /**
     * Also non-static, with the same hidden enclosing reference as the static filter entries. Each
     * entry links a master field label to a dependency field label, both stored as plain strings.
     */
    public class FormSearchWidgetDynamicFilters implements Serializable{

        @SerializedName("MasterFieldLabel")
        public String masterFieldLabel;
        @SerializedName("DependencyFieldLabel")
        public String dependencyFieldLabel;

        public String getMasterFieldLabel() {
            return masterFieldLabel;
        }

        public void setMasterFieldLabel(String masterFieldLabel) {
            this.masterFieldLabel = masterFieldLabel;
        }

        public String getDependencyFieldLabel() {
            return dependencyFieldLabel;
        }

        public void setDependencyFieldLabel(String dependencyFieldLabel) {
            this.dependencyFieldLabel = dependencyFieldLabel;
        }
    }
}
