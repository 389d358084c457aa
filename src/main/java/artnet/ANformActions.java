package artnet;

import java.util.Iterator;
import java.util.Vector;

/**
 * The actions of a form, in the order registered.
 */
public class ANformActions {
    private Vector<ANformAction> actions = new Vector<ANformAction>();

    public ANformAction register(String name, int id) {
        ANformAction action = new ANformAction(id, name, null);
        actions.add(action);
        return action;
    }

    public Iterator<ANformAction> iterator() {
        return actions.iterator();
    }
}
