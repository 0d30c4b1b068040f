package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The value of an upload field whose files wait to be sent (offline): the files, each with its
 * name, type, extension, size, content and whether it is a local file.
 */
public class FileUploadOfflineFilesModel {

    @SerializedName("upload_file_element_with_offline_upload_files")
    private FileDetails[] uploadFileElementWithOfflineUploadFiles;

    public FileDetails[] getUploadFileElementWithOfflineUploadFiles() {
        return uploadFileElementWithOfflineUploadFiles;
    }

    /**
     * One file of the field.
     */
    public static class FileDetails {

        @SerializedName("media_name")
        private String mediaName;

        @SerializedName("media_type")
        private String mediaType;

        @SerializedName("media_ext")
        private String mediaExt;

        @SerializedName("media_size")
        private String mediaSize;

        @SerializedName("media_compressed")
        private String mediaCompressed;

        @SerializedName("media")
        private String media;

        @SerializedName("media_local")
        private boolean mediaLocal;

        public String getMediaName() {
            return mediaName;
        }

        public String getMediaType() {
            return mediaType;
        }

        public String getMediaExt() {
            return mediaExt;
        }

        public String getMediaSize() {
            return mediaSize;
        }

        public String getMediaCompressed() {
            return mediaCompressed;
        }

        public String getMedia() {
            return media;
        }

        public boolean isMediaLocal() {
            return mediaLocal;
        }
    }
}
