/*
 * Holds a title, status, summary, detail and active flag, where title, status and detail start as
 * the text "0" and active as false, while summary has no initializer, so on a fresh instance only
 * summary is null.
 */
package app.model;

public class StatusHolder {

    public String title="0";
    public String status="0";
    public String summary;
    public String detail="0";
    public boolean active=false;

    public StatusHolder() {
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public boolean getActive() {
        return active;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
