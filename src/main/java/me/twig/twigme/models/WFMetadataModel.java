package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * A workflow card's metadata ("wfMetaData"): its tags, and the key under which the tags are
 * posted.
 */
public class WFMetadataModel {
    @SerializedName("tags")
    private Tags tags;

    @SerializedName("tagsObjectKey")
    private String tagsObjectKey;

    public Tags getTags() {
        return tags;
    }

    public String getTagsObjectKey() {
        return tagsObjectKey;
    }

    /**
     * The task tag and the estimate tag ("estimate::N").
     */
    public static class Tags {
        @SerializedName("task")
        private String task;

        @SerializedName("estimate")
        private String estimate;

        public String getTask() {
            return task;
        }

        public String getEstimate() {
            return estimate;
        }
    }
}
