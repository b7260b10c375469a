package app.model;

/**
 * One choice in a reason list: its code, its text (owner) and whether it is chosen ("1") or not
 * ("0"). A new record is not chosen.
 */
public class StatusRecord {

    public String code;
    public String owner;
    public String status = "0";

    public StatusRecord() {
    }

    public String getCode() {
        return code;
    }

    public String getOwner() {
        return owner;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
