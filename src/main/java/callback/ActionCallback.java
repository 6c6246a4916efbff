package callback;

import app.events.Dispatcher;

/**
 * A share-sheet action. Whoever runs it calls dispatch; an implementation overrides either
 * dispatch or onAction.
 */
public interface ActionCallback extends Dispatcher {

	default void dispatch(Object... args) {
		onAction(args);
	}

	default void onAction(Object... args) {
	}
}
