package me.twig.twigme.helpers;

/**
 * One page of a project to cache for offline use: its request, the page it is (Constants'
 * TASKS_*_PAGE_CONTEXT) and the project it belongs to.
 */
public class ProjectTaskFormUrlDetails {
    private String url;
    private final String method;
    private final String jsonData;
    private final String pageContext;
    private final String projectId;

    public ProjectTaskFormUrlDetails(String url, String method, String jsonData, String pageContext, String projectId) {
        this.url = url;
        this.method = method;
        this.jsonData = jsonData;
        this.pageContext = pageContext;
        this.projectId = projectId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getPageContext() {
        return pageContext;
    }

    public String getProjectId() {
        return projectId;
    }
}
