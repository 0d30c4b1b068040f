package me.twig.twigme.helpers;

import java.util.ArrayList;

/**
 * The project pages that OfflineStoreProjectTaskForm caches in one run.
 */
public class ProjectTaskFormUrls {
    private final ArrayList<ProjectTaskFormUrlDetails> urls;

    public ProjectTaskFormUrls(ArrayList<ProjectTaskFormUrlDetails> urls) {
        this.urls = urls;
    }

    public ArrayList<ProjectTaskFormUrlDetails> getUrls() {
        return urls;
    }
}
