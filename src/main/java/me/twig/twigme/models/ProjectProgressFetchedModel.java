package me.twig.twigme.models;

/**
 * The offline caching progress of a project: one stored page (project id, whether its reply is
 * fetched, its task count), or the totals summed over a project's pages.
 */
public class ProjectProgressFetchedModel {
    private String projectId;
    private int isResponseFetched;
    private int tasksCount;
    private int total;
    private int fetched;

    public ProjectProgressFetchedModel() {
    }

    public ProjectProgressFetchedModel(String projectId, int isResponseFetched, int tasksCount) {
        this.projectId = projectId;
        this.isResponseFetched = isResponseFetched;
        this.tasksCount = tasksCount;
    }

    public String getProjectId() {
        return projectId;
    }

    public int getIsResponseFetched() {
        return isResponseFetched;
    }

    public int getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFetched() {
        return fetched;
    }

    public void setFetched(int fetched) {
        this.fetched = fetched;
    }
}
