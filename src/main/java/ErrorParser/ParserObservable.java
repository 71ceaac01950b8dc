/*
 * Forwards parser results to observers, skipping null and a result equal to the last one sent.
 */
package ErrorParser;

import java.util.Observable;

public class ParserObservable
extends Observable {

	public Object object;

	public void notify(Object returnObj) {
		if (returnObj == null) {
			return;
		} else if(!returnObj.equals(object)) {
			object = returnObj;
			setChanged();
			notifyObservers(object);
		}
	}
}
