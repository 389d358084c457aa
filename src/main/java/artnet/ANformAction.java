package artnet;

/**
 * One action of a form: the id the servlet switches on, the name of the
 * submit field and the value it was sent with.
 */
public class ANformAction {
    private int id;
    private String name;
    private String value;

    public ANformAction(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ANformAction[" + id + ", " + name + "=" + value + "]";
    }
}
