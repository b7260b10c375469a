/*
 * Wraps a single name string, null until setName or a direct assignment.
 */
package app.model;

public class NameHolder {

    public String name;

    public NameHolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
